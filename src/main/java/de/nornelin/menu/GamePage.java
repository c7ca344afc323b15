/*
 * Game screen that hosts a single AXIOBoard together with a cancel button that goes back. It
 * handles the board lifecycle (replacing the board, replaying a saved history on start, resetting
 * the local game on stop) and persists the board history across state save and restore. It also
 * keeps the screen awake for a three-minute window that userAction can extend. As a notification
 * listener, it turns push notifications for one spielId into modal dialogs according to the
 * current page and server mode. Slide animations move it in from the right and back out again.
 */
package de.nornelin.menu;

import de.nornelin.game.AXIOBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.multiuser.OnlineD;
import de.nornelin.menu.multiuser.OnlinePage;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Pkg;
import de.nornelin.server.Vect;

import java.io.Serializable;
import java.util.Hashtable;

public class GamePage extends BackgroundView implements IGamePage, INotificationListener
  {
    public AXIOBoard board;
    /**
     * The keep-awake window is 180000 ms, which is three minutes.
     */
    public static final long KEEP_AWAKE = 180000L;
    /**
     * Deadline in epoch milliseconds, where 0 means none is pending. The field is static, so every
     * GamePage instance shares it.
     */
    public static long removeAwakeAt;
    ThreePatchButton cancelBtn;
    /**
     * Holds the move history that restoreState saved, which the next start() replays and then
     * clears.
     */
    Vect restore;


    public GamePage(String name, int page) {
      super(name, page);
      cancelBtn = new ThreePatchButton("menu/button",MenuMaster.getText("BtnCancel"), -1, 0, new ActionReceiver() {
        @Override
        public void action(int action) {
          MenuMaster.back();
        }
      });
      addView(cancelBtn);
    }

    @Override
    public void layout() {
      super.layout();
      cancelBtn.scaleToWidth(getWidth()/5);
      cancelBtn.setCenter(getWidth()/2,getHeight()/4*3);
    }

    @Override
    public void setLanguage(String lang) {
      cancelBtn.setText( MenuMaster.getText("BtnCancel"));
      super.setLanguage(lang);
    }

    @Override
    public void addView(JavaView v) {
      // Views are routed by identity. The modal dialog goes inside the board, and the cancel
      // button is added normally. Any other view is taken to be the new board and must be an
      // AXIOBoard, or the cast throws. If a live board is already present, it is detached when it
      // is the same view or destroyed when it is a different one, before the new board is stored
      // and laid out.
      if (v == MenuMaster.modalDialog) {
        if (board != null)
          board.addView(v);
      } else  if (v==cancelBtn) {
        super.addView(v);
      }else {
        if (board != null && !board.isDestroyed()) {
          if (v == board) {
            board.removeView(null);
          } else {
            board.destroy();
          }
        }
        board = (AXIOBoard) v;
        super.addView(v);
        layout();
      }
    }

    @Override
    public void start(int formerPage) {
      super.start(formerPage);
      // The board must already have been added through addView, because start dereferences it
      // without a null check.
      board.initBoard();
      // A restored history is replayed once and then dropped. In mode 0 the local game is
      // additionally told to send its complete state.
      if (restore != null) {
        board.last700 = restore;
        board.reload();
        restore = null;
        if (MenuMaster.server.modus == 0)
          MenuMaster.server.localGame.sendComplete();
      }
      removeAwakeAt = System.currentTimeMillis() + KEEP_AWAKE;
      Nativ.setScreenStayAwake(true);
    }

    @Override
    public void restoreState(Object[] stored) {
      // This accepts only the two-element shape that storeState writes: the history bytes followed
      // by their Integer count.
      if (stored != null && stored.length == 2) {
        restore = new Vect();
        restore.b = (byte[]) stored[0];
        restore.bc = (Integer) stored[1];
        restore.toVector();
      }
      super.restoreState(stored);
    }

    @Override
    public Serializable[] storeState() {
      // The history is stored only while the game page is showing and a history exists; otherwise
      // the superclass decides what is stored.
      if (MenuMaster.curPage == OnlineWrapper.getGamePageIndex() && board.last700 != null) {
        return new Serializable[] { board.last700.b,  Nativ.castSerializable(new Integer(board.last700.bc)) };
      } else {
        return super.storeState();
      }
    }

    @Override
    public void rundo() {
      super.rundo();
      if (removeAwakeAt > 0 && removeAwakeAt < System.currentTimeMillis()) {
      }
    }

    public static void userAction() {
      // A user action extends the deadline by another three minutes when the game page is current,
      // and clears it otherwise.
      removeAwakeAt = MenuMaster.curPage == OnlineWrapper.getGamePageIndex() ? System.currentTimeMillis() + KEEP_AWAKE : 0;
    }

    @Override
    public void stop() {
      // Modes 0 and 1 reset the local game when the page is left. Other modes leave the game as it
      // is.
      if (MenuMaster.server.modus == 0 || MenuMaster.server.modus == 1)
        MenuMaster.server.localGame.reset();
      Nativ.setScreenStayAwake(false);
      removeAwakeAt = 0;
      super.stop();
    }

    @Override
    public boolean isGamePage() {
      return true;
    }

    @Override
    public NativAnimation showPage(int oldPage) {
      Dimension d = MenuMaster.getScreenSize();
      // The final center is the screen middle pushed down by the top banner height, so showPage
      // starts one screen width to the right of it and slides in after a delay of 8.
      JvPoint c = new JvPoint(d.width / 2, d.height / 2+AdMobHandler.getSmartBannerTopHeight());
      setCenter(c.x + d.width, c.y);
      setZ(1);
      setVisibleState(true);
      NativAnimation anim = new NativAnimation(this);
      anim.setRotateScale(scale, scale, 0);
      anim.setCenter(c);
      anim.setDuration(8);
      anim.setDelay(8);
      return anim;
    }

    @Override
    public NativAnimation hidePage(int nextPage) {
      Dimension d = MenuMaster.getScreenSize();
      // The page slides out one screen width to the right. Dropping to z 0 lets the incoming page
      // draw above it.
      JvPoint c = new JvPoint(d.width / 2 + d.width, d.height / 2+AdMobHandler.getSmartBannerTopHeight());
      setZ(0);
      NativAnimation anim = new NativAnimation(this);
      anim.setCenter(c);
      anim.setDuration(8);
      return anim;
    }

    @Override
    public boolean onNewNotification(Hashtable<String, String> notification, int execMode) {
      Nativ.i("New Notification: execMode:"+execMode+" notification:"+notification);
      String gameId = notification.get("gameId");
      String spielId= notification.get("spielId");
      String message= notification.get("message");
      int type = -1;
      // A missing or non-numeric "type" leaves type at -1, so the notification falls through to
      // the gameId checks.
      try { type = Integer.parseInt(notification.get("type")); } catch (NumberFormatException ex) {}
      boolean ok = false;
      // Only notifications whose spielId is exactly "137" are handled, and the method returns true
      // only in that case.
      if (spielId != null && spielId.equals("137")) {
        ok = true;
        if (type == NOTIFICATION_YOU_ARE_SEARCHED) {
          String searchId = notification.get("searchId");
          String searched = notification.get("searched");
          String searcher = notification.get("searcher");
          if (searched == null) searched = ":(";
          if (searcher == null) searcher = ":(";
          MUser user = MUser.user.get(OnlineWrapper.getActiveUserId());
          if (user.async == null)
            MenuMaster.bswWeb.login(user);         
          // A searched name of at most two characters, which includes the ":(" placeholder, or one
          // that equals the active user's online name counts as a search for this user. In that
          // case the searchId is kept on the online page's fourth menu and dialog 6 names the
          // searcher. Otherwise dialog 15 names both sides.
          if (searched.length() <= 2||searched.equals(user.onlineName) ) {
            ((OnlineD)((OnlinePage)MenuMaster.backGrounds[2]).menus[3]).showID=searchId;
            MenuMaster.addModalDialog(6);
            DialogView dia = (DialogView) MenuMaster.modalDialog;
            if (dia != null)
              dia.setText(Pkg.GAMES.f(dia.getText(),searcher).toString());
          } else {
            MenuMaster.addModalDialog(15);
            DialogView dia = (DialogView) MenuMaster.modalDialog;
            if (dia != null)
              dia.setText(Pkg.GAMES.f(dia.getText(), searcher,searched).toString());
            
          }
        } else if (type == NOTIFICATION_YOUR_TURN) {
          // In mode 5 on page 2, no dialog appears for the game already open; a different game
          // gets dialog 11. Every other situation gets dialog 12. The gameId is attached to
          // whichever dialog is shown.
          if (MenuMaster.curPage == 2) {
            if (MenuMaster.server.modus == 5) {
              if (!MenuMaster.server.asyncGame.gameId.equals(gameId))
                MenuMaster.addModalDialog(11);
            } else {
              MenuMaster.addModalDialog(12);
            }
          } else {
            MenuMaster.addModalDialog(12);
          }
          if (MenuMaster.modalDialog != null)
            ((DialogView) MenuMaster.modalDialog).gameId = gameId;
        } else if (gameId != null) {
          // Dialog 11 with the message is skipped only when the async game with this id is already
          // on screen.
          if (MenuMaster.curPage != 2 || MenuMaster.server.modus != 5 || !MenuMaster.server.asyncGame.gameId.equals(gameId)) {
            MenuMaster.addModalDialog(11);
            DialogView dia = (DialogView) MenuMaster.modalDialog;
            dia.setText(message);
            dia.gameId = gameId;
          }
        } else {
          // When there is no gameId, dialog 7 appends the message to its own text, separated by
          // "|".
          MenuMaster.addModalDialog(7);
          DialogView dia = (DialogView) MenuMaster.modalDialog;
          dia.setText(dia.getText() + "|" + message);

        }
      }
      return ok;
    }

    @Override
    public void onNewNotificationId(String newNotificationId) {
      Nativ.i("New NotificationId: " + newNotificationId);
    }

	@Override
  public void draw(Object gr) {
    // The page paints a black background with a centered "loading..." line, and the children drawn
    // by super cover it once the board is present.
    Nativ.setColor(gr,0x000000);
    Nativ.fillRect(gr,0, 0,getWidth(),getHeight());
    Nativ.setColor(gr,0xffffff);
    Nativ.drawString(gr,"AlegreyaSans-ExtraBold", getHeight()/8, "loading...", 0, getHeight() / 2 - getHeight() / 16, getWidth(), getHeight() / 8, 1);
    super.draw(gr);
  }

    static public final int NOTIFICATION_YOU_ARE_SEARCHED = 1000;
    static public final int NOTIFICATION_YOUR_TURN = 1002;
  }
