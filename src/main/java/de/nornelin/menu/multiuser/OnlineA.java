/*
 * Main online lobby submenu. It shows the player's avatar with an edit button and buttons for
 * search, advanced search, active games and back. In action, ids 0 to 4 lead to back, search,
 * advanced search, active games and the login dialog. Search and active games first request data
 * from bswWeb and then switch the online page to submenu 3 or 1. Everything is centred in the
 * screen area to the right of the players view, using the position from getPos.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.TextView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

public class OnlineA extends Submenu implements ActionReceiver {

	PlainButton suchen = new PlainButton("menu/multiuser/btn_plain.png", 1, this, resizeScale);
	PlainButton erweitert;
	PlainButton zurueck;

	AvatarSelecter player;
	
	public PlainButton activeGames;
	
	ImageButton edit;
	
	public TextView noGames;

	public OnlineA(int id) {
		super(id);

		addView(suchen);

		erweitert = new PlainButton("menu/multiuser/btn_plain.png", 2, this, resizeScale);
		addView(erweitert);

		zurueck = new PlainButton("menu/multiuser/btn_plain.png", 0, this, resizeScale);
		addView(zurueck);

		player = new AvatarSelecter(0, 0, null, false, true);
		addView(player);
		player.setActionReceiver(this, 10);

		activeGames = new PlainButton("menu/multiuser/btn_plain_lg.png", 3, this, resizeScale);
		activeGames.setVisibleState(false);
		addView(activeGames);

		edit = new ImageButton("menu/multiuser/btn_edit.png", 4, this, Submenu.resizeScale);
		addView(edit);

		noGames = new TextView("", "AlegreyaSans-Regular", 14, getWidth());
		noGames.setVisibleState(false);
		addView(noGames);

		layout();
	}

	@Override
	public void languageChanged() {
		suchen.setText(MenuMaster.getText("BtnSuchen"));
		erweitert.setText(MenuMaster.getText("BtnErweitert"));
		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		activeGames.setText(MenuMaster.getText("BtnActiveGames")+" (-)");
		super.languageChanged();
	}

	public void action(int action) {
		String gameName = Factory.getAsyncGameName();
		// Only the low ten bits count, and the search filter embeds the current async game name.
		action &= 1023;
		if(action==0){
			MenuMaster.back();
		}else if(action==1){
			((OnlineD)OnlineWrapper.getOnlinePage().menus[3]).setShowElement(null);
			MenuMaster.bswWeb.getSearches(0, 12, "g:"+gameName+"u:meu:myu:other");
			OnlineWrapper.getOnlinePage().setSubmenu(3);
		}else if(action==2){
			OnlineWrapper.getOnlinePage().setSubmenu(2);
		}else if(action==3){
			MenuMaster.bswWeb.getActiveGames(0, 12);
			OnlineWrapper.getOnlinePage().setSubmenu(1);
		}else if (action==4){
			OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_LOGIN_ONLINE);
		}
	}

	public void layout() {
		super.layout();
		// Nothing is placed while MenuMaster.backGrounds is null.
		if (MenuMaster.backGrounds == null)
			return;

		Dimension d=MenuMaster.getScreenSize();
		JvPoint p = getPos();
		// right is the distance from this view's left edge to the screen's right edge, in unscaled
		// view units; every element is centred at right/2.
		int right=(int)((d.width-(p.x-getWidth()/2*getScaleX()))/getScaleX());

		suchen.setCenter(right/2, (int) (getHeight() * 0.73));
		erweitert.setCenter(right/2, (int) (getHeight() * 0.845));
		erweitert.setScale(0.7);
		zurueck.setCenter(right/2, (int) (getHeight() * 0.94));
		zurueck.setScale(0.7);

		// The scaled avatar width becomes 30% of the view height, e.g. view height 600 and avatar
		// width 150 give scale 1.2 and centre y 126.
		double s=getHeight()*0.3/player.getWidth();
		player.setScale(s);
		player.setCenter(right/2, (int)(player.getWidth()*s*0.7));

		edit.setCenter(right/2, (int)(getHeight()*0.47));

		activeGames.setCenter(right/2, (int)(getHeight()*0.6));

		noGames.setFullWidth(right, 0.85);
		noGames.setFontSize((int)(getHeight()*0.04));
		noGames.setAlign(1);
		noGames.setColor(0xFFFFFF);
		noGames.setCenter(right/2, (int)(getHeight()*0.6));
	}

	/**
	 * Refreshes the avatar with mute held on. When logged in, it refetches active games, and it
	 * refetches searches unless the previous page was 3.
	 */
	public void start(int prevPage) {
		super.start(prevPage);
		player.mute=true;
		player.setUser(OnlineWrapper.getActiveUser());
		if(MenuMaster.bswWeb.isLoggedIn()) {
			MenuMaster.bswWeb.getActiveGames(0, 12);
			if(prevPage!=3){
				MenuMaster.bswWeb.getSearches(0, 12, "g:"+Factory.getAsyncGameName()+"u:meu:myu:other");
			}
		}
		player.mute=false;
	}

	public void stop() {
		OnlineWrapper.setOnlineGameState(0, 2);
		MenuData.writeConfig();
		super.stop();
	}
	
	/**
	 * Places the view right of the players view after a gap of two fiftieths of the screen height
	 * and centres it vertically, e.g. height 1000, a players view 300 wide at scale 1 and an own
	 * scaled width of 400 give x 540.
	 */
	public JvPoint getPos(){
		Dimension d=MenuMaster.getScreenSize();
		OnlinePage op=OnlineWrapper.getOnlinePage();
		PlayersView pv=op.players;
		double off=(double)d.height/50.0;
		int x=(int)(2*off+pv.getWidth()*pv.getScaleX()+getWidth()*getScaleX()/2.0);
		return new JvPoint(x, d.height/2);
	}
	
	/**
	 * Drops the cached avatar only when nick matches the shown user's online name and an avatar
	 * exists, then lays the selector out again.
	 */
	public void newPlayerImage(String nick){
		if(player.user!=null && nick.equals(player.user.onlineName) && player.avatar!=null){
			Nativ.d("Delete Avatar...");
			player.avatar.destroy();
			player.avatar=null;
			player.layout();
		}
	}
}
