/*
 * Routes the menu's requests for game-specific objects, file versions, ids and settings through
 * one IFactory kept in a static field. setFactory and get are both synchronized on the class, so a
 * factory registered on one thread is seen by a later get on another. Each forwarding method calls
 * get() anew, so a later setFactory redirects all following calls, while objects already handed
 * out stay as they are. Registering before the first forwarding call avoids building the
 * reflective default at all.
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
 * Static access to the one IFactory of the running game. Every method hands the call on to it. If
 * nothing was registered, the first call builds de.nornelin.menu.FactoryImpl.
 */
public final class Factory
{
	/**
	 * Null until setFactory or the first successful get(); setting it back to null makes the next
	 * get() try the reflective default again.
	 */
	private static IFactory factory;

	/**
	 * Private so the class is used only through its static methods.
	 */
	private Factory()
	{
	}
	public static synchronized void setFactory(IFactory f)
	{
		factory=f;
	}
	public static synchronized IFactory get()
	{
		if (factory==null)
		{
			try
			{
				// The implementation is named only as text and built through its no-argument
				// constructor, which must exist and be accessible from here.
				factory=(IFactory)Class.forName("de.nornelin.menu.FactoryImpl").getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				// A missing class, an unusable or throwing constructor, or a class that is not an
				// IFactory all end here; factory stays null, so the next call tries again.
				throw new IllegalStateException("no IFactory registered",e);
			}
		}
		return factory;
	}
	/**
	 * Each forwarding method below runs get() first, so whichever of them is called first without
	 * a registered factory triggers the reflective default.
	 */
	public static JavaView createBaseJavaView(Rectangle r) {return get().createBaseJavaView(r);}
	public static String[] getSupportedLanguages() {return get().getSupportedLanguages();}
	public static int getUserFileVersion() {return get().getUserFileVersion();}
	public static int getConfigFileVersion() {return get().getConfigFileVersion();}
	public static int getAchievementFileFersion() {return get().getAchievementFileFersion();}
	public static int getRecordFileVersion() {return get().getRecordFileVersion();}
	public static int getAsyncConnectType() {return get().getAsyncConnectType();}
	public static BackgroundView[] createBackgrounds() {return get().createBackgrounds();}
	public static IDialog createModalDialog(int id) {return get().createModalDialog(id);}
	public static boolean getMusicState() {return get().getMusicState();}
	public static String getAsyncGameName() {return get().getAsyncGameName();}
	public static String getBoardName() {return get().getBoardName();}
	public static String getChannelName() {return get().getChannelName();}
	public static Server createServer() {return get().createServer();}
	public static MUser createMuser() {return get().createMuser();}
	public static MAchievement createMAchievement() {return get().createMAchievement();}
	public static MUserAchievementProgress createMUserAchievementProgress() {return get().createMUserAchievementProgress();}
	public static MUserRecord createMUserRecord() {return get().createMUserRecord();}
	public static MRecord createMRecord() {return get().createMRecord();}
	public static MConfig getMConfig() {return get().getMConfig();}
	public static MSpiel createMSpiel() {return get().createMSpiel();}
	/**
	 * modus is passed on unchanged; what it selects is up to the factory.
	 */
	public static BaseBoard createBoard(int modus) {return get().createBoard(modus);}
	public static SpielInformer createInformer(int modus) {return get().createInformer(modus);}
	/**
	 * type and user are passed on unchanged to the factory's createPlayer.
	 */
	public static ServerThread createPlayer(int type, MUser user) {return get().createPlayer(type,user);}
	public static ISplashScreen getSplashScreen() {return get().getSplashScreen();}
	public static IInAppBillingHandler createInAppBillingHandler() {return get().createInAppBillingHandler();}
	public static String getAdMobBannerUnitId() {return get().getAdMobBannerUnitId();}
	public static String getAdMobInterstitialUnitId() {return get().getAdMobInterstitialUnitId();}
	public static boolean adMobAtTop() {return get().adMobAtTop();}
	public static int getAdMobBorderWidth() {return get().getAdMobBorderWidth();}
	public static AdvertisingHandler getAdvertisingHandler() {return get().getAdvertisingHandler();}
	public static String getServerInfoID() {return get().getServerInfoID();}
	public static double getResizeScale() {return get().getResizeScale();}
	public static String getLogTag() {return get().getLogTag();}
	public static int getLogLevel() {return get().getLogLevel();}
	public static BSWWeb getBSWWeb() {return get().getBSWWeb();}
	public static String getPublicKey() {return get().getPublicKey();}
	public static String getGcmId() {return get().getGcmId();}
	public static String getAdvertisingType() {return get().getAdvertisingType();}
	public static boolean usesCrashLytics() {return get().usesCrashLytics();}
}
