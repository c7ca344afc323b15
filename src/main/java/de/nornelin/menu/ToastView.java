/*
 * Shows a two-line notice in a black rounded box on the base view. toast() creates the view below
 * the bottom edge, slides it up, and after a delay that grows with the text length slides it back
 * down and destroys it.
 */
package de.nornelin.menu;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class ToastView extends JavaView {
	
	String firstText="";
	String secondText="";
	
	public ToastView(String firstText,String secondText) {
		// Sized to two thirds of the base view's width and a sixth of its height.
		super(new Rectangle(0,0,MenuMaster.baseJavaView.getWidth()/3*2,MenuMaster.baseJavaView.getHeight()/6));
		this.firstText=firstText;
		this.secondText=secondText;
	}

	public void layout() {
		repaint();
	}
	
	public void draw(Object g) {
		int x=0;
		int y=0;
		int h=getHeight();
		int w=getWidth();
		Nativ.setColor(g,0x000000);
		Nativ.fillRoundRect(g,x,y,w,h,h/4);
		int fontSize=40;
		// Only the wider of the two lines is measured; both lines are then drawn at the size found
		// for it.
		String s=Nativ.getStringWidth("LithosPro-Black",fontSize,firstText)>Nativ.getStringWidth("LithosPro-Black",fontSize,secondText)?firstText:secondText;
		int sw=0;
		// Starting at 40, the size shrinks until the line fits within the width minus twice h/4,
		// or until the size reaches 4. The decrement follows each measurement, so the size drawn
		// is one below the last one measured.
		do {
			sw=Nativ.getStringWidth("LithosPro-Black",fontSize,s);
			fontSize--;
		} while(sw>w-h/4*2&&fontSize>4);
		Nativ.setColor(g,0xffffff);
		int top=h/4;
		int space=top;
		Nativ.drawString(g,"LithosPro-Black",fontSize,firstText,space,top,getWidth()-space*2,20,1);
		top+=h/3;
		Nativ.drawString(g,"LithosPro-Black",fontSize,secondText,space,top,getWidth()-space*2,20,1);
	}


	public static void toast(String firstText, String secondText) {
		ToastView t=new ToastView(firstText,secondText);
		JavaView p=MenuMaster.baseJavaView;
		// For a 900x600 base view the toast is 600x100, so s is 1.5 and yDiff is 105. The toast
		// starts at y 705 and rises to y 495.
		double s=(double)p.getWidth()/t.getWidth();
		int yDiff=(int)(t.getHeight()*s*0.7);
		t.setCenter(p.getWidth()/2,p.getHeight()+yDiff);
		t.setZ(1000);
		p.addView(t);
		NativAnimation anim=new NativAnimation(t);
			anim.setCenter(p.getWidth()/2,p.getHeight()-yDiff);
			anim.setDuration(8l);
			anim.setCurve(3);
			t.addAnimation(anim);
			NativAnimation anim1=new NativAnimation(t);
			anim1.setCenter(p.getWidth()/2,p.getHeight()+yDiff);
			// The exit delay is twice the combined text length, so 10 plus 15 characters give 50.
			anim1.setDelay((firstText.length()+secondText.length())*2);
			anim1.setDuration(8l);
			anim1.setCurve(3);
			anim1.setDestroyAfterAnim(true);
			t.addAnimation(anim1);
		}
	}
