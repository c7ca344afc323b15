/*
 * Shows the game table for one client: a zoomable square board, score views for each player, the
 * player's six hand tiles and a pull-down menu drawer. Messages from the game server reach
 * getNioData, which only queues them, and rundo later takes them off that queue. rundo applies
 * them while the animation countdown is zero and stops after the first message it handles. Each
 * handled message rewrites the shared state fields (phase, current player, board bytes, hand,
 * points), which checkRepaints and layout then turn into views. Helper views react to touches and
 * send the player's choices back through sendAction. A tutorial system times help hints through
 * setClientPhase, helpDone and the phaseTime and phaseCount tables.
 */
package de.nornelin.game;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.CircularImageView;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.MultiSound;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.PinchView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.AXIOMConfig;
import de.nornelin.menu.AXIOMUser;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.ThreePatchButton;
import de.nornelin.menu.multiuser.NameView;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;
import de.nornelin.server.Vect;

/**
 * The board instance is kept in the static self so that code reaching it without a reference can
 * find it.
 */
public class AXIOBoard extends BaseBoard {

	public boolean tutorSpiel=false;
	static AXIOBoard self;
	public AXIOBoard(Rectangle r) {
		// The passed rectangle is ignored; the board always covers the whole screen.
		super(new Rectangle(0,0,Nativ.getScreenWidth(),Nativ.getScreenHeight()));
		self=this;
		initPics();
	}

	@Override
	public void draw(Object gr) {
		Nativ.setColor(gr, 15526888);
		Nativ.fillRect(gr, 0, 0, getWidth(), getHeight());
	}

	public static Image imgs[];
	public static AxioBorder border;

	int oldWidth;
	/**
	 * Indexes into this list are used directly elsewhere: 2 to 9 are the eight tile colours, 11
	 * the score image, 21 the language-dependent panel for phase 1 and 23 the drawer background.
	 */
	public static String imgNames[]={"bg.png","boardno.png","s1a.png","s2a.png","s3a.png","s4a.png","s5a.png","s6a.png","s7a.png","s8a.png","tile.png","score.png"
		,"s1b.png","s2b.png","s3b.png","s4b.png","s5b.png","s6b.png","s7b.png","s8b.png","tilebg.png","tauschfenster_??.jpg","drop.png","sub.png"
		,"tilebright.png","tilemiddle.png","tiledark.png"};
	PinchView pinchView;
	AXIOFeld feldView;
	private Phase1 phase1;
	private ThreePatchButton borderP;
	/**
	 * Rebuilds every child view from scratch, so it is also the reset path. imgs must already hold
	 * an image at index 21 before the first call, because the constructor calls this. Old score
	 * views and hand tiles are only dropped here; checkRepaints and setTiles create them again
	 * when the next state message arrives.
	 */
	public void initPics() {
			clear();
			if (phase1!=null) {
				phase1.destroy();
				phase1=null;
			}
			selecter=null;
			int i;
			for (i=0; i<spieler.length; i++)
				spieler[i]=null;
			firstStart=true;
			for (i=0; i<tiles.length; i++)
				tiles[i]=null;
		// The board view is a square with the screen height as its side, wrapped in a PinchView so
		// it can be zoomed.
		addView(pinchView=new PinchView(feldView=new AXIOFeld(this),Nativ.getScreenHeight(),Nativ.getScreenHeight()));		
		pinchView.setColor(15526888, 255);
		pinchView.id=100;
		addView(phase1=new Phase1(imgs[21]));
		phase1.setVisibleState(false);
		// The phase-1 panel starts centred half its height below the bottom edge, which keeps it
		// off screen until a phase change slides it in.
		phase1.setCenter(getWidth()-phase1.getScaledWidth()/2, getHeight()+phase1.getScaledHeight()/2);
		// The index of each file here is what sounds.play takes: 3 is the snap, 4 the bonus jingle
		// and 5 the trade sound.
		sounds=new MultiSound(new String[]{"sound/sparkle0.wav","sound/clickb.wav","sound/clickl.wav","sound/snap.wav","sound/axio.wav","sound/trade.wav"});
		help=new AxioHelp();
		help.setHelp(-1);
			addView(curSpieler=new ImageView("game/think.png"));
			curSpieler.setVisibleState(false);
			layout();
	}
	
	@Override
	public void setLanguage(String lang) {
		super.setLanguage(lang);
		// Only entries holding the ?? placeholder are reloaded in the new language; in the current
		// list that is only index 21. initPics then has to run again so that Phase1 picks up the
		// new image.
		for (int i=0; i<imgNames.length; i++) {
			if (imgNames[i].indexOf("??")>-1) {
				imgs[i]=MenuMaster.getImageLocal("game/"+imgNames[i]);
				
			}
		}
		initPics();
	}

	/**
	 * initPics has already created a border through layout. It is destroyed here so that the final
	 * layout builds a new one, with the pause label matching the current tutorSpiel value.
	 */
	public void initBoard() {
		initPics();
		setVisibleState(false);
		if (border!=null) {
			border.destroy();
			border=null;
			if (borderP!=null)
				borderP.destroy();
		}
		if (phase1!=null) {
			phase1.setVisibleState(false);
			phase1.setCenter(getWidth()-phase1.getScaledWidth()/2, getHeight()+phase1.getScaledHeight()/2);
		}
		feldView.overlay.clear();
		feldView.clear();
		currentPlayer=-1;
		firstStart=true;
		curSpieler.setVisibleState(false);
		for (int i=0; i<6; i++) {
			if (tiles[i]!=null) {
				tiles[i].putOnBoard();
				tiles[i].picked=false;
			}
		}
		layout();
	}
	
	public void reload() {
	}
	
	@Override
	public void construct(MSpiel spiel) {
		layout();
	}

	public void start() {
	}

	static Rectangle workArea=new Rectangle();
	
