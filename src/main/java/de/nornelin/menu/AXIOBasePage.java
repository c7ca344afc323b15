/*
 * Hosts a set of submenus and shows one at a time: setSubmenu slides the outgoing submenu off past
 * the right edge and, after a delay, slides the new one back in to its laid-out position. Each
 * rundo tick forwards to the current submenu and refreshes the online player list when a user has
 * an async session on the matching page. It also drops queued websocket messages older than 30
 * seconds and tracks the websocket connected flag, repainting only when either changed. The open
 * submenu index is saved and restored as a string.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.multiuser.OnlinePage;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.AXIOBSWWeb;
import de.nornelin.server.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class AXIOBasePage extends BackgroundView
{
	/**
	 * Last websocket state seen by rundo; static, so every page shares it, and the overlay reads
	 * it to colour its status dot.
	 */
	static boolean connected;
	/**
	 * Shared queue of received messages; rundo prunes only from the front while the head is too
	 * old, so this relies on messages being appended in time order.
	 */
	public static Vector<WsMessage> wsMsg=new Vector<WsMessage>();
	public Submenu[] menus;
	public Submenu currentMenu;
	/**
	 * -1 means no submenu is open.
	 */
	public int subPage=-1;
	/**
	 * Passed to BaseJavaView.setLogoPrz whenever this page is shown.
	 */
	int logoPrz;
	WsMessageView wsView;
	public AXIOBasePage(String name, int page,int logoPrz)
	{
		super(name, page);
		this.logoPrz=logoPrz;
	}
	
	@Override
	public void repaint()
	{
		super.repaint();
		if(wsView!=null)
			wsView.repaint();
	}
	@Override
	public void setLanguage(String lang)
	{
		super.setLanguage(lang);
		if(menus!=null)
		for(int i=0;i<menus.length;i++)
		if(menus[i]!=null)
			menus[i].languageChanged();
		
		layout();
	}
	
	
	
	public int getSubmenu(){return subPage;}
	/**
	 * Does nothing when the index is unchanged. The outgoing menu moves out in 8 steps when
	 * closing everything and in 14 when switching. The incoming menu is scaled once, when first
	 * added, to 95% of the screen height (screen 1080, menu 900 gives 1.14). Its laid-out centre p
	 * is captured, it is moved off to the right, then it is animated back to p after a delay of
	 * 12. A non-negative page must index a non-null entry of menus.
	 */
	public void setSubmenu(int page)
	{	

		if(subPage!=page)
		{
			int oldPage=subPage;
			subPage=page;
			
			Dimension d=MenuMaster.getScreenSize();
			if(currentMenu!=null)
			{
				JvPoint p=currentMenu.getPos();
				NativAnimation anim=new NativAnimation(currentMenu);
				anim.setCenter((int)(d.width+currentMenu.getWidth()*currentMenu.getScaleX()), p.y);
				anim.setDuration(page==-1?8:14);
				anim.setCurve(1);
				currentMenu.stop();
				currentMenu.addAnimation(anim);
				
				
				currentMenu=null;
			}
			if(page>-1)
			{			
				currentMenu=menus[page];
				currentMenu.start(oldPage);
				
				// A null parent means this is the first time the menu is shown, so scaling and
				// adding happen only once per submenu.
				if(currentMenu.parentView==null)
				{
					double s=d.height*0.95/currentMenu.getHeight();
					currentMenu.setScale(s);
					addView(currentMenu);
				}
				currentMenu.layout();
				
		
				JvPoint p=currentMenu.getPos();
				currentMenu.setCenter((int)(d.width+currentMenu.getWidth()*currentMenu.getScaleX()), p.y);
		
				NativAnimation anim=new NativAnimation(currentMenu);
				anim.setCenter(p);
				anim.setDuration(14);
				anim.setCurve(2);
				anim.setDelay(12);
				currentMenu.addAnimation(anim);
			}
		}
		
		
	}
	@Override
	public void start(int formerPage)
	{
		super.start(formerPage);
	}
	@Override
	public void stop()
	{
		super.stop();
		if(currentMenu!=null)
			currentMenu.stop();
		
	}
	@Override
	public void rundo()
	{
		
		super.rundo();
		if(currentMenu!=null)
			currentMenu.rundo();
		
		MUser u=OnlineWrapper.getActiveUser();
		// Refreshes the list only when the active user has an async session and is on the game
		// page with server modus 5, or on page 2.
		if(u!=null&&u.getAsync()!=null&&(MenuMaster.curPage==OnlineWrapper.getGamePageIndex()&&MenuMaster.server.modus==5||MenuMaster.curPage==2))
			((OnlinePage)MenuMaster.backGrounds[2]).players.refreshList();
		
		boolean rep=false;
		
		// Example: at now=100000, a head message with t=60000 is older than 70000 and is removed;
		// the loop stops at the first newer one.
		while(!wsMsg.isEmpty())
		{
			if(wsMsg.elementAt(0).t<System.currentTimeMillis()-30000)
			{
				wsMsg.removeElementAt(0);
				rep=true;
			}
			else
				break;
		}
		
		if(((AXIOBSWWeb)MenuMaster.bswWeb).websocketConnected!=connected)
		{
			connected=((AXIOBSWWeb)MenuMaster.bswWeb).websocketConnected;
			rep=true;
		}
		Dimension d=MenuMaster.getScreenSize();
		// Keeps the overlay a quarter of the screen wide, so a width of 1920 gives 480, centred at
		// x 240.
		if(wsView!=null&&wsView.getWidth()!=d.width/4)
		{
			wsView.setFrame(0, 0, d.width/4, d.height);
			wsView.setCenter(d.width/8, d.height/2);
		}
		if(rep)
			repaint();
	}
	@Override
	public NativAnimation showPage(int oldPage)
	{
		((BaseJavaView)MenuMaster.baseJavaView).setLogoPrz(logoPrz);
		Dimension d=MenuMaster.getScreenSize();
		setCenter(d.width/2,d.height/2);
		setZ(1);
		setVisibleState(true);
		
		// No entry animation is returned; the page is only centred, brought forward and made
		// visible.
		return null;
	}
	@Override
	public NativAnimation hidePage(int nextPage)
	{	
		// The page drops to z 0 and returns an 8-step alpha animation from 0.99 to 1, which leaves
		// it visually unchanged.
		setAlpha(0.99f);
		setZ(0);
		NativAnimation anim=new NativAnimation(this);
		anim.setAlpha(1);
		anim.setDuration(8);
		
		return anim;
	}
	@Override
	public Serializable[] storeState()
	{
		return subPage>-1?new Serializable[]{String.valueOf(subPage)}:super.storeState();
	}
	@Override
	public void restoreState(Object[] stored)
	{
		if(stored!=null&&stored.length>0)
		{
			// Going through String.valueOf accepts the stored value as either a String or a
			// number; text that is not a number throws NumberFormatException.
			int pg=Integer.parseInt(String.valueOf(stored[0]));
			setSubmenu(pg);
		}
	}
	
	/**
	 * Overlay that lists queued messages. A touch with lastAction 0 toggles reduce, which moves
	 * the centre to width/-12. At width 1920 the 480-wide view then spans -400..80, and the dot at
	 * local x 420 lands at screen x 20.
	 */
	class WsMessageView extends JavaView
	{
		boolean reduce;
		public WsMessageView()
		{
			super(new Rectangle(0, 0, Nativ.screenDimensionWidth/4, Nativ.screenDimensionHeight));
			setCenter(Nativ.screenDimensionWidth/8, Nativ.screenDimensionHeight/2);
		}
		@Override
		public void motionEvent(GeneralMotionEvent event)
		{
			if(event.lastAction==0)
				reduce=!reduce;
			Dimension d=MenuMaster.getScreenSize();
			setCenter(d.width/(reduce?-12:8), d.height/2);
			repaint();
		}
		@Override
		public void draw(Object gr)
		{
			super.draw(gr);
			int x;
			if(reduce)
				x=getWidth()-getWidth()/8;
			else
				x=10;
			Nativ.setColor(gr,10526975, 100);
			Nativ.fillRect(gr, 0, 0, getWidth(), getHeight());
			Nativ.setColor(gr,connected?0x00ff00:0xff0000);
			Nativ.fillRoundRect(gr, x, 10, 20,20, 10);
			Nativ.setColor(gr, 0);
			ArrayList<String> lines=new ArrayList<String>();
			for(int i=0;i<wsMsg.size();i++)
			{
				Data dat=wsMsg.get(i).dat;
				// Only messages of type 15 are listed, as a header line and then one indexed line
				// per value.
				if(dat.typ==15)
				{
					lines.add("- "+dat.typ+" -");
					for(int j=0;j<dat.v.size();j++)
					{
						String s=null;
						Object o=dat.v.elementAt(j);
						// These array types get element-wise text; anything else, including null,
						// goes through String.valueOf.
						if(o!=null&&o.getClass().isArray())
						if(o instanceof int[][])
							s=Arrays.deepToString((int[][])o);
						else 	if(o instanceof int[])
							s=Arrays.toString((int[])o);
						else 	if(o instanceof boolean[])
							s=Arrays.toString((boolean[])o);
						else 	if(o instanceof String[])
							s=Arrays.toString((String[])o);
						
						if(s==null)
							s=String.valueOf(o);
						
						s=j+": "+s;
						lines.add(s);
					}
				}
			}
			// Font size is (height-20)/30, and lines are drawn upward from the bottom, newest
			// lowest. At height 1080 the size is 35, with lines at y 1025, 990 and so on.
			int h=getHeight()-20;
			int y=h;
			h/=30;
			for(int i=lines.size()-1;i>=0;i--)
				Nativ.drawString(gr, "Helvetica", h, lines.get(i), x, y-=h, 1000, 20, 0);
		}
	}
	public class WsMessage
	{
		/**
		 * The creation time is what the 30-second pruning in rundo compares against.
		 */
		long t=System.currentTimeMillis();
		Data dat;
		public WsMessage(Data dat)
		{
			this.dat=dat;
		}
	}
}
