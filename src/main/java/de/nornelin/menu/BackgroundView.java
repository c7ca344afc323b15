package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;

import java.io.Serializable;

/**
 * A full-screen page of the menu. MenuMaster.setPage calls stop() and hidePage() on the page it
 * leaves and start() and showPage() on the page it shows; rundo() runs every tick while the page
 * is current.
 */
public class BackgroundView extends JavaView
{
	public String name;
	/**
	 * The page index in MenuMaster.backGrounds.
	 */
	public int nr;
	/**
	 * The display scale the page animates to.
	 */
	public double scale=1.0;

	public BackgroundView(String name,int nr)
	{
		super(pageRect());
		this.name=name;
		this.nr=nr;
	}
	private static Rectangle pageRect()
	{
		Dimension d=MenuMaster.getScreenSize();
		return new Rectangle(0,0,d.width,d.height);
	}
	public boolean isGamePage()
	{
		return false;
	}
	public void setLanguage(String lang)
	{
		layout();
		repaint();
	}
	public void start(int formerPage)
	{
	}
	public void stop()
	{
	}
	public void rundo()
	{
	}
	public NativAnimation showPage(int oldPage)
	{
		Dimension d=MenuMaster.getScreenSize();
		setCenter(d.width/2,d.height/2);
		setZ(1);
		setVisibleState(true);
		return null;
	}
	public NativAnimation hidePage(int nextPage)
	{
		setZ(0);
		return null;
	}
	public Serializable[] storeState()
	{
		return null;
	}
	public void restoreState(Object[] stored)
	{
	}
	/**
	 * A hide animation that setPage marked with "hideMe" hides the page when it ends, unless the
	 * page has been shown again meanwhile.
	 */
	@Override
	public void animationFinished(NativAnimation a)
	{
		super.animationFinished(a);
		if (Boolean.TRUE.equals(a.getProperty("hideMe"))&&(MenuMaster.curPage<0||MenuMaster.backGrounds[MenuMaster.curPage]!=this))
			setVisibleState(false);
	}
}