	/**
	 * Computes the layout of the player scores in the side area.
	 * @return {columns, deltaX, deltaY, size, offsetX, offsetY}
	 */
	public int[] getPlayerPos(int anzahl) {
		int ret[];
		if (anzahl==0)
			ret=new int[] {1,100,100,100,0,0};
		else {
			calcRight();
			int sizes[]=new int[3];
			sizes[0]=Math.min(right.width,right.height/anzahl);
			if (anzahl>=2)
				sizes[1]=Math.min(right.width/2, right.height/((anzahl-1)/2+1));
			if (anzahl>=3)
				sizes[2]=Math.min(right.width/3, right.height/((anzahl-1)/3+1));
			if (sizes[2]>sizes[1]&&sizes[1]>sizes[0]) {
				int y=Math.max(right.height/(anzahl>3?3:2),sizes[2]);
				int x=Math.max(right.width/4,sizes[2]);
				ret=new int[] {3,x,y,sizes[2],(right.width-x*3)/2+x/2,(right.height-(((anzahl-1)/3+1)*y))/2+y/2};
			}
			else if (sizes[1]>sizes[0]) {
				int y=Math.max(right.height/(anzahl>2?(anzahl>4?4:3):2),sizes[1]);
				int x=Math.max(right.width/3,sizes[1]);
				ret=new int[] {2,x,y,sizes[1],(right.width-x*2)/2+x/2,(right.height-(((anzahl-1)/2+1)*y))/2+y/2};
			}
			else {
				int y=Math.max(right.height/(anzahl+1),sizes[0]);
				int x=Math.max(right.width/2,sizes[0]);
				ret=new int[] {1,x,y,sizes[0],(right.width-x*1)/2+x/2,(right.height-anzahl*y)/2+y/2};				
			}
		}
		return ret;
	}
	
	public void calcRight() {
		// bottom is the top edge of the tile strip, whose height is two sixths of the work area
		// width. In phase 1 on the player's own turn, half the work area width more is kept free
		// for the phase-1 panel.
		top=Nativ.getScreenHeight()/20;
		bottom=getHeight()-workArea.width/6*2;
		if (phase==1&&iAmPlaying)
			bottom-=workArea.width/2;
		// The board is a square with the screen height as its side, so the side strip gets the
		// remaining screen width. workArea here still holds the value from the previous layout
		// call.
		right=new Rectangle(0,top,Nativ.getScreenWidth()-Nativ.getScreenHeight(),bottom-top-top/2);
		brett=new Rectangle(0,0,Nativ.getScreenHeight(),Nativ.getScreenHeight());
		if (AXIOMConfig.get().isLeft()==false) {
			right.x=Nativ.getScreenWidth()-right.width;
		} else {
			brett.x=right.width;
		}
	}

	@Override
	public void layout() {
		// Resizing and reframing only happen when the screen width changed, for example after a
		// rotation. Later calls just move things.
		if (oldWidth!=Nativ.getScreenWidth()) {
			pinchView.setSize(Nativ.getScreenHeight(), Nativ.getScreenHeight());
			setFrame(0, 0, Nativ.getScreenWidth(), Nativ.getScreenHeight());
			setCenter(Nativ.getScreenWidth()/2,Nativ.getScreenHeight()/2);
			oldWidth=Nativ.getScreenWidth();
		}
		calcRight();
		if (AXIOMConfig.get().isLeft())
			feldLeft=right.width;
		else
			feldLeft=0;
		pinchView.setCenter(feldLeft+pinchView.getScaledWidth()/2, getHeight()/2);
		
		workArea=new Rectangle(AXIOMConfig.get().isLeft()?0:pinchView.getScaledWidth(),0,getWidth()-pinchView.getScaledWidth(),getHeight());
		phase1.scaleToWidth(workArea.width);
		if (selecter==null) {
			selecter=new Selecter();
			addView(selecter);
			// Each of the six hand tiles gets one sixth of the width, and the strip is two of
			// those sixths high.
			int hi=workArea.width/6*2;
			selecter.setFrame(right.x,bottom,right.width,hi);
			selecter.setZ(20);
		} else {
			int hi=workArea.width/6*2;
			selecter.setFrame(right.x,bottom,right.width,hi);
			selecter.setZ(20);
		}
		if (border==null) {
			border=new AxioBorder(400,400);
			// A tutorial game shows the quit label, any other game the pause label.
			border.setPauseMode(tutorSpiel?0:1);
			border.scaleToWidth(right.width);
			// The drawer rests centred half its height above the screen, so it is hidden until
			// pulled or opened.
			border.setCenter(right.x+right.width/2,-border.getScaledHeight()/2);
			addView(border);
			addView(borderP=new ThreePatchButton("menu/button",MenuMaster.getText("BtnMenu"),-1,1,new ActionReceiver() {
				
				@Override
				public void action(int b) {
					border.open();
				}
			}));
		}
		border.scaleToWidth(right.width);
		border.setCenter(right.x+right.width/2,-border.getScaledHeight()/2);
		border.layout();
		// Score views and the menu button are placed only after checkRepaints has created the
		// score views.
		if (anzMitSpieler>0&&spieler.length>0&&spieler[0]!=null) {
			int ppos[]=getPlayerPos(anzMitSpieler);
			for (int sp=0; sp<spieler.length; sp++) {
				if (spieler[sp]!=null) {
					// This is the same cell formula as getPlayerScreenPos: the column is
					// sp%columns and the row is sp/columns.
					spieler[sp].setCenter(right.x+ppos[4]+(sp%ppos[0])*ppos[1],right.y+ppos[5]+(sp/ppos[0])*ppos[2]);
					// Scaling each score to 95% of the cell width leaves a small gap between
					// neighbours.
					spieler[sp].scaleToWidth((ppos[3]-ppos[3]/20));
				}
			}
			JvPoint pp=getPlayerScreenPos(0);
			// The menu button must fit in the gap above the first score, capped at an eighth of
			// the screen height, and be no wider than half the strip.
			int rtop=pp.y-spieler[0].getScaledHeight()/2;
			if (rtop>Nativ.getScreenHeight()/8)
				rtop=Nativ.getScreenHeight()/8;
			borderP.scaleToHeight(rtop);
			if (borderP.getScaledWidth()>right.width/2) {
				borderP.scaleToWidth(right.width/2);
			}
			borderP.setCenter(right.x+right.width/2,borderP.getScaledHeight()/2);
		}
		super.layout();
	}

