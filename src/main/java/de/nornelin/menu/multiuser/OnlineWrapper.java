/*
 * Static helpers shared by the multiuser menus: dialog ids, font, sound and colour constants,
 * fixed page indices, lookups for the active user, and small persisted settings. The active user
 * is found through the "activeId" entry of MConfig and indexed into MUser.user. The per-slot
 * settings are int arrays stored in MConfig under one key each: setters grow the array with zeros
 * up to the slot and then write it, and getters fall back to defaults when the key or slot is
 * missing. sortRunningGames orders the lobby's running games around the active user's turn.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.Image;
import de.nornelin.menu.AXIOMUser;
import de.nornelin.menu.Factory;
import de.nornelin.menu.GamePage;
import de.nornelin.menu.MConfig;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.RunningGameElement;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OnlineWrapper {
    public static final int DIALOG_CONNECTION_ERROR=9;
    public static final int DIALOG_INVITETION_SENT=10;
    public static final int DIALOG_LOGIN_ONLINE=5;
    public static final int DIALOG_INVITED=6;
    public static final int DIALOG_MESSAGE=7;
    public static final int DIALOG_ERROR=3;
    public static final int DIALOG_LOGIN_LOCAL=2;
    public static final int DIALOG_UNKNOWN=4;

    public static final String FONT_TEXT="LithosPro-Black";
    public static final String FONT_TEXT_BOLD="LithosPro-Black";
    public static final String FONT_BUTTON="LithosPro-Black";
    public static final String SOUND_BUTTON="sound/button.mp3";
    public static final String[] extNames = {"de.queengames.metro.karten" };
    public static final String[] optNames = {"karten"};

    public static final int MIN_PLAYER=2;
    public static final int MAX_PLAYER=4;
    public static final int COLOR_BUTTON=16777215;
    /**
     * Returns -1 when no "activeId" is stored; callers treat negative ids as having no active
     * user.
     */
    public static int getActiveUserId(){
        return Factory.getMConfig().optInt("activeId",-1);
    }

    public static int getOnlinePageIndex(){return 2;}
    public static int getLocalPageIndex(){return 3;}
    public static int getGamePageIndex(){return 1;}
    /**
     * Uses the literal 1, which must stay equal to getGamePageIndex().
     */
    public static void showGamePage() { MenuMaster.setPage(1); }

    public static int getUserKILevel(MUser u){
        return ((AXIOMUser)u).getKiLevel();
    }

    public static OnlinePage getOnlinePage(){
        // The cast requires MenuMaster.backGrounds at index 2 to hold an OnlinePage; anything else
        // throws ClassCastException.
        return (OnlinePage) MenuMaster.backGrounds[getOnlinePageIndex()];
    }
    public static LocalPage getLocalPage(){
        return (LocalPage) MenuMaster.backGrounds[getLocalPageIndex()];
    }

    public static void addModalDialog(int id){
        // Negative ids are ignored, so callers may pass -1 for no dialog.
        if (id>-1)
            MenuMaster.addModalDialog(id);
    }
    public static String getUserAvatarImage(MUser u){
        return ((AXIOMUser)u).getAvatarImage();
    }
    public static AXIOMUser getActiveUser(){
        // Returns null when activeId is -1 or not below the number of users; it reads the config
        // again for each check.
        return getActiveUserId()>-1 && getActiveUserId()<MUser.user.size() ? (AXIOMUser) MUser.user.get(getActiveUserId()) : null;
    }
    public static void newPlayerImage(String nick, Image img){

    }
    public static void showExtensionHelp(int index){
    }
    public static void showExtensionBuy(int index, String name, String price){

    }
    public static void setModuleSelections(int pos, int val){
        try {
            MConfig c=Factory.getMConfig();
            // Creates the array on first use; the loop then pads with zeros up to pos. E.g. [3]
            // with pos 3 becomes [3,0,0,0] and then [3,0,0,val].
            if (!c.has("moduleSelections")) c.put("moduleSelections",new JSONArray());
            JSONArray ar=c.optJSONArray("moduleSelections");
            while (ar.length()-1<pos)
                ar.put(0);
            ar.put(pos,val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static int getModuleSelections(int pos){
        MConfig c=Factory.getMConfig();
        // Returns 0 both when the key is absent and when pos is past the end.
        return c.has("moduleSelections") ? c.optJSONArray("moduleSelections").optInt(pos,0) : 0;
    }
    public static void setOnlineGameState(int gameId, int state) {
        try {
            MConfig c=Factory.getMConfig();
            if (!c.has("onlineGameState")) c.put("onlineGameState",new JSONArray());
            JSONArray ar=c.optJSONArray("onlineGameState");
            while (ar.length()-1<gameId)
                ar.put(0);
            ar.put(gameId,state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static int getOnlineGameState(int gameId) {
        MConfig c=Factory.getMConfig();
        return c.has("onlineGameState") ? c.optJSONArray("onlineGameState").optInt(gameId,0) : 0;
    }
    public static void setLocalGameState(int pos, int val){
        try {
            MConfig c=Factory.getMConfig();
            if (!c.has("localGameState")) c.put("localGameState",new JSONArray());
            JSONArray ar=c.optJSONArray("localGameState");
            while (ar.length()-1<pos)
                ar.put(0);
            ar.put(pos,val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static int getLocalGameState(int pos){
        MConfig c=Factory.getMConfig();
        return c.has("localGameState") ? c.optJSONArray("localGameState").optInt(pos,0) : 0;
    }
    public static void setLocalGameUser(int id, int data){
        try {
            MConfig c=Factory.getMConfig();
            if (!c.has("localGameUser")) c.put("localGameUser",new JSONArray());
            JSONArray ar=c.optJSONArray("localGameUser");
            while (ar.length()-1<id)
                ar.put(0);
            ar.put(id,data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static int getLocalGameUser(int id){
        int ret=-1;
        try {
            MConfig c=Factory.getMConfig();
            // Returns 0 when the key is absent but -1 when the key exists and id is past the end
            // of the array.
            ret= !c.has("localGameUser") ? 0 : c.optJSONArray("localGameUser").optInt(id,-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    public static void setOnlineGameModuleSelection(int pos, int val){
        try {
            MConfig c=Factory.getMConfig();
            if (!c.has("onlineGameModuleSelection")) c.put("onlineGameModuleSelection",new JSONArray());
            JSONArray ar=c.optJSONArray("onlineGameModuleSelection");
            while (ar.length()-1<pos)
                ar.put(0);
            ar.put(pos,val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static int getOnlineGameModuleSelection(int pos){
        int ret=0;
        try {
            MConfig c=Factory.getMConfig();
            // Returns 1 when the key is absent but 0 for a missing slot, so a fresh config reads
            // every module as 1.
            ret= !c.has("onlineGameModuleSelection") ? 1 : c.optJSONArray("onlineGameModuleSelection").optInt(pos,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    public static void setLocalGameModuleSelection(int pos, int val){
        try {
            MConfig c=Factory.getMConfig();
            if (!c.has("localGameModuleSelection")) c.put("localGameModuleSelection",new JSONArray());
            JSONArray ar=c.optJSONArray("localGameModuleSelection");
            while (ar.length()-1<pos)
                ar.put(0);
            ar.put(pos,val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static int getLocalGameModuleSelection(int pos){
        int ret=0;
        try {
            MConfig c=Factory.getMConfig();
            ret= !c.has("localGameModuleSelection") ? 1 : c.optJSONArray("localGameModuleSelection").optInt(pos,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    public static void setOnlineGameAnzMinSpieler(int anz){
        try {
            MConfig c=Factory.getMConfig();
            c.put("onlineGameAnzMinSpieler",anz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static int getOnlineGameAnzMinSpieler(){
        MConfig c=Factory.getMConfig();
        // Defaults are 2 and 4, the same as MIN_PLAYER and MAX_PLAYER.
        return c.optInt("onlineGameAnzMinSpieler",2);
    }
    public static void setOnlineGameAnzMaxSpieler(int anz){
        try {
            MConfig c=Factory.getMConfig();
            c.put("onlineGameAnzMaxSpieler",anz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static int getOnlineGameAnzMaxSpieler(){
        MConfig c=Factory.getMConfig();
        return c.optInt("onlineGameAnzMaxSpieler",4);
    }
    public static void sortRunningGames(List<BSWElement> runningGames){
        // The whole sort is skipped when the active user has no online name, leaving the list
        // order unchanged.
        String myName=OnlineWrapper.getActiveUser().onlineName;
        if (myName!=null && !myName.isEmpty()){
            // Games where I am the next move are placed at the top - secondary sort is by last move time
            Collections.sort(runningGames, new Comparator<BSWElement>() {
                @Override
                public int compare(BSWElement o1, BSWElement o2) {
                    int res=0;
                    long l1,l2;
                    // Any pair that is not two running games compares as 0. A game counts as mine
                    // when its current seat holds myName; mine sort before the others.
                    if (o1.is(BSWElement.Type.RUNNING_GAME) && o2.is(BSWElement.Type.RUNNING_GAME)){
                        RunningGameElement r1 = (RunningGameElement) o1;
                        RunningGameElement r2 = (RunningGameElement) o2;
                        if (r1.currentPlayer>-1 && myName.equals(r1.spieler[r1.currentPlayer]))
                            res=-1;
                        if (r2.currentPlayer>-1 && myName.equals(r2.spieler[r2.currentPlayer])) {
                            if (res==-1){
                                // Both games are waiting on me, so the older timestamp comes
                                // first: last moves at 100 and 200 put the 100 game first. The
                                // timestamp is lastMove if positive, else createDate, else 0.
                                l1 = r1.lastMove!=null && r1.lastMove.getTime()>0 ? r1.lastMove.getTime() : (r1.createDate!=null ? r1.createDate.getTime() : 0);
                                l2 = r2.lastMove!=null && r2.lastMove.getTime()>0 ? r2.lastMove.getTime() : (r2.createDate!=null ? r2.createDate.getTime() : 0);
                                res = Long.compare(l1,l2);
                            } else res=1;
                        } else {
                            if (res==0) {
                                l1=r1.lastMove!=null && r1.lastMove.getTime()>0 ? r1.lastMove.getTime() : (r1.createDate!=null ? r1.createDate.getTime() : 0);
                                l2=r2.lastMove!=null && r2.lastMove.getTime()>0 ? r2.lastMove.getTime() : (r2.createDate!=null ? r2.createDate.getTime() : 0);
                                // Neither game waits on me, so the comparison is reversed and the
                                // most recent activity comes first.
                                res=Long.compare(l2,l1);
                            }
                        }
                    }
                    return res;
                }
            });
        }
    }
    /**
     * Resets the board on the game page and leaves only page 0 on the page stack.
     */
    public void onStartAsyncGame(RunningGameElement rge){
        GamePage page= (GamePage) MenuMaster.backGrounds[getGamePageIndex()];
        page.board.initBoard();
        MenuMaster.pageStack.removeAllElements();
        MenuMaster.pageStack.addElement(0);
    }
}
