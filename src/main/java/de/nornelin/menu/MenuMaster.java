package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.MultiSound;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Server;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * The hub of the menu: the pages and which one is shown, the modal dialog, texts and images of the
 * current language, sounds, the local server and the portal connection. The platform builds one
 * instance, calls init() once and then, every tick on its UI thread, motionEvent() for the input,
 * rundo() and runFast().
 */
public class MenuMaster implements FastRunner
{
	public static MenuMaster self;
	public static Server server;
	public static BSWWeb bswWeb;
	public static JavaView baseJavaView;
	/**
	 * The pages, null until Factory.createBackgrounds() has returned.
	 */
	public static BackgroundView[] backGrounds;
	public static int curPage=-1;
	/**
	 * Pages to return to with back(), the last one on top.
	 */
	public static Vector<Integer> pageStack=new Vector<Integer>();
	public static IDialog modalDialog;
	/**
	 * A dialog id to open as soon as no dialog is open and no page change runs; -1 for none.
	 */
	public static int modalAfter=-1;
	/**
	 * Ticks until the current page change has ended; 0 when none runs.
	 */
	public static int blockSetPage=0;
	/**
	 * Length of a page change in ticks: submenus slide in after a delay of 12 for 14 ticks.
	 */
	static final int PAGE_CHANGE_TICKS=26;
	public static String language="en";
	public static BackgroundMusic backgroundMusic;