	public JvPoint getPlayerScreenPos(int sp) {
		int ppos[]=getPlayerPos(anzMitSpieler);
		return new JvPoint(right.x+ppos[4]+(sp%ppos[0])*ppos[1],right.y+ppos[5]+(sp/ppos[0])*ppos[2]);
	}
	
	public JvPoint getPlayerScreenPos(int sp, int sc) {
		// The returned layout is not used; the call only refreshes right, top, bottom and brett
		// through calcRight. The badge's own screen centre gives the target point.
		getPlayerPos(anzMitSpieler);
		return spieler[sp].getBadge(sc).getScreenCenter();
	}
	
	public double getScoreScale() {
		// The score view scale times the badge scale gives the badge's size on screen. Flying tile
		// sprites shrink to this size so they land matching the badge.
		return spieler[0].getScaleX()*spieler[0].getBadge(1).getScaleX();
	}

	public void checkRepaints() {
		// Score views are rebuilt only when the player count changed or on the first start after
		// initPics; user must hold at least anzMitSpieler entries.
		if (anzMitSpieler!=spieler.length||firstStart) {
			firstStart=false;
			// user is indexed by seat, and each entry is cast to AXIOMUser. points must also have
			// at least anzMitSpieler rows for the loop below.
			MUser[] user=MenuData.spiel.getPlayer();
			int i;
			for (i=0; i<spieler.length; i++) 
				if (spieler[i]!=null)
					spieler[i].destroy();
			spieler=new AxioScore[anzMitSpieler];
			for (i=0; i<anzMitSpieler; i++) {
				spieler[i]=new AxioScore(i,spielerName[i],(AXIOMUser)user[i],imgs[11]);
				addView(spieler[i]);
			}
			// layout must run again so the new score views get their positions and scale.
			layout();
		}
		for (int i=0; i<anzMitSpieler; i++)
			spieler[i].setPunkte(points[i]);

		feldView.setFeld(feld);
	}

	boolean isHumanPlayer(int who) {
		ServerThread st=MenuMaster.server.getPlayerAtPos(who);
		return st!=null&&st.isLocalPlayer()&&st.isKI()==false;
	}
	
	@Override
	public void getNioData(int id, int typ, Data dat) {
		if (sounds!=null)
			MultiSound.mute=(Factory.getMConfig().isSound()==false);
		dat.who=id;
			// Messages are only queued here; they are processed in rundo so that they can wait for
			// running animations.
			dataBuffer.add(dat);
	}

	boolean secondTime=true;

	int getClientPhase() {
		return clientPhase;
	}
	
	int tutorMode=0;

	public void setTutorMode(int tm) {
		tutorMode=tm;
		// Mode 1 clears every counter and delay, so each help hint shows again from its first
		// step, 500 ms after its phase starts.
		if (tm==1) {
			for (int i=0; i<phaseCount.length; i++) {
				phaseCount[i]=0;
				phaseTime[i]=0;
			}
		}
	}
	
	/**
	 * This sets the clientPhase and triggers the help for it after a while;
	 * a phase whose help is used up falls back to -1.
	 * @param cp
	 * @return true if the phase was unchanged or its help was scheduled
	 */
	public boolean setClientPhase(int cp) {
		boolean retval=false;
		// Before the help's initial sequence is finished, phase 1 is turned into a start hint: 36
		// for team games, 33 for a single player, 0 otherwise.
		if (cp==1&&firstCall) {
			if (team)
				cp=36;
			else if (anzMitSpieler==1)
				cp=33;
			else
				cp=0;
		}
		if (this.clientPhase==cp) {
			retval=true;
		} else {
			// A phaseTime of -1 marks a hint whose steps are used up, so the phase is treated as
			// having no help.
			if (cp>-1&&phaseTime[cp]==-1)
				cp=-1;
			if (cp==-1) {
				help.setHelp(-1);
				phaseChange=-1;
				this.clientPhase=cp;
			} else {
				help.setHelp(-1);
				this.clientPhase=cp;
				// rundo shows the hint once this time has passed. Example: phaseTime[7] is 2000
				// and the call comes at time t, so the hint appears after t+2500. cp must be below
				// 50, the size of the tables.
				phaseChange=System.currentTimeMillis()+500+phaseTime[cp];
				retval=true;
			}
		}
		return retval;
	}

	/**
	 * fol is a comma list whose first entry is a keyword and whose later entries are delays in
	 * milliseconds for the next showings of hint action. Example: for "x,1000,3000" the first call
	 * sets the delay to 1000, the second to 3000 and the third to -1, meaning used up. A
	 * non-numeric later entry makes parseInt throw NumberFormatException.
	 */
	public void helpDone(int action, String fol) {
		String fo[]=fol.split(",");
		if (++phaseCount[action]<fo.length) {
			phaseTime[action]=Integer.parseInt(fo[phaseCount[action]]);
		} else {
			phaseTime[action]=-1;
		}
		if (fo[0].equalsIgnoreCase("endInit")) {
			// Clearing firstCall before setClientPhase(1) keeps phase 1 as 1 instead of mapping it
			// to a start hint again.
			firstCall=false;
			setClientPhase(1);
		}
		if (fo[0].equalsIgnoreCase("continue")) {
			
		}
	}

	public int count=0;

	/**
	 * Debug aid: it prints each view with its number of children and adds the number of all
	 * descendants to count. count is never reset, so repeated calls add up.
	 */
	public void countId(JavaView vi) {
		System.err.println("Parent: "+vi+" - ChildAmount: "+vi.childs.size());
		for (JavaView v: vi.childs) {
			countId(v);
			count++;
		}
	}

