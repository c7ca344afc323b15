/*
 * Declares the hooks the menu framework takes from a game: views, pages and dialogs, the data
 * objects for users, achievements, records, config and game set-ups, the server side, file
 * versions, languages, logging and advertising settings. Factory has one same-named static method
 * forwarding to each of them.
 */
package de.nornelin.menu;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.ISplashScreen;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;

/**
 * What a game supplies to the menu framework. The start registers one implementation with
 * Factory.setFactory.
 */
public interface IFactory
{
	JavaView createBaseJavaView(Rectangle r);
	String[] getSupportedLanguages();
	int getUserFileVersion();
	int getConfigFileVersion();
	int getAchievementFileFersion();
	int getRecordFileVersion();
	int getAsyncConnectType();
	/**
	 * MenuMaster.init adds every returned page, adds the local board to those whose isGamePage is
	 * true and then shows index 0, so the array must not be empty.
	 */
	BackgroundView[] createBackgrounds();
	/**
	 * The result must also be a JavaView, since MenuMaster casts it to one.
	 */
	IDialog createModalDialog(int id);
	boolean getMusicState();
	String getAsyncGameName();
	String getBoardName();
	String getChannelName();
	Server createServer();
	MUser createMuser();
	MAchievement createMAchievement();
	MUserAchievementProgress createMUserAchievementProgress();
	MUserRecord createMUserRecord();
	MRecord createMRecord();
	/**
	 * MUser.getProgress stores progress in the object returned here, so it is only kept if every
	 * call returns the same config.
	 */
	MConfig getMConfig();
	MSpiel createMSpiel();
	BaseBoard createBoard(int modus);
	SpielInformer createInformer(int modus);
	ServerThread createPlayer(int type, MUser user);
	ISplashScreen getSplashScreen();
	IInAppBillingHandler createInAppBillingHandler();
	String getAdMobBannerUnitId();
	String getAdMobInterstitialUnitId();
	boolean adMobAtTop();
	int getAdMobBorderWidth();
	AdvertisingHandler getAdvertisingHandler();
	String getServerInfoID();
	double getResizeScale();
	String getLogTag();
	int getLogLevel();
	BSWWeb getBSWWeb();
	String getPublicKey();
	String getGcmId();
	String getAdvertisingType();
	boolean usesCrashLytics();
}
