/*
 * Sets up a local multiplayer game with four avatar slots, three checkboxes that pick one mode
 * (standard, team or solo), and start, load and back buttons. Clicks arrive in action. A slot
 * click opens a row of bot avatars, and picking one of them fills that slot. Start packs the
 * active slot users into MenuData.spiel and hands it to the server. layout caches each slot's x
 * position per mode in selecterX, and rundo slides the slots there while modeChangeing is set.
 * start restores the slots and the mode from OnlineWrapper and the config, and stop writes them
 * back.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.game.AXIOBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.AXIOMConfig;
import de.nornelin.menu.AXIOMUser;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.AXIOServer;

import java.util.ArrayList;

import org.json.JSONException;

public class LocalA extends Submenu implements ActionReceiver{
	/**
	 * Bot picker row. It stays null until the first slot click, which builds it from every user
	 * with bot>=0; after that it is kept and only refreshed by updateUser.
	 */
	public AvatarSelecter[] subSelecter;
	
	final static int BTN_START=1, BTN_ZURUECK=0, BTN_LOAD=2;
	final static int MODE_STANDARD=0, MODE_TEAM=1, MODE_SINGLE=2;
	/**
	 * Target x centre for each slot, with one row per mode value (0 standard, 1 team, 2 solo);
	 * layout fills it and layout and rundo read it.
	 */
	public int selecterX[][]=new int[3][4];
	public int mode=MODE_STANDARD; // 0=normal 1=team 2=solo
	/**
	 * Raised by the checkbox handlers when the mode changes; rundo keeps moving the slots while it
	 * is set and clears it once no slot moved in a frame.
	 */
	public boolean modeChangeing=false;
	
	public PlainButton start;
	public PlainButton start2_new;
	public PlainButton start2_restore;
	public PlainButton zurueck;
	public Extensions extView;
	public AvatarSelecter[] selecter;
	
	Checkbox standard;
	Checkbox team;
	Checkbox single;
	public LocalA(int id) {
		super(id);
		start = new PlainButton("menu/multiuser/btn_plain.png", 1, this, resizeScale);
		addView(start);
		// start and start2_new share action id 1, so both start a new game; start2_restore uses id
		// 2, which loads the saved game.
		start2_new = new PlainButton("menu/multiuser/btn_plain.png", 1, this, resizeScale);
		addView(start2_new);
		start2_restore = new PlainButton("menu/multiuser/btn_plain.png", 2, this, resizeScale);
		addView(start2_restore);		
		zurueck = new PlainButton("menu/multiuser/btn_plain.png", 0, this, resizeScale);
		addView(zurueck);
		extView=new Extensions(1);
		addView(extView);

		selecter = new AvatarSelecter[4];
		for(int i=0;i<4;i++){
			selecter[i] = new AvatarSelecter(i, AvatarSelecter.STATE_DEACTIVATED, null, true, false);
			addView(selecter[i]);
	    	selecter[i].setScale(1.1);
			// Slot i reports its clicks as action i+10, which keeps them apart from the checkbox
			// ids 1000 to 1002.
			selecter[i].setActionReceiver(this, i + 10);
		}

		standard = new Checkbox(MenuMaster.getText("Standard"), 1002, this);
		addView(standard);
		team = new Checkbox(MenuMaster.getText("Teamspiel"), 1000, this);
		addView(team);
		single = new Checkbox(MenuMaster.getText("Solospiel"), 1001, this);
		addView(single);
		
		layout();
	}
	
	public void languageChanged(){
		start.setText(MenuMaster.getText("BtnStart"));
		start2_new.setText(MenuMaster.getText("BtnStartNew"));
		start2_restore.setText(MenuMaster.getText("BtnStartRestore"));
		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		standard.setText(MenuMaster.getText("Standard"));
		team.setText(MenuMaster.getText("Teamspiel"));
		single.setText(MenuMaster.getText("Solospiel"));
		extView.languageChanged();
		super.languageChanged();
	}

	public void action(int action) {
		// The bits above the lowest ten carry a sub-action and the lowest ten carry the action,
		// e.g. 11*1024+21 gives subAction 11 and action 21, meaning bot picker entry 1 was chosen
		// for slot 1.
		int subAction=action >> 10;
		Nativ.d("action "+action+" ");
		action = action & 1023;
		Nativ.d("action & "+action+" ");
		if (action==BTN_ZURUECK){
			// start.ignoreEvent is true while the bot picker is shown, so back closes the picker
			// instead of leaving the page.
			if(start.ignoreEvent){
				showSubSelecter(false);
			}else{
				MenuMaster.back();
			}
		}else if (action==BTN_START){
			MUser[] user = new MUser[selecter.length];
			int idx, anz=0;
			// In solo mode only slot 0 is examined. Active users are packed to the front of user,
			// anz counts them, and the remaining entries stay null.
			for (idx=0;idx<(mode==MODE_SINGLE?1:selecter.length);idx++){
				user[anz] = selecter[idx].state==AvatarSelecter.STATE_ACTIVE ? selecter[idx].user : null;
				if(user[anz]!=null)anz++;
			}
			// Team play needs all four slots filled, otherwise dialog 17 is shown; the other modes
			// need at least two players, or exactly one in solo, otherwise dialog 16 is shown.
			if(mode==MODE_TEAM && anz<4){
				MenuMaster.addModalDialog(17);
			}else if(anz>1 || (mode==MODE_SINGLE && anz==1)){
				String opt=mode==MODE_TEAM?"team":"!team";
				MUser[] tmp = null;
				if (mode==MODE_TEAM && anz==4) {
					// With four team players the order is interleaved to slots 0, 2, 1, 3 before
					// it is passed to setPlayer.
					tmp=new MUser[] {user[0], user[2], user[1], user[3]};
					
				}
				// Dialog 24 is queued only once for a solo player whose online name is empty,
				// because askHighscoreList is cleared right away.
				if(mode==MODE_SINGLE && user[0].onlineName.isEmpty() && AXIOMConfig.get().optBoolean("askHighscoreList", true)){
					AXIOMConfig.get().set("askHighscoreList", false);
					MenuMaster.modalAfter =24;
				}
				((AXIOBoard)MenuMaster.server.localBoard).tutorSpiel=false;
				((AXIOBoard)MenuMaster.server.localBoard).setTutorMode(AXIOMConfig.get().isHelp()? 1 : 0);
				// The help flag is consumed here: tutor mode follows it for this game, and it is
				// then switched off.
				AXIOMConfig.get().set("showHelp", false);
				MenuData.spiel.setAnzSpieler(anz);
				MenuData.spiel.setModus(0);
				MenuData.spiel.setPlayer(tmp!=null?tmp:user);
				MenuData.spiel.setOptionsString(opt);
				MenuMaster.server.setModus(0);

				OnlineWrapper.showGamePage();
				MenuMaster.server.start(MenuData.spiel);
			}else{
				MenuMaster.addModalDialog(16);
			}
		}else if (action==BTN_LOAD){
			// The page switch and the restore happen only when loadLocalGame reports success;
			// otherwise the click does nothing.
			if(((AXIOServer)MenuMaster.server).loadLocalGame()){
				((AXIOBoard)MenuMaster.server.localBoard).doRestore = true;
				MenuMaster.setPage(1);
				MenuMaster.server.localGame.sendComplete();
			}
		}
		else if(action == 1000){ // Team
			boolean modeChanged;
			// The handlers keep the three boxes exclusive. Unticking team falls back to standard
			// unless solo is ticked, and |= stops a change that does nothing from cancelling a
			// slide that is still running.
			if(team.isSelected()){
				standard.setSelected(false, true);
				single.setSelected(false);
				modeChanged = mode!=MODE_TEAM;
				mode=MODE_TEAM;
			}else{
				if(!single.isSelected())standard.setSelected(true, true);
				modeChanged = mode!=MODE_STANDARD;
				mode=MODE_STANDARD;
			}
			modeChangeing|=modeChanged;
		}else if(action == 1001){ // Solo
			boolean modeChanged;
			if(single.isSelected()){
				standard.setSelected(false, true);
				team.setSelected(false);
				modeChanged = mode!=MODE_SINGLE;
				mode=MODE_SINGLE;
			}else{
				if(!team.isSelected())standard.setSelected(true, true);
				modeChanged = mode!=MODE_STANDARD;
				mode=MODE_STANDARD;
			}
			modeChangeing|=modeChanged;
		}else if(action == 1002){ // Standard
			boolean modeChanged;
			if(standard.isSelected()){
				single.setSelected(false);
				team.setSelected(false);
				modeChanged = mode!=MODE_STANDARD;
				mode=MODE_STANDARD;
			}else{
				// Standard cannot be unticked: a click that clears it ticks it again and leaves
				// the mode at standard.
				standard.setSelected(true, true);
				modeChanged = mode!=MODE_STANDARD;
				mode=MODE_STANDARD;
			}
			modeChangeing|=modeChanged;
		}else if (action>=100){
			// Actions of 100 and up give slot action-100; they close the picker when that slot is
			// still deactivated, the picker is fully shown, and the picker's action id minus 20
			// names that same slot.
			if(selecter[action-100].state==AvatarSelecter.STATE_DEACTIVATED && subSelecter!=null && subSelecter[0].getAlpha()==1.0 && (action-100)==(subSelecter[0].actId-20)){
				showSubSelecter(false);
			}
		}else{ 
			// A slot click builds the picker on first use at alpha 0 and then shows it with action
			// slot+20, e.g. slot 2 clicks as 12 and the picker then reports 22.
			if(action>=10 && action<20){
				if(subSelecter==null){
					ArrayList<MUser> bots=new ArrayList<MUser>();
					for(MUser u:MUser.user){
						if(u.bot>=0)bots.add(u);
					}
					subSelecter=new AvatarSelecter[bots.size()];
					for(int idx=0;idx<bots.size();idx++){
						subSelecter[idx]=new AvatarSelecter(idx+10, AvatarSelecter.STATE_ACTIVE, (AXIOMUser)bots.get(idx), false, false);
						subSelecter[idx].setActionReceiver(this, action);
						subSelecter[idx].setAlpha(0);
						addView(subSelecter[idx]);
					}
					layout();
				}
				showSubSelecter(true, action+10);
			}else if(action>=20){
				// Picker results (20 and up) copy the chosen bot into slot action-20 and mark that
				// slot active.
				selecter[action-20].setUser(subSelecter[subAction-10].user);
				selecter[action-20].setState(AvatarSelecter.STATE_ACTIVE);
				showSubSelecter(false);
			}
		}
	}
	
	void showSubSelecter(boolean show){
		showSubSelecter(show, -1);
	}
	
	/**
	 * Fades the bot row and the start button in opposite directions over 6 steps, and
	 * start.ignoreEvent follows show. A view already at its target alpha gets no new animation,
	 * and a fade to 0 is tagged hideMe. Passing -1 keeps each picker entry's current action id,
	 * and nothing happens before the picker exists.
	 */
	void showSubSelecter(boolean show, int action){
		if(subSelecter!=null){
			start.ignoreEvent=show;
			float aSub=show?1:0;
			float aStart=show?0:1;
			NativAnimation anim;
			for(AvatarSelecter as:subSelecter){
				if(action>-1)as.setActionReceiver(this, action);
				if(show)as.setVisibleState(true);
				if(as.getAlpha()!=aSub){
					anim=new NativAnimation(as);
					anim.setDuration(6);
					anim.setAlpha(aSub);
					if(aSub==0)anim.setProperty("hideMe", true);
					as.addAnimation(anim);
				}
			}
			if(start.getAlpha()!=aStart){
				anim=new NativAnimation(start);
				anim.setDuration(6);
				anim.setAlpha(aStart);
				if(aStart==0)anim.setProperty("hideMe", true);
				start.addAnimation(anim);
			}
		}		
	}

	public void layout() {
		super.layout();
		start.setCenter(getWidth()/2, (int)(getHeight()*.78));
		start2_new.setCenter(getWidth()/4, (int)(getHeight()*.78));
		start2_restore.setCenter(getWidth()/4*3, (int)(getHeight()*.78));
		start.setVisibleState(LocalPage.startMode==LocalPage.START_MODE_ONE_BUTTON);
		start2_new.setVisibleState(LocalPage.startMode==LocalPage.START_MODE_TWO_BUTTONS);
		start2_restore.setVisibleState(LocalPage.startMode==LocalPage.START_MODE_TWO_BUTTONS);
		zurueck.setCenter(getWidth()/2, (int)(getHeight()*.92));
		zurueck.setScale(.7);
		extView.setCenter((int)(getWidth()*.77),(int)(getHeight()*.33));
		extView.setVisibleState(false);

		// Four slots share five equal gaps, e.g. width 1000 and slot width 200 give space 40 and
		// centres 140, 380, 620 and 860.
		int space=(getWidth()-selecter[0].getScaledWidth()*4)/5;
		for (int i=0;i<selecter.length;i++){
			int x=space+selecter[i].getScaledWidth()/2+i*(selecter[0].getScaledWidth()+space);
			selecterX[0][i]=x;
			// The team row moves slots 1 and 2 half a gap outward (360 and 640 in that example).
			// The solo row centres slot 0 and places the other slots one slot width past the right
			// edge.
			selecterX[1][i]=i==1?x-space/2:(i==2?x+space/2:x);
			selecterX[2][i]=i==0?getWidth()/2:getWidth()+selecter[0].getScaledWidth();
			// layout sets the slots straight onto the current mode's row; the gradual slide comes
			// only from rundo.
			selecter[i].setCenter(selecterX[mode][i], (int)(getHeight()*.4));
		}

		if(subSelecter!=null){
			// The bot row spans 97% of the width after a 2% margin, and each entry is shrunk to
			// its share less 1% but never scaled above 1, e.g. width 1000, five bots of width 200
			// give off 194, s 0.92 and first centre 112.
			double off=(double)getWidth()*.97/subSelecter.length;
			double s=Math.min(1, (off-(double)getWidth()*.01)/subSelecter[0].getWidth());
			int x=(int)((double)getWidth()*.02+subSelecter[0].getWidth()*s/2);
			for (int i=0;i<subSelecter.length;i++){
				subSelecter[i].setCenter((int)(x+i*off), (int)(getHeight()*.77));
				subSelecter[i].setScale(s);
			}
		}
		
		standard.setCenter(getWidth()/10*2, getHeight()/8);
		team.setCenter(getWidth()/10*5, getHeight()/8);
		single.setCenter(getWidth()/10*8, getHeight()/8);
	}
	
	/**
	 * Restores the slot users first, then the mode stored by stop under SingleUserMode (standard
	 * by default), and ticks the matching box; an unknown stored value leaves the boxes unchanged.
	 */
	public void start(int prevPage){
		super.start(prevPage);
		updateUser();
		mode=AXIOMConfig.get().optInt("SingleUserMode", MODE_STANDARD);
		switch (mode) {
		case MODE_SINGLE:
			standard.setSelected(false);
			single.setSelected(true);
			team.setSelected(false);
			break;
		case MODE_TEAM:
			standard.setSelected(false);
			single.setSelected(false);
			team.setSelected(true);
			break;
		case MODE_STANDARD:
			standard.setSelected(true);
			single.setSelected(false);
			team.setSelected(false);
			break;
		default:
			break;
		}
		layout();
	}

	/**
	 * Slot 0 gets the active user. Slots 1 to 3 get their stored user only when the stored state
	 * is active and the index lies within MUser.user; otherwise they get the stored state, with
	 * active turned into deactivated. mute is held on while this runs.
	 */
	public void updateUser(){
		for(AvatarSelecter as:selecter)as.mute=true;
		selecter[0].setUser(OnlineWrapper.getActiveUser());
		for (int i=1;i<selecter.length;i++){
			int idx = OnlineWrapper.getLocalGameUser(i);
			if (OnlineWrapper.getLocalGameState(i)==AvatarSelecter.STATE_ACTIVE && idx>-1 && idx<MUser.user.size()){
				selecter[i].setUser((AXIOMUser)MUser.user.get(idx));
			}else{
				selecter[i].setState(OnlineWrapper.getLocalGameState(i)!=AvatarSelecter.STATE_ACTIVE?OnlineWrapper.getLocalGameState(i):AvatarSelecter.STATE_DEACTIVATED);
			}
		}

		if(subSelecter!=null){
			ArrayList<MUser> bots=new ArrayList<MUser>();
			for(MUser u:MUser.user){
				if(u.bot>=0)bots.add(u);
			}
			for(int idx=0;idx<bots.size();idx++){
				subSelecter[idx].setUser((AXIOMUser)bots.get(idx));
			}
		}
		for(AvatarSelecter as:selecter)as.mute=false;		
	}

	/**
	 * For each slot it saves the state and, for an active slot, the index of its user in
	 * MUser.user, matched by identity, or -1 when it is not found. It then saves the slider values
	 * and the mode and writes the config; a JSONException from storing the mode is ignored.
	 */
	public void stop(){
		OnlineWrapper.setLocalGameState(0, AvatarSelecter.STATE_ACTIVE);
		for (int i=0;i<selecter.length;i++){
			OnlineWrapper.setLocalGameState(i, selecter[i].state);
			OnlineWrapper.setLocalGameUser(i, -1);
			if(selecter[i].state==AvatarSelecter.STATE_ACTIVE && selecter[i].user!=null){
				int j;
				for(j=0;j<MUser.user.size();j++){
					if(MUser.user.get(j)==selecter[i].user){
						OnlineWrapper.setLocalGameUser(i, j);
						break;
					}
				}
			}
		}
		for (int i=0;i<extView.slider.length;i++){
			OnlineWrapper.setLocalGameModuleSelection(i, extView.slider[i].value);
		}
		try {
			AXIOMConfig.get().put("SingleUserMode", mode);
		} catch (JSONException e) { } // Ignorieren...
		MenuData.writeConfig();
		super.stop();
	}

	/**
	 * Each frame moves a slot a quarter of its remaining distance, or all of it once within 4
	 * pixels, e.g. from 140 towards 500 by 90, then 67; the flag clears in the first frame in
	 * which no slot moved.
	 */
	public void rundo(){
		super.rundo();
		if(modeChangeing) {	
			boolean changed=false;
			for (int i=0;i<4;i++){
				JvPoint c=selecter[i].getCenter();
				int sx = c.x;
				int tx = selecterX[mode][i];
				int d=tx-sx;
				changed|=d!=0;
				if(Math.abs(d)>4)d/=4;
				selecter[i].setCenter(sx+d, c.y);
			}
			modeChangeing=changed;
		}
	}

}