	@Override
	public void rundo() {
		feldView.cleanOver();
		boolean pickedone=false;
		for (int i=0; i<6; i++) {
			if (self.tiles[i]!=null&&self.tiles[i].picked)
				pickedone=true;
		}
		// Whenever no hand tile is picked during phase 0, outside the bonus phase 6, the client
		// phase returns to 1, the hint for picking a tile.
		if (pickedone==false&&phase==0&&clientPhase!=6)
			setClientPhase(1);
		if (phaseChange>-1&&tutorMode>0&&System.currentTimeMillis()>phaseChange) {
			help.setHelp(clientPhase);
			phaseChange=-1;
		}
		// animation counts down once per call. Queued messages wait until it reaches 0, which
		// gives running animations that many calls to play.
		if (animation>0)
			animation--;
		while(dataBuffer.isEmpty()==false&&animation==0) {
			Data dat=dataBuffer.remove(0);
			pinchView.shrinkFull();
			int id=dat.who;
			int typ=dat.typ;
			// The message has already been removed, so a message for a seat that is not a local
			// human, or for a seat above 0 in server mode 1, is dropped. Messages after it wait
			// for the next call.
			if ((isHumanPlayer(id)==false)||(MenuMaster.server.modus==1&&id>0)) {
				break;
			}
			iAmId=id;
			dat.who=id;
			Nativ.d("Got data "+dat.typ+" for player "+dat.who);
			{
				int c=0;
				boolean handled=true;
				switch (typ) {
				case 19:
					int nr=(Integer)dat.v.elementAt(c++);
					// Only values above 1000 play a sound, at index nr-1000; for example 1003
					// plays the snap. Smaller values are ignored.
					if (nr>1000) {
						nr-=1000;
						sounds.play(nr);
					}
					break;
				case 4400:
					int oldCP=currentPlayer;
					int oldPhase=this.phase;
					// The full state arrives in a fixed order: four names, own seat, current
					// player, round, phase, running flag, player count, extra turns, flags, stack
					// size, points and board. The hand follows only when the seat is not -1.
					for (int j=0; j<4; j++)
						spielerName[j]=(String)dat.v.elementAt(c++);
					iAmId=(Integer)dat.v.elementAt(c++);
					currentPlayer=(Integer)dat.v.elementAt(c++);
					round=(Integer)dat.v.elementAt(c++);
					phase=(Integer)dat.v.elementAt(c++);
					laufendesSpiel=(Boolean)dat.v.elementAt(c++);
					anzMitSpieler=(Integer)dat.v.elementAt(c++);
					moreTurns=(Integer)dat.v.elementAt(c++);
					int flags=(Integer)dat.v.elementAt(c++);
					// Bit 1 of flags marks a team game and bit 0 the first move; for example flags
					// 3 sets both.
					team=(flags&2)==2;
					firstMove=(flags&1)==1;
					stapelSize=(Integer)dat.v.elementAt(c++);
					points=(int[][])dat.v.elementAt(c++);
					feld=(byte[])dat.v.elementAt(c++);

					if (iAmId!=-1) {
						hand=(byte[])dat.v.elementAt(c++);
						setTiles(hand);
						// doRestore puts all six hand tiles back on the board once, and is then
						// cleared.
						if (doRestore) {
							for (int i=0; i<6; i++) {
								if (tiles[i]!=null) {
									tiles[i].onFeld=true;
									tiles[i].putOnBoard();
									tiles[i].picked=false;
									tiles[i].layout();
								}
							}
							doRestore=false;
						}
					} else
						iAmPlaying=false;
					iAmPlaying=(iAmId!=-1&&iAmId==currentPlayer);
					if (oldPhase!=phase) {
						// When phase 1 starts on the player's own turn, the panel slides up above
						// the tile strip. bottom is recomputed the same way calcRight does for
						// phase 1. A player who is not moving only sees the panel slide out if it
						// was in.
						if (iAmPlaying&&phase==1) {
							phase1.setVisibleState(true);
							bottom=getHeight()-workArea.width/6*2;
							bottom-=workArea.width/2;
							NativAnimation na=new NativAnimation(phase1);
							na.setDuration(10);
							na.setCenter(workArea.x+workArea.width/2,bottom+phase1.getScaledHeight()/2); 
							phase1.addAnimation(na, !AXIOMConfig.get().isAnimation());
							phase1In=true;
							layout();
							sounds.play(5);
						} else if (phase1In) {
							NativAnimation na=new NativAnimation(phase1);
							na.setDuration(10);
							na.setCenter(workArea.x+workArea.width/2,getHeight()+phase1.getScaledHeight()/2);
							phase1.addAnimation(na, !AXIOMConfig.get().isAnimation());
							phase1In=false;
						}
					}
					
					if (anzMitSpieler==1&&curSpieler!=null)
						curSpieler.setVisibleState(false);
					if (gameEndView!=null&&phase!=7) {
						gameEndView.removeView(null);
						gameEndView=null;
					}
					if (phase==1)
						setClientPhase(7);
					// checkRepaints must run before layout, because layout positions the score
					// views that checkRepaints creates.
					checkRepaints();
					layout();
					if (oldCP!=currentPlayer) {
						// The first time, the thinking icon is placed at once; thinkOn then
						// animates only when there was a previous player.
						if (curSpieler.isVisible()==false) {
							curSpieler.setVisibleState(true);
							int cp=currentPlayer;
							curSpieler.setCenter(getPlayerScreenPos(cp).x-spieler[0].getScaledWidth()/2,getPlayerScreenPos(cp).y-spieler[0].getScaledHeight()/2);
						}
						thinkOn(currentPlayer,oldCP!=-1);
					}
					if (isVisible()==false)
						setVisibleState(true);
					break;
				case 4403:
					lastSet=(int[])dat.v.elementAt(c++);
					// lastSet holds row, column, rotation, tile byte and the setting player. A
					// tile set by another player is first flown from that player's score to the
					// board. The same message is then put back at the front of the queue and
					// returns after its animation, with secondTime true so it skips this branch.
					// secondTime also starts true, so the first such message after construction is
					// applied without animation.
					if (secondTime==false&&lastSet[4]!=iAmId&&lastSet[0]!=-1) {
						// animate the opponent's tile first, then handle this data again
						final AxioTile n=new AxioTile(8, (byte)(lastSet[3]&0xff));
						addView(n);
						n.setRotate(AxioTile.rotToWinkel(lastSet[2]));
						n.setCenter(getPlayerScreenPos(currentPlayer));
						feldView.repainted=false;
						feldView.overDone=false;
						Anim anim=new Anim(n,new Fin<AxioTile>() {
							@Override
							public void ende(AxioTile v) {
								feldView.over=v;
							}
						});
						animation=(AXIOMConfig.get().isAnimation()==false?2:30);
						anim.setRotateScale(feldView.getScaleX(), feldView.getScaleX(), AxioTile.rotToWinkel(lastSet[2]));
						anim.setCenter(feldView.getFeldScreenCoor(lastSet[1],lastSet[0],lastSet[2]));
						anim.setDuration(16);
						if (MultiSound.mute==false)
							anim.setProperty("stopSoundFx","sound/snap.wav");
						n.addAnimation(anim,!AXIOMConfig.get().isAnimation());
						dataBuffer.insertElementAt(dat, 0);
						secondTime=true;
						return;
					}
					secondTime=false;
					if (lastSet[0]>-1&&currentPlayer>-1) {
						int px=lastSet[1];
						int py=lastSet[0];
						int stein=lastSet[3];
						// The board is 15 cells wide. The low nibble of the tile goes to the
						// chosen cell and the high nibble to its neighbour in the direction of the
						// rotation. Example: tile 0x35 puts 5 at the cell and 3 at the neighbour.
						feld[py*15+px]=(byte)(stein&0xf);
						feld[px+AXIOFeld.nachbarn[lastSet[2]][1]+(py+AXIOFeld.nachbarn[lastSet[2]][0])*15]=(byte)((stein>>4)&0xf);
						feldView.overDone();
						checkRepaints();
						gewertet=(IntVector)dat.v.elementAt(c++);
						for (int i=0; i<gewertet.size(); i++) {
							int po=gewertet.elementAt(i);
							// Each scored cell is packed as x<<10 | y. Example: 3077 gives x=3 and
							// y=5.
							int pox=po>>10;
							int poy=po&0xff;
							// A cell value of 1 to 8 becomes colour index 0 to 7. That index
							// selects the tile image imgs[what+2] and the badge the sprite flies
							// to.
							int what=feld[poy*15+pox]-1;
							feldView.setSparkle(pox, poy);
							ImageView v=new ImageView(imgs[what+2]);
							v.setScale(feldView.getScaleX());
							addView(v);
							v.setCenter(feldView.getFeldScreenCoor(pox,poy));
							NativAnimation an=new NativAnimation(v);
							an.setType(3);
							an.setDuration(16);
							// Sprites start two ticks apart, so the scored cells fly off one after
							// another.
							an.setDelay(i*2);
							an.setDestroyAfterAnim(true);
							an.setRotateScale(getScoreScale(), getScoreScale(), 180);
							an.setAlpha(0.9f);
							an.setCenter(getPlayerScreenPos(currentPlayer,what));
							v.addAnimation(an,!AXIOMConfig.get().isAnimation());
						}
						animation=(AXIOMConfig.get().isAnimation()==false?2:28);
					}
					break;
				case 4405:
					 // The callbacks read neueHand when they run, not when they are created, so
					 // each tile takes its new value from the hand stored at that moment, indexed
					 // by its tileNr.
					 neueHand=(byte[])dat.v.elementAt(c++);
					for (int i=0; i<6; i++) {
						Anim na=new Anim(tiles[i],new Fin<AxioTile>() {
							@Override
							public void ende(AxioTile v) {
								v.setTile(neueHand[v.tileNr]);
								NativAnimation nu=new NativAnimation(v);
								nu.setCenter(v.getHome());
								nu.setDuration(10);
								v.addAnimation(nu,!AXIOMConfig.get().isAnimation());
							}
						});
						na.setCenter(getWidth()+100,tiles[i].getCenter().y);
						na.setDuration(10);
						tiles[i].addAnimation(na,!AXIOMConfig.get().isAnimation());
					}
					break;
				case 4402:
					int col=(Integer)dat.v.elementAt(c++);
					triggerBonusZug(col);
					break;
				case 4406:
					// Mode 0 switches the drawer button to the quit label once the game is over.
					border.setPauseMode(0);
					platz=(int[])dat.v.elementAt(c++);
					// The end view is built only when the score views match the player count,
					// because AxioEnd reads them.
					if (anzMitSpieler>=1&&spieler!=null&&spieler.length==anzMitSpieler) {
						gameEndView=new AxioEnd();
						gameEndView.setZ(500);
						addView(gameEndView);
						gameEndView.scaleToWidth(pinchView.getWidth()*2/3);
						gameEndView.layout();
						gameEndView.setCenter(pinchView.getCenter().x,-200);
						NativAnimation anim=new NativAnimation(gameEndView);
						anim.setCenter(pinchView.getCenter());
						anim.setType(1);
						anim.setDuration(16);
						gameEndView.addAnimation(anim,!AXIOMConfig.get().isAnimation());
						gameEndView.startMedals();
					}
					break;
				default:
					handled=false;
				}
				// Only a handled message ends the loop; unknown types fall through to default and
				// the next queued message is tried in the same call.
				if (handled)
					break;
			}
		}
	}

