/*
 * Shows the online lobby: a players panel on the left plus four submenus, and it is fed by server
 * callbacks. start() builds the user's Async session from the stored credentials, logs in if
 * needed and opens submenu 0. loginDone() then requests games, searches and player info. The newX
 * callbacks fill shared lists and image caches and push them into submenus A to D. A running game
 * named in startGame is handed from newActiveGames to rundo through doStartGame, and rundo starts
 * it once page changes are no longer blocked.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.game.AXIOBoard;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.AXIOBasePage;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Async;
import de.nornelin.server.AsyncGame;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.RunningGameElement;
import de.nornelin.server.elements.SearchRequestElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePage extends AXIOBasePage {
    /**
     * Accumulated search requests across paged replies; a reply starting at index 0 replaces it,
     * later pages append to it.
     */
    private List<BSWElement> searchList=null;

    public PlayersView players;
    /**
     * Set by newActiveGames when the game awaited in startGame arrives; rundo consumes and clears
     * it.
     */
    public RunningGameElement doStartGame;
    /**
     * Game id to start as soon as newActiveGames delivers a running game with the same spielId;
     * cleared on match.
     */
    public String startGame;
    /**
     * Submenu to open once the last page of searches has arrived; -1 means none is pending.
     */
    public int subPageAfterSearch;

    /**
     * Caches keyed by online nickname; newPlayerInfo fills playerInfos and newPlayerImage fills
     * playerImages.
     */
    public Map<String,Image> playerImages=new HashMap<String,Image>();
    public Map<String,JSONObject> playerInfos=new HashMap<String,JSONObject>();
    public OnlinePage(String name, int page) {
        super(name,page,0);
        menus = new Submenu[]{
                new OnlineA(1),
                new OnlineB(2),
                new OnlineC(3),
                new OnlineD(4)
        };

        Dimension d=MenuMaster.getScreenSize();
        // Normalises to landscape so width is always the longer side before sizing the panel.
        if (d.height>d.width){
            int tmp=d.width;
            d.width=d.height;
            d.height=tmp;
        }
        // Margin of one fiftieth of the short side, e.g. 10 px for a height of 500.
        double off= d.height/50.0;


		// Panel width is 43% of the width minus two margins, e.g. (int)(1000*0.43-20)=410 on a
		// 1000x500 screen.
		players=new PlayersView(new Rectangle(0,0,(int)(d.width*0.43-2*off),(int)(d.height-2*off)));
        players.setZ(5);
        addView(players);
    }

    @Override
    public void layout() {
        super.layout();
        Dimension d=MenuMaster.getScreenSize();
        double off= d.height/50.0;

        // The x centre is half the panel width plus one margin, and it is negated to hide the
        // panel. With 1000x500: 410/2+10=215 places it at 10..420, while -215 puts it at
        // -420..-10, fully off screen.
        int id= OnlineWrapper.getActiveUserId();
        // players view is shown on the left only while a logged-in online user is active
        int n = (int)((int)(d.width*0.43-2*off)/2 + off) * ((id < 0 || MUser.user.size()<=id || MUser.user.get(id).async == null) ? -1 : 1);
        players.setCenter(n, d.height/2);
    }

    @Override
    public void rundo() {
        super.rundo();
        if (players!=null) players.rundo();
        // The start is deferred to the frame loop so it only happens while MenuMaster.blockSetPage
        // is 0.
        if (doStartGame!=null && MenuMaster.blockSetPage==0){
            RunningGameElement rge=doStartGame;
            // Cleared before starting so the game is launched exactly once even if later steps set
            // it again.
            doStartGame=null;

            MUser user=OnlineWrapper.getActiveUser();
            MenuMaster.server.setModus(5);

            // Falls back to seat 0 when the user's onlineName is not among rge.spieler.
            int iAmId=0;
            for (int j=0; j<rge.spieler.length; j++)
            if (rge.spieler[j].equals(user.onlineName)){
                iAmId=j;
                break;
            }
            OnlineWrapper.showGamePage();
            MenuMaster.server.startAsyncGame(new AsyncGame(rge.spielId, rge.spieler, iAmId, 0, "", "", ""), user);
        }
    }

    @Override
    public void setLanguage(String lang) {
        super.setLanguage(lang);
        players.languageChanged();

    }

    @Override
	public void start(int formerPage) {
		super.start(formerPage);
        MUser u=OnlineWrapper.getActiveUser();
        // An Async session is created only when both the online name and password are non-empty,
        // so a user without credentials stays without one and gets the login dialog below.
        if (u.async==null){
            if (!u.onlineName.isEmpty() && !u.onlinePwd.isEmpty()) {
                u.async = new Async(Factory.getAsyncGameName(), u.onlineName, u.onlinePwd);
            }
        }
        if (u.async!=null){
            if (!MenuMaster.bswWeb.isLoggedIn())
                MenuMaster.bswWeb.login(u);
            players.available();
        } else {
            OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_LOGIN_ONLINE);
        }

        // Any previous submenu is detached and stopped so setSubmenu(0) below starts fresh.
        if (currentMenu!=null) {
			currentMenu.removeView(null);
	        currentMenu.stop();
            currentMenu=null;
        }

		// -2 when arriving from page 4, otherwise -1.
		subPage=formerPage==4 ? -2 : -1;
        // Without a session nothing is laid out or opened; the login dialog is left as the only
        // interaction.
        if (u.async!=null){
            layout();
            setSubmenu(0);
        }
	}

    public void loginDone(){
        // Requests the first 12 active games and searches; the replies arrive through
        // newActiveGames and newSearches.
        MenuMaster.bswWeb.getActiveGames(0,12);
        MenuMaster.bswWeb.getSearches(0,12,"g:"+Factory.getAsyncGameName()+"u:meu:myu:other");
        MenuMaster.bswWeb.loadPlayerInfo(OnlineWrapper.getActiveUser().onlineName);
    }
    public void newPlayerInfo(String nick, JSONObject jo){
        playerInfos.put(nick,jo);
        // The picture is requested only while logged in; the JSON is cached either way.
        if (MenuMaster.bswWeb.isLoggedIn())
            MenuMaster.bswWeb.loadUserPic(jo);
    }
    public void newPlayerImage(String nick, Image img){
        // After caching, every view that shows avatars is told to refresh that nickname, including
        // the board of the local game.
        playerImages.put(nick,img);
        ((OnlineA)menus[0]).newPlayerImage(nick);
        ((OnlineC)menus[2]).newPlayerImage(nick);
        ((OnlineD)menus[3]).newPlayerImage(nick);
        ((AXIOBoard)MenuMaster.server.localBoard).newPlayerImage(nick);
    }
    public void newAsyncGameSearch(String filter,String id){
        Nativ.d("New GameSearch: filter='"+filter+"' id='"+id+"'");
    }
    public void newSearches(int afrom, int acount, JSONArray als){
        Nativ.d("New Searches: from="+afrom+" count="+acount+" list="+als);
        // A reply starting at 0 begins a new list; later pages rely on the list built by an
        // earlier reply.
        if (afrom==0) searchList=new ArrayList<>();
        for (int i=0;i<als.length();i++){
            try {
                JSONObject elem=als.getJSONObject(i);
                BSWElement belem=BSWElement.create(elem);
                // Only search requests are kept, deduplicated by searchId, so an entry repeated
                // across pages appears once. Malformed entries are skipped silently.
                if (belem!=null && belem.is(BSWElement.Type.SEARCH_REQUEST)) {
                    boolean found=false;
                    for (int j=0;j<searchList.size();j++)
                        if (((SearchRequestElement)searchList.get(j)).searchId.equals(((SearchRequestElement)belem).searchId)){
                            found=true;
                            break;
                        }
                    if (!found)
                        searchList.add(belem);
                }
            } catch (JSONException e) {
            }
        }
        // A reply shorter than requested is taken as the last page. E.g. from=12, count=12 with 5
        // entries publishes the list with count 24, then opens any pending submenu once.
        if (als.length()!=acount){
            ((OnlineD)menus[3]).setElementList(searchList,0,afrom+acount);
            if (subPageAfterSearch>-1){
                setSubmenu(subPageAfterSearch);
                subPageAfterSearch=-1;
            }
        }
    }
    public void newActiveGames(int afrom, int acount, JSONArray als){
        Nativ.d("New ActiveGames: from="+afrom+" count="+acount+" list="+als);
        List<BSWElement> l=new ArrayList<BSWElement>();
        for (int i=0;i<als.length();i++){
            try {
                JSONObject elem=als.getJSONObject(i);
                // Entries without a name are kept; named ones must match this game's async name.
                if (!elem.has("name") || elem.get("name").equals(Factory.getAsyncGameName())) {
                    BSWElement belem=BSWElement.create(elem);
                    if (belem!=null) {
                        l.add(belem);
                        if (startGame!=null && belem.type==BSWElement.Type.RUNNING_GAME){
                            final RunningGameElement rge=(RunningGameElement)belem;
                            // On a match the method returns at once, so the list is not published
                            // and the counts are not updated for this reply.
                            if (startGame.equals(rge.spielId)){
                                startGame=null;
                                doStartGame=rge;
                                return;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        int cnt;

        ((OnlineB)menus[1]).setElementList(l,afrom,acount);

        // The label count comes from OnlineB's runningGames after setElementList, not from l, so
        // it reflects whatever OnlineB keeps.
        cnt=((OnlineB)menus[1]).runningGames.size();
        if (cnt==0){
            ((OnlineA)menus[0]).activeGames.setVisibleState(false);
            ((OnlineA)menus[0]).noGames.setVisibleState(true);
            ((OnlineA)menus[0]).noGames.setText(MenuMaster.getText("NoActiveGames"));
            ((OnlineA)menus[0]).layout();
        } else {
            ((OnlineA)menus[0]).activeGames.setVisibleState(true);
            ((OnlineA)menus[0]).noGames.setVisibleState(false);
            ((OnlineA)menus[0]).activeGames.setText(MenuMaster.getText("BtnActiveGames")+" ("+(cnt==0 ? "-" : cnt)+")");
        }
    }
    public void searchDeleted(String id){
        ((OnlineD)menus[3]).delSearch(id);
    }
    @Override
    public NativAnimation showPage(int from){
        JvPoint c=players.getCenter();
        // Moves the panel a full width to the left so it starts off screen and slides in through
        // setSubmenu.
        players.setCenter(-players.getWidth(),c.y);
        return super.showPage(from);
    }
    @Override
    public NativAnimation hidePage(int to){
        // Slides the panel out before the page transition, which is then fixed at 14 frames.
        setSubmenu(-1);
        final NativAnimation anim=super.hidePage(to);
        anim.setDuration(14);
        return anim;
    }
    @Override
    public void setSubmenu(int submenu){
        int id= OnlineWrapper.getActiveUserId();
		super.setSubmenu(submenu);
		Dimension d=MenuMaster.getScreenSize();

        JvPoint c=new JvPoint();
        switch (submenu){
            case -1:
            case 1:
                // For -1 and 1 the centre is -width/2, so the panel's right edge sits exactly at
                // x=0, just out of view.
                c.setLocation(-players.getWidth()/2,d.height/2);
                break;
            default:{
				double off= d.height/50.0;
				// Same position rule as layout(), except that only the id and the session are
				// checked here, not the bounds of MUser.user.
				int n= (int)((int)(d.width*0.43-2*off)/2+ off)*((id<0 || OnlineWrapper.getActiveUser().async==null) ? -1 : 1);
                c.setLocation(n, d.height/2);
            }
        }

        // An animation is queued only when the target differs, so repeated calls do not stack
        // animations.
        if (!c.equals(players.getCenter())){
            NativAnimation anim=new NativAnimation(players);
            anim.setCenter(c);
            anim.setDuration(14);
            // Leaving (-1) starts immediately with curve 1; any other submenu waits 12 frames and
            // uses curve 2.
            anim.setCurve(submenu==-1 ? 1 : 2);
            anim.setDelay(submenu==-1 ? 0 : 12);
            players.addAnimation(anim);
        }
	}
}