	/**
	 * Texts per language, read from the resource texts_res_<lang>.
	 */
	static Hashtable<String,Hashtable<String,String>> texts=new Hashtable<String,Hashtable<String,String>>();
	static Hashtable<String,Image> images=new Hashtable<String,Image>();
	static Hashtable<String,MultiSound> sounds=new Hashtable<String,MultiSound>();
	static Vector<Object[]> notifications=new Vector<Object[]>();
	static ExecutorService async=Executors.newCachedThreadPool(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread t=new Thread(r,"MenuMaster.async");
			t.setDaemon(true);
			return t;
		}
	});

	public boolean running;

	public MenuMaster()
	{
	}

	/**
	 * Builds the menu once Nativ knows the screen size and a factory is registered, and shows
	 * page 0. The order matters: the data needs the language, the pages need the texts, the server
	 * and the portal connection, and the board needs the images StartPage loads.
	 */
	public void init()
	{
		self=this;
		curPage=-1;
		backGrounds=null;
		pageStack.removeAllElements();
		modalDialog=null;
		modalAfter=-1;
		blockSetPage=0;
		texts.clear();
		images.clear();
		MenuData.startUp();
		language=initialLanguage();
		MenuData.readData();
		Submenu.resizeScale=Factory.getResizeScale();
		if (backgroundMusic!=null)
			backgroundMusic.stop();
		backgroundMusic=new BackgroundMusic();
		if (Factory.getMusicState())
			backgroundMusic.start();
		server=Factory.createServer();
		Dimension d=getScreenSize();
		baseJavaView=Factory.createBaseJavaView(new Rectangle(0,0,d.width,d.height));
		bswWeb=Factory.getBSWWeb();
		backGrounds=Factory.createBackgrounds();
		server.init();
		for (BackgroundView p:backGrounds)
		{
			if (p.isGamePage())
				p.addView(server.localBoard);
		}
		for (BackgroundView p:backGrounds)
		{
			p.setVisibleState(false);
			baseJavaView.addView(p);
		}
		baseJavaView.layout();
		for (BackgroundView p:backGrounds)
			p.setLanguage(language);
		setPage(0);
		running=true;
	}
	/**
	 * The config's language if supported, else the system's if supported, else English.
	 */
	static String initialLanguage()
	{
		String[] langs={Factory.getMConfig().optString("language",""),Locale.getDefault().getLanguage()};
		for (String l:langs)
		{
			for (String s:Factory.getSupportedLanguages())
			{
				if (s.equals(l))
					return s;
			}
		}
		return "en";
	}

	public void rundo()
	{
		while (!notifications.isEmpty())
			deliverNotification(notifications.remove(0));
		if (blockSetPage>0)
			blockSetPage--;
		bswWeb.rundo();
		server.rundo();
		if (curPage>-1)
			backGrounds[curPage].rundo();
		if (modalDialog==null&&blockSetPage==0&&modalAfter>-1)
		{
			int id=modalAfter;
			modalAfter=-1;
			addModalDialog(id);
		}
		if (GamePage.removeAwakeAt>0&&GamePage.removeAwakeAt<System.currentTimeMillis())
		{
			GamePage.removeAwakeAt=0;
			Nativ.setScreenStayAwake(false);
		}
	}
	@Override
	public boolean runFast()
	{
		server.runFast();
		return true;
	}
	@Override
	public void runFastAdded()
	{
	}
	@Override
	public void runFastRemoved()
	{
	}
	public void motionEvent(GeneralMotionEvent e)
	{
		GamePage.userAction();
		baseJavaView.dispatchMotionEvent(e);
	}
	public void pause()
	{
		running=false;
		MenuData.writeConfig();
		bswWeb.pauseWebsocket();
		backgroundMusic.stop();
	}
	public void resume()
	{
		running=true;
		if (Factory.getMusicState())
			backgroundMusic.start();
	}
	/**
	 * A push message. It may come from another thread, so it is handed to the pages in rundo.
	 */
	public void receiveNotification(Hashtable<String,String> content,int execMode)
	{
		notifications.add(new Object[]{content,execMode});
	}
	@SuppressWarnings("unchecked")
	static void deliverNotification(Object[] n)
	{
		for (BackgroundView p:backGrounds)
		{
			if (p instanceof INotificationListener&&((INotificationListener)p).onNewNotification((Hashtable<String,String>)n[0],(Integer)n[1]))
				break;
		}
	}

	/**
	 * Shows page n. The page left is pushed on pageStack, except that page 0, the root, empties
	 * it. Nothing happens before the pages exist.
	 */
	public static void setPage(int n)
	{
		if (backGrounds==null)
			return;
		int old=curPage;
		if (old>-1)
		{
			if (n==0)
				pageStack.removeAllElements();
			else if (n!=old)
				pageStack.addElement(old);
			leavePage(old,n);
		}
		showPage(n,old);
	}
	/**
	 * Returns to the page on top of pageStack, or to page 0 when the stack is empty.
	 */
	public static void back()
	{
		if (pageStack.isEmpty())
		{
			if (curPage!=0)
				setPage(0);
			return;
		}
		int n=pageStack.remove(pageStack.size()-1);
		int old=curPage;
		leavePage(old,n);
		showPage(n,old);
	}
	static void leavePage(int old,int next)
	{
		BackgroundView p=backGrounds[old];
		NativAnimation a=p.hidePage(next);
		p.stop();
		if (a!=null)
		{
			a.setProperty("hideMe",true);
			p.addAnimation(a);
		}
		else
			p.setVisibleState(false);
	}
	static void showPage(int n,int old)
	{
		curPage=n;
		BackgroundView p=backGrounds[n];
		if (p.parentView!=baseJavaView)
			baseJavaView.addView(p);
		p.setVisibleState(true);
		p.layout();
		if (modalDialog!=null)
			attachDialog((JavaView)modalDialog);
		blockSetPage=PAGE_CHANGE_TICKS;
		// showPage places the page's views for their slide-in before start() sets its parts in motion.
		NativAnimation a=p.showPage(old);
		p.start(old);
		if (a!=null)
			p.addAnimation(a);
	}

	/**
	 * Opens dialog id on the current page in place of any open one.
	 */
	public static void addModalDialog(int id)
	{
		delModalDialog();
		IDialog d=Factory.createModalDialog(id);
		modalDialog=d;
		attachDialog((JavaView)d);
	}
	/**
	 * Puts the dialog and its touch blocker on the current page, above everything there.
	 */
	static void attachDialog(JavaView d)
	{
		JavaView blocker=modalDialog.getBackground();
		if (curPage>-1)
			backGrounds[curPage].addView(d);
		else
			baseJavaView.addView(d);
		if (d.parentView==null)
			baseJavaView.addView(d);
		if (blocker==null)
			modalDialog.receiveEvent(1,d.parentView);
		else
			d.parentView.addView(blocker);
		d.setZ(5000);
		d.layout();
	}
	/**
	 * Closes the open dialog, if any.
	 */
	public static void delModalDialog()
	{
		if (modalDialog!=null)
		{
			IDialog d=modalDialog;
			modalDialog=null;
			((JavaView)d).destroy();
		}
	}

	/**
	 * Sets the language, keeps it in the config and gives every page and the board the new texts.
	 * An open dialog is rebuilt by the caller.
	 */
	public static void setLanguage(String lang)
	{
		language=lang;
		Factory.getMConfig().set("language",lang);
		MenuData.writeConfig();
		for (BackgroundView p:backGrounds)
			p.setLanguage(lang);
		server.localBoard.setLanguage(lang);
		baseJavaView.repaint();
	}
	/**
	 * The text for key in the current language, else in English, else in German, else the key
	 * itself.
	 */
	public static String getText(String key)
	{
		String[] langs={language,"en","de"};
		for (String l:langs)
		{
			String s=getTexts(l).get(key);
			if (s!=null)
				return s;
		}
		return key;
	}
	/**
	 * Reads texts_res_<lang>: "key=value" lines, split at the first '='; blank lines and lines
	 * starting with '#' or "//" are skipped, and the two characters \n become a line break.
	 */
	static Hashtable<String,String> getTexts(String lang)
	{
		Hashtable<String,String> t=texts.get(lang);
		if (t==null)
		{
			t=new Hashtable<String,String>();
			for (String line:Nativ.readResourceFile("texts_res_"+lang))
			{
				String s=line.trim();
				int i=line.indexOf('=');
				if (s.isEmpty()||s.startsWith("#")||s.startsWith("//")||i<1)
					continue;
				t.put(line.substring(0,i).trim(),line.substring(i+1).replace("\\n","\n"));
			}
			texts.put(lang,t);
		}
		return t;
	}

	public static Image getImageLocal(String path)
	{
		return getImageLocal(path,1.0);
	}
	/**
	 * The image for a logical path, with "??" standing for the language, loaded once per path
	 * and scale. A missing file gives an image that is not loaded.
	 */
	public static Image getImageLocal(String path,double scale)
	{
		String name=path.replace("??",language);
		String key=name+"|"+scale;
		Image img=images.get(key);
		if (img==null)
		{
			img=new Image(name,scale);
			images.put(key,img);
		}
		return img;
	}

	/**
	 * A new Dimension of the screen size on every call; callers may change it.
	 */
	public static Dimension getScreenSize()
	{
		Dimension d=new Dimension();
		d.setSize(Nativ.screenDimensionWidth,Nativ.screenDimensionHeight);
		return d;
	}
	/**
	 * The screen diagonal in inches.
	 */
	public static double getScreenDiagonal()
	{
		return Math.hypot(Nativ.screenDimensionWidth,Nativ.screenDimensionHeight)/Nativ.getDensity();
	}
	/**
	 * Runs r on a background thread; results come back through Nativ.runOnUIThread.
	 */
	public static void doAsync(Runnable r)
	{
		async.execute(r);
	}
	public static void playSoundFX(String path)
	{
		if (MultiSound.mute)
			return;
		MultiSound s=sounds.get(path);
		if (s==null)
		{
			s=new MultiSound(new String[]{path});
			sounds.put(path,s);
		}
		s.play(0);
	}

	/**
	 * Loops the music named by config "backgroundMusicName" (default sound/music.mp3) from the
	 * classpath. Without an audio line it stays silent.
	 */
	public static class BackgroundMusic
	{
		Clip clip;

		public synchronized void start()
		{
			if (clip!=null)
				return;
			try
			{
				InputStream in=MenuMaster.class.getResourceAsStream("/"+Factory.getMConfig().optString("backgroundMusicName","sound/music.mp3"));
				if (in==null)
					return;
				Clip c=AudioSystem.getClip();
				c.open(AudioSystem.getAudioInputStream(new BufferedInputStream(in)));
				c.loop(Clip.LOOP_CONTINUOUSLY);
				clip=c;
			}
			catch (Exception e)
			{
				Nativ.w("no background music: "+e);
			}
		}
		public synchronized void stop()
		{
			if (clip!=null)
			{
				clip.stop();
				clip.close();
				clip=null;
			}
		}
	}
}