	/**
	 * The banner drops from above the screen to the board centre. On arrival it plays the bonus
	 * jingle and enlarges column col. After a 30-tick delay it slides back up and destroys itself.
	 * col must be 0 to 5, the only columns BonusZug fills. Client phase 6 stops rundo from
	 * resetting to phase 1 meanwhile.
	 */
	private void triggerBonusZug(final int col) {
		BonusZug bonusZug=new BonusZug();
		addView(bonusZug);
		bonusZug.scaleToWidth(getWidth()/3);
		bonusZug.setCenter(feldView.getCenter().x,-bonusZug.getScaledHeight()/2);
		bonusZug.setZ(100);
		bonusZug.layout();
		Anim na2=new Anim(bonusZug,new Fin<BonusZug>(){
			@Override
			public void ende(BonusZug v) {
				sounds.play(4);
				bonusZug.enlarge(col);
				NativAnimation a=new NativAnimation(bonusZug);
				a.setCenter(feldView.getCenter().x,-bonusZug.getScaledHeight()/2);
				a.setDuration(10);
				a.setDelay(30);
				a.setDestroyAfterAnim(true);
				bonusZug.addAnimation(a, !AXIOMConfig.get().isAnimation());
			}
		});
		na2.setDuration(10);
		na2.setCenter(feldView.getCenter());
		bonusZug.addAnimation(na2,!AXIOMConfig.get().isAnimation());
		setClientPhase(6);
	}


