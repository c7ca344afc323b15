package de.nornelin.menu.sub;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

/**
 * A panel that a page slides in and out. Its design size is 1536x2048 times resizeScale; the page
 * scales it to the screen. start() runs before the page attaches and lays it out.
 */
public class Submenu extends JavaView
{
	/**
	 * Scale of the design sizes and images, set from Factory.getResizeScale() at start.
	 */
	public static double resizeScale=1.0;

	public Submenu(int id)
	{
		super(new Rectangle(0,0,(int)(1536*resizeScale),(int)(2048*resizeScale)));
		this.id=id;
	}
	public void start(int oldPage)
	{
		setVisibleState(true);
		setAlpha(1);
	}
	/**
	 * Called before the page slides the panel out, so it must leave it shown and attached.
	 */
	public void stop()
	{
	}
	public void rundo()
	{
	}
	public void languageChanged()
	{
		layout();
		repaint();
	}
	/**
	 * Where the page places the panel: the screen centre.
	 */
	public JvPoint getPos()
	{
		Dimension d=MenuMaster.getScreenSize();
		return new JvPoint(d.width/2,d.height/2);
	}
	@Override
	public void draw(Object g)
	{
		Nativ.setColor(g,0x5f7a94,240);
		Nativ.fillRoundRect(g,0,0,getWidth(),getHeight(),getWidth()/25);
	}
}
