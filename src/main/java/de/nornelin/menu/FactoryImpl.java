/*
 * Supplies the concrete objects and settings that the menu framework asks for through IFactory:
 * views, the page list, dialogs, data models, the server, board, informer and player threads. Most
 * getters return fixed values or BswParams constants, and several return null or 0. Only a few
 * hold logic: createBackgrounds builds the pages in page-index order, and createPlayer maps a
 * player type and bot level to a thread. The shared AXIOMConfig instance is the one piece of state
 * that more than one method reads.
 */
package de.nornelin.menu;

import de.brettspielwelt.genericbase.BswParams;
import de.nornelin.game.AXIOBoard;
import de.nornelin.game.AXIOPadInformer;
import de.nornelin.game.AxioHexaInformer;
import de.nornelin.game.BaseBoard;
import de.nornelin.game.RemotePlayer;
import de.nornelin.game.ki.AxioKi;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.multiuser.LocalPage;
import de.nornelin.menu.multiuser.OnlinePage;
import de.nornelin.nativ.ISplashScreen;
import de.nornelin.server.AXIOBSWWeb;
import de.nornelin.server.AXIOServer;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;

public class FactoryImpl implements IFactory
  {
    /**
     * Format versions reported for stored user, config, achievement and record files. Only the
     * config format is at 1; the others are at 0.
     */
    public static final int ACHIEVEMENT_FILE_VERSION = 0;
    public static final int CONFIG_FILE_VERSION = 1;
    public static final int RECORD_FILE_VERSION = 0;
    public static final int USER_FILE_VERSION = 0;
    /**
     * Unlike the constants above, this static is mutable, so getAsyncConnectType reports whatever
     * value it holds at the time of the call.
     */
    public static int ASYNC_CONNECT_TYPE = 0;
    /**
     * There is one config object per factory: getMConfig hands out this same instance and
     * getMusicState reads its "music" flag, so a change made through either is seen by the other.
     */
    private AXIOMConfig config = new AXIOMConfig();

    @Override
    public JavaView createBaseJavaView(Rectangle rect) {
      return new BaseJavaView(rect);
    }

    @Override
    public String[] getSupportedLanguages() {
      return new String[] { "de", "en" };
    }

    @Override
    public int getUserFileVersion() {
      return USER_FILE_VERSION;
    }

    @Override
    public int getConfigFileVersion() {
      return CONFIG_FILE_VERSION;
    }

    @Override
    public int getAchievementFileFersion() {
      return ACHIEVEMENT_FILE_VERSION;
    }

    @Override
    public int getRecordFileVersion() {
      return RECORD_FILE_VERSION;
    }

    @Override
    public int getAsyncConnectType() {
      return ASYNC_CONNECT_TYPE;
    }

    @Override
    public BackgroundView[] createBackgrounds() {
    	new MenuHandler();
      return new BackgroundView[] { new StartPage("Start", 0), new GamePage( "Game", 1), new OnlinePage( "Online", 2),
          new LocalPage("Local", 3), new AchievementsPage("Achievements", 4),
          MenuHandler.pages.get("Options").createPage(5),
          MenuHandler.pages.get("Rules").createPage(6),
          MenuHandler.pages.get("Copyright").createPage(7)
      };
    }

    @Override
    public IDialog createModalDialog(int id) {
      return new DialogView(id);
    }

    @Override
    public boolean getMusicState() {
      // Music stays off unless the config holds a true "music" entry.
      return config.optBoolean("music", false);
    }

    @Override
    public String getAsyncGameName() {
      return "AXIOhexa";
    }

    @Override
    public String getBoardName() {
      return null;
    }

    @Override
    public String getChannelName() {
      return null;
    }

    @Override
    public Server createServer() {
      // Each call returns a new, empty anonymous subclass of AXIOServer, so the server behaves
      // exactly like AXIOServer.
      return new AXIOServer( ) {
      };
    }

    @Override
    public MUser createMuser() {
      return new AXIOMUser();
    }

    @Override
    public MAchievement createMAchievement() {
      return new AXIOMAchievement();
    }

    @Override
    public MUserAchievementProgress createMUserAchievementProgress() {
      return null;
    }

    @Override
    public MUserRecord createMUserRecord() {
      return new MUserRecord();
    }

    @Override
    public MRecord createMRecord() {
      return new MRecord();
    }

    @Override
    public MConfig getMConfig() {
      return config;
    }

    @Override
    public MSpiel createMSpiel() {
      return new MSpiel();
    }

    @Override
    public BaseBoard createBoard(int modus) {
      // The mode argument is ignored: every board is built from the same Rectangle(10, 10).
      return new AXIOBoard(new Rectangle(10, 10));
    }

    @Override
    public SpielInformer createInformer(int modus) {
      // This method also ignores the mode and always returns a new AXIOPadInformer.
      return new AXIOPadInformer();
    }

    @Override
    public ServerThread createPlayer(int type, MUser user) {
      // Type 0 gives a plain ServerThread, 1 a bot, 2 a RemotePlayer and 4 an AxioKi with first
      // argument 0. Any other type, including 3, falls through the switch and returns null. Both
      // AxioKi branches cast MenuMaster.server.localGame to AxioHexaInformer, so that game must
      // already exist and be of that type.
      ServerThread st = null;
      switch (type) {
          case 0:
            st = new ServerThread(user);
            break;
          case 1:
            // bot level selects the KI strength
            AxioKi pl;
            // Bot values 0 to 6 select the first constructor arguments 3, 11, 12, 26, 27, 23 and
            // 28 in that order. Any other value, such as 7 or -1, gets 14.
            if (user.bot == 0)
              pl = new AxioKi(3, (AxioHexaInformer) MenuMaster.server.localGame, user);
            else
            if (user.bot == 1)
              pl = new AxioKi(11, (AxioHexaInformer) MenuMaster.server.localGame, user);
            else
            if (user.bot == 2)
              pl = new AxioKi(12, (AxioHexaInformer) MenuMaster.server.localGame, user);
            else
            if (user.bot == 3)
              pl = new AxioKi(26, (AxioHexaInformer) MenuMaster.server.localGame, user);
            else
            if (user.bot == 4)
              pl = new AxioKi(27, (AxioHexaInformer) MenuMaster.server.localGame, user);
            else if (user.bot == 5)
              pl = new AxioKi(23, (AxioHexaInformer) MenuMaster.server.localGame, user);
            else if (user.bot == 6)
              pl = new AxioKi(28, (AxioHexaInformer) MenuMaster.server.localGame, user);
            else
              pl = new AxioKi(14, (AxioHexaInformer) MenuMaster.server.localGame, user);
            
			pl.setMuser(user);
            pl.setPName(user.name);
            // The bot serves both as the returned thread and as its own st reference, and both are
            // set before it is handed back.
            pl.st = pl;               
			st = pl;
			
            break;
          case 2:
            st = new RemotePlayer( user, false);
            break;
          
          case 4:
            AxioKi tPl = new AxioKi(0, (AxioHexaInformer) MenuMaster.server.localGame, user);
			tPl.setMuser(user);
            tPl.setPName(user.name);
            tPl.st = tPl;                
			st = tPl;
			break;
          
      }
      // The requested type is stamped on every player created, which lets the caller tell the
      // kinds apart later. A null result is returned as is.
      if (st != null)
        st.type = type;
      return st;
    }

    @Override
    public ISplashScreen getSplashScreen() {
      return new SplashScreen();
    }

    @Override
    public IInAppBillingHandler createInAppBillingHandler() {
      return null;
    }

    @Override
    public String getAdMobBannerUnitId() {
      return null;
    }

    @Override
    public String getAdMobInterstitialUnitId() {
      return  null;
    }
    public String getRevMobAdMediaId() {
        return  null;
    }

    @Override
    public boolean adMobAtTop() {
      return false;
    }

    @Override
    public int getAdMobBorderWidth() {
      return 0;
    }

    @Override
    public AdvertisingHandler getAdvertisingHandler() {
      return new AdvertisingHandler();
    }

    @Override
    public String getServerInfoID() {
      return BswParams.PROJECT_GROUP;
    }

    @Override
    public double getResizeScale() {
      return 1;
    }

    @Override
    public String getLogTag() {
      return BswParams.PROJECT_NAME;
    }

    @Override
    public int getLogLevel() {
      return 3;
    }

    @Override
    public BSWWeb getBSWWeb() {
      return new AXIOBSWWeb(new ImageView("menu/ladekreis.png"));
    }

    @Override
    public String getPublicKey() {
      return BswParams.GOOGLE_PUBLIC_KEY;
    }

    @Override
    public String getGcmId() {
      return BswParams.GOOGLE_GCM_ID;
    }

    @Override
    public String getAdvertisingType() {
      return null;
    }

    @Override
    public boolean usesCrashLytics() {
        return true;
    }

}