	private void thinkOn(int cp,boolean animate) {
		if (cp==-1)
			curSpieler.setVisibleState(false);
		else {
			curSpieler.scaleToWidth(spieler[0].getScaledWidth()/3);
			curSpieler.setZ(1);
			curSpieler.setZ(0);
			curSpieler.setVisibleState(true);
			if (animate) {
				NativAnimation anc=new NativAnimation(curSpieler);
				// The thinking icon sits at the top-left corner of the player's score cell: the
				// cell centre minus half a score view in each direction.
				anc.setCenter(getPlayerScreenPos(cp).x-spieler[0].getScaledWidth()/2,getPlayerScreenPos(cp).y-spieler[0].getScaledHeight()/2);
				anc.setDuration(10);
				anc.setCurve(1);
				curSpieler.addAnimation(anc);
			} else
				curSpieler.setCenter(getPlayerScreenPos(cp).x-spieler[0].getScaledWidth()/2,getPlayerScreenPos(cp).y-spieler[0].getScaledHeight()/2);
		}
	}
	
	/**
	 * A touch strip over the hand tiles. At touch down the slot is the x position divided by one
	 * sixth of the width, clamped to 0 to 5. Example: width 600 and x 250 give slot 2. In a
	 * single-player game slot 0 is always used. The chosen tile then gets every later event and
	 * stays chosen until the next touch down lands on a slot with a tile.
	 */
	class Selecter extends JavaView {
		public Selecter() {
			
		}
		
		int flicked=-1;
		
		@Override
		public void motionEvent(GeneralMotionEvent event) {
			if (event.lastAction==0) {
				int si=getWidth()/6;
				int w=event.lastX/si;
				if (w<0) w=0;
				if (w>5) w=5;
				if (anzMitSpieler==1) 
					w=0;
				if (tiles[w]!=null) {
					flicked=w;
				}
			}
			if (flicked>-1)
				tiles[flicked].motionEvent(event);
			super.motionEvent(event);
		}
	}
	class Phase1 extends JavaView {
		Image img;

		public Phase1(Image image) {
			super(new Rectangle(0, 0, image.getImgWidth(), image.getImgHeight()));
			img=image;
			id=103;
		}

		@Override
		public void motionEvent(GeneralMotionEvent event) {
			// Only touch downs in the lower half of the unscaled image count: the left half sends
			// power 2 and the right half power 1.
			if (event.lastAction==0&&event.lastY>img.getImgHeight()/2) {
				if (event.lastX<img.getImgWidth()/2)
					sendAction(2,0);
				else
					sendAction(1, 0);
			}
			super.motionEvent(event);
		}
		
		@Override
		public void draw(Object gr) {
			Nativ.drawImage(gr, img, 0, 0);
		}
	}

	/**
	 * hand may have at most six entries. A missing tile view is created with its controls, and an
	 * existing one only gets its new value.
	 */
	public void setTiles(byte hand[]) {
		for (int i=0; i<hand.length; i++) {
			if (tiles[i]==null) {
				tiles[i]=new AxioTile(i,hand[i]);
				addView(tiles[i]);
				tiles[i].addControls();
			}
			else
				tiles[i].setTile(hand[i]);
		}
	}

	public AxioTile getPickedTile() {
		for (int i=0; i<tiles.length; i++)
			if (tiles[i]!=null&&tiles[i].picked)
				return tiles[i];
		return null;
	}

	public void sendAction(int power, int act) {
		Data dat=makeData(4400);
		// power in the top bits, action below
		dat.v.addElement(Integer.valueOf(power<<28|act));
		MenuMaster.server.dataToGame(iAmId, 4400, dat);
	}
	
	int stapelSize;
	boolean iAmPlaying;
	public boolean doRestore,firstCall=true;
	private int finishedBonus;
	
 	int phase,anzMitSpieler,iAmId,round,lastSet[]=new int[3],moreTurns,currentPlayer=-1;

	public int clientPhase=-1;

	byte feld[],hand[],neueHand[];

	
	int [][]points;
	
	AxioScore[] spieler=new AxioScore[0];
	AxioTile []tiles=new AxioTile[6];
	ImageView curSpieler;
	
	IntVector gewertet=new IntVector();
	boolean laufendesSpiel,firstMove,team;

	private Selecter selecter;
	MultiSound sounds;
	
	AxioHelp help;
	
	int animation=0;

	Rectangle right;
	Rectangle brett;
	private AxioEnd gameEndView;

