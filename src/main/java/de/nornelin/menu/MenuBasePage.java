/*
 * A menu page that holds an array of submenus and shows at most one of them at a time. When
 * setSubmenu changes the index, the old submenu slides off to the right and the new one slides in
 * from the right. subPage and currentMenu change together, so -1 pairs with null. Language
 * changes, stop and rundo are passed on to the submenus, and storeState/restoreState carry the
 * submenu index. The page itself fades in and out by alpha in showPage and hidePage.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.multiuser.OnlinePage;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.menu.sub.Submenu;

import java.io.Serializable;

import org.json.JSONObject;

public class MenuBasePage extends BackgroundView implements BusReceiver
{
	/**
	 * -1 means no submenu is shown; any other value indexes menus and matches currentMenu.
	 */
	public int subPage=-1;
	public Submenu menus[];
	public Submenu currentMenu;
	
	public MenuBasePage(String name,int nr)
	{
		super(name,nr);
	}
	
	@Override
	public void setLanguage(String lang)
	{
		super.setLanguage(lang);
		if (menus!=null)
		{
			for (int i=0;i<menus.length;i++)
			{
				if (menus[i]!=null)
					menus[i].languageChanged();
			}
		}
		// Only children that are MenuBaseComponent receive the language; layout then runs once,
		// after every submenu and component has been updated.
		for (JavaView jv:childs)
		{
			if (jv instanceof MenuBaseComponent)
				((MenuBaseComponent)jv).setLanguage(lang);
		} 
		layout();
		
	}
	
	
	public void busReceive(JSONObject msg)
	{
		
	}
	
	public int getSubmenu()
	{
		return subPage;
	}
	public void setSubmenu(int page)
	{
		// Asking for the index already shown does nothing, so the slide animations are not
		// restarted.
		if (subPage!=page)
		{
			int oldPage=subPage;
			subPage=page;
			Dimension d=MenuMaster.getScreenSize();
			if (currentMenu!=null)
			{
				JvPoint p=currentMenu.getPos();
				NativAnimation anim=new NativAnimation(currentMenu);		
				// The target centre x is the screen width plus the menu's scaled width, which puts
				// the menu fully off screen; e.g. width 1000 and a 400-wide menu at scale 0.5
				// gives x=1200. Closing (page -1) takes 8 steps and switching takes 14.
				anim.setCenter((int)(d.width+currentMenu.getWidth()*currentMenu.getScaleX()),p.y);			
				anim.setDuration((page==-1?8:14));
				anim.setCurve(1);
				currentMenu.stop();
				currentMenu.addAnimation(anim);
				
				// The outgoing submenu is only animated away here, not removed from this page.
				currentMenu=null;
			}
			if (page>-1)	
			{			
				// No bounds check: page must be a valid index into menus with a non-null entry.
				// start gets the previous index.
				currentMenu=menus[page];
				currentMenu.start(oldPage);
				// Only on the first show is the submenu scaled to 95% of the screen height and
				// added as a child; e.g. screen height 1080 and menu height 900 gives scale 1.14.
				// Later shows keep that scale.
				if (currentMenu.parentView==null)
				{
					double s=d.height*0.95/currentMenu.getHeight();
					currentMenu.setScale(s);
					addView(currentMenu);
				}
				currentMenu.layout();
				JvPoint p=currentMenu.getPos();
				// start off screen on the right, then slide back to the laid out position
				currentMenu.setCenter((int)(d.width+currentMenu.getWidth()*currentMenu.getScaleX()), p.y);
				NativAnimation anim=new NativAnimation(currentMenu);
				anim.setCenter(p);
				anim.setDuration(14);
				anim.setCurve(2);
				// The 12-step delay lets most of the previous submenu's 14-step exit run before
				// this one moves in.
				anim.setDelay(12);
				currentMenu.addAnimation(anim);
				
				
			}
		}
	}
	
	@Override
	public void start(int oldPage)
	{
		super.start(oldPage);		
	}
	
	
	@Override
	public void stop()
	{
		super.stop();
		if (currentMenu!=null)
			currentMenu.stop();
		
	}
	@Override
	public void rundo()
	{
		super.rundo();
		if (currentMenu!=null)
			currentMenu.rundo();
		MUser u=OnlineWrapper.getActiveUser();
		// && binds tighter than ||: this needs an active user with an async value, plus either the
		// online game page with server modus 5 or page 2.
		if (u!=null&&u.getAsync()!=null&&(MenuMaster.curPage==OnlineWrapper.getGamePageIndex()&&MenuMaster.server.modus==5||MenuMaster.curPage==2))
		{			
			// Assumes backGrounds[2] is an OnlinePage; otherwise the cast throws.
			OnlinePage p= (OnlinePage) MenuMaster.backGrounds[2];
			p.players.refreshList();
		}
		
		
	}
	
	
	@Override
	public NativAnimation showPage(int oldPage)
	{
		((BaseJavaView)MenuMaster.baseJavaView).setLogoPrz(0);
		Dimension d=MenuMaster.getScreenSize();
		setCenter(d.width/2,d.height/2);
		setAlpha(0.0f);
		// z 1 puts the incoming page above the outgoing one, which hidePage drops to z 0.
		setZ(1);
		setVisibleState(true);
		NativAnimation ret=new NativAnimation(this);
		ret.setAlpha(1.0f);
		ret.setDuration(8);
		return ret;
	}
	
	@Override
	public NativAnimation hidePage(int page)
	{		
		setAlpha(0.99f);
		setZ(0);
		NativAnimation ret=new NativAnimation(this);	
		ret.setAlpha(0.0f);
		ret.setDuration(8);
		return ret;
	}
	@Override
	public Serializable[] storeState()
	{		
		// The submenu index is stored as a string, e.g. submenu 3 gives {"3"}; with no submenu
		// open, the parent's state is used.
		return subPage>-1?new Serializable[]{String.valueOf(subPage)}:super.storeState();
	}	
	@Override
	public void restoreState(Object stored[])
	{
		if (stored!=null&&stored.length>0)
		{
			// String.valueOf accepts a stored String or number alike. A non-numeric value throws
			// NumberFormatException, and super.restoreState is not called.
			int pg=Integer.parseInt(String.valueOf(stored[0]));
			setSubmenu(pg);
		}		
	}
	
	@Override
	public void draw(Object gr)
	{
		super.draw(gr);
	}
}
