/*
 * Root view that fills black, draws a background image scaled to cover the screen, and moves the
 * logo to a height-relative position and size chosen by each page through setLogoPrz.
 */
package de.nornelin.menu;

import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class BaseJavaView extends JavaView
{
	ImageView bg;
	ImageView logo;
	/**
	 * -1 until the first layout, which sets 0 and places the logo at the top with zero height.
	 */
	int logoPrz=-1;
	
	public BaseJavaView(Rectangle rect)
	{
		super(rect);
		logo=new ImageView("menu/logo.png");
		bg=new ImageView("menu/bg.png");
		addView(bg);
		addView(logo);
	}
	@Override
	public void layout()
	{
		super.layout();
		if(logoPrz==-1)
		{
			logoPrz=0;
			logo.setCenter(getWidth()/2,getHeight()*logoPrz/200);
			logo.scaleToHeight(getHeight()*logoPrz/120);
		}
		// Cover scale uses the larger ratio, so a 1000x1000 image on a 1920x1080 view gets 1.92.
		bg.setScale(Math.max(1.0*getWidth()/bg.getWidth(), 1.0*getHeight()/bg.getHeight()));
		bg.setCenter(getWidth()/2, getHeight()/2);
	}
	@Override
	public void draw(Object gr)
	{	
		Nativ.setColor(gr, 0);
		Nativ.fillRect(gr,0,0,getWidth(),getHeight());
		
		super.draw(gr);
	}

	public void setLogoPrz(int logoPrz)
	{
		if(this.logoPrz!=logoPrz)
		{
			this.logoPrz=logoPrz;
			NativAnimation anim=new NativAnimation(logo);
			anim.setCurve(3);
			anim.setDuration(8);
			anim.setDelay(8);
			anim.setCenter(getWidth()/2,getHeight()*logoPrz/200);
			// For a height of 1200 and logoPrz 30, the target is a logo 300 px high centred at y
			// 180.
			double s=((double)(getHeight()*logoPrz/120))/logo.getHeight();
			anim.setRotateScale(s, s, 0);
			logo.addAnimation(anim);
		}
	}

	

}