	/**
	 * These first values are replaced by calcRight on every layout.
	 */
	int top=Nativ.getScreenHeight()/20,bottom=getHeight()-getWidth()/6*2;
	/**
	 * The place of each player, 1 for first, which AxioEnd uses to choose a column. The game end
	 * message replaces it.
	 */
	private int[]platz=new int[] {2,1,3};
	private boolean phase1In;
	class BonusZug extends ImageView {
		ImageView[] columnImages=new ImageView[8];
		public BonusZug() {
			super("game/bonuszug.png");
			for (int i=0; i<6; i++) {
				columnImages[i]=new ImageView(imgs[i+2]);
				columnImages[i].setCenter(co(i*50+150),co(190));
				columnImages[i].scaleToWidth(co(50));
				addView(columnImages[i]);
			}
		}
		/**
		 * Maps a coordinate on the 566-wide banner design to the current width.
		 */
		public int co(int c) {
			return getWidth()*c/566;
		}
		/**
		 * The column image grows to twice its scale over 8 ticks and then shrinks back over
		 * another 8.
		 */
		public void enlarge(final int col) {
			columnImages[col].setZ(20);
			columnImages[col].scaleToWidth(co(50));
			double sc=columnImages[col].getScaleX();
			NativAnimation a=new NativAnimation(columnImages[col]);
			a.setRotateScale(sc*2, sc*2, 0);
			a.setDuration(8);
			NativAnimation a2=new NativAnimation(columnImages[col]);
			a2.setRotateScale(sc,sc, 0);
			a2.setDuration(8);
			a.setFollowOnAnimation(a2);
			columnImages[col].addAnimation(a, !AXIOMConfig.get().isAnimation());
			columnImages[col].addAnimation(a2, !AXIOMConfig.get().isAnimation());
		}
	}
	long phaseChange=-1;
	/**
	 * Indexed by help phase: phaseTime is the delay in milliseconds before the next showing of a
	 * hint, or -1 once used up; phaseCount counts how many steps of the hint have been shown.
	 */
	int phaseTime[]=new int[50];
	int phaseCount[]=new int[50];
	/**
	 * A drawer hanging above the screen that the player pulls down to reach the game menu buttons.
	 */
	public class AxioBorder extends JavaView {
		boolean offen=false;
		ThreePatchButton pauseButton;
		ThreePatchButton restartButton;
		ThreePatchButton startTutorButton;
		ThreePatchButton stopTutorButton;
		long clickTime=0;
		public AxioBorder(int w,int h) {
			super(new Rectangle(0,0,imgs[23].getImgWidth(),imgs[23].getImgHeight()));
			pauseButton=new ThreePatchButton("menu/button", MenuMaster.getText("SpielPause"),-1, 1, new ActionReceiver() {
				@Override
				public void action(int b) {
					shrink();
					// After the game end (phase 7) or in a tutorial, the button leaves straight to
					// the main page and deletes the local save in mode 0; otherwise it opens a
					// dialog.
					if ((phase==7||tutorMode>0)) {
						if (MenuMaster.server.modus==0&&Nativ.fileExists("localGame"))
							Nativ.deleteFile("localGame");
						MenuMaster.setPage(0);
					} else {
						MenuMaster.addModalDialog(8);
					}
				}
			});
			restartButton=new ThreePatchButton("menu/button", MenuMaster.getText("NeuStarten"),-1, 1, new ActionReceiver() {
				@Override
				public void action(int b) {
					shrink();
					MenuMaster.addModalDialog(21);
				}
			});
			startTutorButton=new ThreePatchButton("menu/button", MenuMaster.getText("StartTutor"),-1, 1, new ActionReceiver() {
				@Override
				public void action(int b) {
					setTutorMode(1);
					int oC=clientPhase;
					// firstCall is reset and clientPhase set to -1 so that setClientPhase does not
					// treat the same phase as unchanged and skip scheduling it. A current phase of
					// 1 is mapped to the start hint again.
					firstCall=true;
					clientPhase=-1;
					setClientPhase(oC);
					shrink();
					startTutorButton.setVisibleState(tutorMode==0);
					stopTutorButton.setVisibleState(tutorMode==1);
				}
			});
			stopTutorButton=new ThreePatchButton("menu/button", MenuMaster.getText("StopTutor"),-1, 1, new ActionReceiver() {
				@Override
				public void action(int b) {
					setTutorMode(0);
					shrink();
					startTutorButton.setVisibleState(tutorMode==0);
					stopTutorButton.setVisibleState(tutorMode==1);
				}
			});
			setZ(100);
			addView(pauseButton);
			addView(restartButton);
			addView(startTutorButton);
			addView(stopTutorButton);
			startTutorButton.setVisibleState(tutorMode==0);
			stopTutorButton.setVisibleState(tutorMode==1);
		}
		
		/**
		 * 
		 * @param pm - 1 = pause label, anything else = quit label
		 */
		public void setPauseMode(int pm) {
			if (pm==1)
				pauseButton.setText(MenuMaster.getText("SpielPause"));
			else
				pauseButton.setText(MenuMaster.getText("SpielBeenden"));
			layout();
		}
		/**
		 * Maps a coordinate on the 400-wide drawer image to its pixels.
		 */
		public int co(int c) {
			return imgs[23].getImgWidth()*c/400;
		}
		@Override
		public void layout() {
			pauseButton.scaleToHeight(co(50));
			pauseButton.setCenter(getWidth()/2,co(200)-pauseButton.getScaledHeight()*2/3);
			restartButton.scaleToHeight(co(50));
			restartButton.setCenter(getWidth()/2,co(270)-pauseButton.getScaledHeight()*2/3);
			startTutorButton.scaleToHeight(co(50));
			startTutorButton.setCenter(getWidth()/2,co(340)-pauseButton.getScaledHeight()*2/3);
			stopTutorButton.scaleToHeight(co(50));
			// The start and stop tutorial buttons share one spot; the visibility lines below show
			// only the one that fits the current tutorMode.
			stopTutorButton.setCenter(getWidth()/2,co(340)-pauseButton.getScaledHeight()*2/3);
			startTutorButton.setVisibleState(tutorMode==0);
			stopTutorButton.setVisibleState(tutorMode==1);
			help.setPlaces();
		}
		@Override
		public void motionEvent(GeneralMotionEvent event) {
			if (event.lastAction==0) {
				// Action 0 starts a drag, 2 moves it, and 1 or 3 end it. drawerDown is the
				// finger's screen y, and the drawer's lower edge follows it.
				drawerDown=event.lastScreenY;
				clickTime=System.currentTimeMillis();
			}
			if (event.lastAction==2) {
				drawerDown=event.lastScreenY;
				// drawerDown is clamped so the drawer cannot be pulled further than fully open.
				if (drawerDown+right.y>getScaledHeight())
					drawerDown=getScaledHeight()-right.y;
				setCenter(getCenter().x,-getScaledHeight()/2+drawerDown);
			}
			if (event.lastAction==1||
					event.lastAction==3) {
				// A release within 400 ms counts as a tap and toggles the drawer. A longer drag
				// opens it if pulled past a quarter of its height. Example: with height 400, a
				// slow release at 150 opens it.
				if (System.currentTimeMillis()<clickTime+400) {
					if (offen)
						shrink();
					else
						open();
				}
				else if (drawerDown>getScaledHeight()/4) {
					open();
				} else {
					shrink();
				}
			}
		}
		public void open() {
			NativAnimation a=new NativAnimation(this);
			// A centre at half the height puts the top edge at 0, so the drawer is fully visible.
			a.setCenter(a.getCenter().x,getScaledHeight()/2);
			a.setDuration(4);
			a.setCurve(2);
			addAnimation(a);
			offen=true;
		}
		public void shrink() {
			NativAnimation a=new NativAnimation(this);
			a.setCenter(a.getCenter().x,-getScaledHeight()/2);
			a.setDuration(4);
			a.setCurve(2);
			addAnimation(a);
			offen=false;
		}
		@Override
		public void draw(Object gr) {
			Nativ.drawImage(gr, imgs[23],0,0);
		}
	}


	int drawerDown=0;


	int feldLeft;
	
	public void newPlayerImage(String who) {
		// Only the online mode 5 has per-player pictures; each score view whose name matches
		// updates its picture.
		if (MenuMaster.server.modus==5&&spieler!=null)
			for (int i=0; i<spieler.length; i++) {
				if (who.equals(spieler[i].name)) {
					spieler[i].newPlayerImage(who);
				}
			}
	}
	boolean firstStart=true;
	class AxioEnd extends JavaView {
		ImageView[] playerViews=new ImageView[4];
		ImageView[] win=new ImageView[3];
		NameView[] playerNames=new NameView[4];
		AxioPunkte[]points=new AxioPunkte[8];
		ThreePatchButton back;
		
		public AxioEnd() {
			// Each player gets a 278-wide column plus a 20 margin, and team games get 80 more for
			// the gap between teams.
			super(new Rectangle(0, 0, (team?80:0)+(anzMitSpieler*278+20),348));
			if (anzMitSpieler==1) {
				for (int i=0; i<6; i++) {
					points[i]=new AxioPunkte(i);
					addView(points[i]);
				}
				// Solo layout: eight slots wide, with the six score values in slots 1 to 6 and the
				// two outer slots left as margins.
				setFrame(0,0,points[0].getWidth()*8+20,points[0].getHeight()+80);
			} else {
				playerViews=new ImageView[anzMitSpieler];
				for (int i=0; i<anzMitSpieler; i++) {
						if (MenuMaster.server.modus==5&&OnlineWrapper.getOnlinePage().playerImages.containsKey(spieler[i].name)) {
							playerViews[i]=new CircularImageView(OnlineWrapper.getOnlinePage().playerImages.get(spieler[i].name));
						} else
							playerViews[i]=new ImageView(spieler[i].user.img);
					addView(playerViews[i]);
					playerNames[i]=new NameView(this, false);
					playerNames[i].setName(spieler[i].name);
					playerNames[i].scaleToWidth(278);
					playerViews[i].scaleToWidth(278);
					addView(playerNames[i]);
					// Medals are made for the first three players, or only the first two in team
					// games.
					if (i<(team?2:3)) {
						addView(win[i]=new ImageView("game/pl"+(i+1)+".png"));
						win[i].setAlpha(0);
					}
				}
			}
			ActionReceiver o=new ActionReceiver(){
				@Override
				public void action(int b) {
					if (MenuMaster.server.modus==0&&Nativ.fileExists("localGame"))
						Nativ.deleteFile("localGame");
					MenuMaster.setPage(0);
				}
			};
			back=new ThreePatchButton("menu/button", MenuMaster.getText("SpielBeenden"),-1, 1, o);
			back.scaleToHeight(50);
			addView(back);
		}
		@Override
		public void layout() {
			if (anzMitSpieler==1) {
				for (int i=0; i<6; i++) {
					// Badges are read in reverse, 5 down to 0, and each fills slot i+1 of the view
					// for its colour nr.
					int nr=spieler[0].scoreBadge[5-i].nr;
					int value=spieler[0].scoreBadge[5-i].score;
					points[nr].setValue(value);
					points[nr].setCenter(points[nr].getWidth()/2+10+(i+1)*points[nr].getWidth(),points[nr].getHeight()/2+10);
				}
			} else {
				int[] platzOffX=new int[5];
				for (int i=0; i<anzMitSpieler; i++) {
					// platz*278+10-139 is the centre of column platz-1, shifted by the 10 margin;
					// for example place 2 gives 427. platzOffX moves a second player with the same
					// place one column to the right. Place 3 in team games moves past the 80 team
					// gap.
					playerViews[i].setCenter(platz[i]*278+10-139+platzOffX[platz[i]]+(team&&platz[i]==3?80:0),149);
					if (i<win.length&&win[i]!=null) {
						if (team) {
							if (i==0)
								win[i].setCenter(288,199);
							else
								win[i].setCenter(924,199);
						} else 
							win[i].setCenter((i+1)*278+10-139+50,229);
						win[i].setZ(200);
					}
					playerNames[i].setCenter(platz[i]*278+10-139+platzOffX[platz[i]]+(team&&platz[i]==3?80:0),160);
					platzOffX[platz[i]]+=278;
				}
			}
			back.setCenter(getWidth()/2,getHeight()-30);
		}
		
		@Override
		public void draw(Object gr) {
			Nativ.setColor(gr, 0);
			// The outer fill in one colour shows as a 5-pixel frame around the inner fill in
			// another.
			Nativ.fillRect(gr,0,0,getWidth(),getHeight());
			Nativ.setColor(gr, 16777215);
			Nativ.fillRect(gr,5,5,getWidth()-10,getHeight()-10);
		}

		public void startMedals() {
			if (anzMitSpieler>1) {
				for (int i=0; i<3; i++) {
					if (win[i]!=null) {
						// Each medal starts at the scale that makes it 300 pixels wide, tilted by
						// 20, and shrinks to 92 pixels while it fades in. The delays are 16, 32
						// and 48 ticks, so the medals land one after another.
						double wf=(double)300/win[i].getWidth();
						double wt=(double)92/win[i].getWidth();
						win[i].setScale(wf);
						win[i].setRotate(20);
						NativAnimation o=new NativAnimation(win[i]);
						o.setRotateScale(wt, wt, -20);
						o.setDuration(8);
						o.setCurve(1);
						o.setAlpha(1);
						o.setDelay(i*16+16);
						if (MultiSound.mute==false)
							o.setProperty("stopSoundFx", "sound/snap.wav");
						win[i].addAnimation(o);
					}
				}
			}
		}
	}
	public Vect last700;

}
