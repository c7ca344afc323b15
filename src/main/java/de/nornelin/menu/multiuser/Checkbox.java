/*
 * Shows a labelled checkbox: on and off images stacked on the left, a text label to their right,
 * and a touch layer over both. A touch event with lastAction 0 anywhere on it toggles the
 * selection. setSelected swaps the image alphas and calls the receiver with the configured action
 * id unless told not to. The white flag picks white images and white text.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

public class Checkbox extends JavaView {

	TextView text;
	
	ImageView on;
	ImageView off;
	boolean selected=false;
	boolean white;
 ActionReceiver receiver;
 int action;
 JavaView touchReceiver;
 
	public Checkbox(String text,int action,ActionReceiver receiver,boolean white) {
		super(new Rectangle(10,10));
		this.white=white;
		on=new ImageView(MenuMaster.getImageLocal("menu/multiuser/check_on"+(white?"_white":"")+".png",Submenu.resizeScale));
		on.setAlpha(0);
		addView(on);
		off=new ImageView(MenuMaster.getImageLocal("menu/multiuser/check_off"+(white?"_white":"")+".png",Submenu.resizeScale));
		addView(off);
		touchReceiver=new JavaView() {
		public void motionEvent(GeneralMotionEvent me) {
			// Only events with lastAction 0 toggle; other event actions are ignored.
			if (me.lastAction==0) {
				Checkbox.this.setSelected(!Checkbox.this.selected);
			}
		}
		};
		// Z 10 keeps the touch layer above the images and the label so that it gets the touches.
		touchReceiver.setZ(10);
		addView(touchReceiver);
		// setText runs layout, which needs on, off and touchReceiver, so they are created first.
		setText(text);
		this.receiver=receiver;
		this.action=action;
	}
	public Checkbox(String text,int action,ActionReceiver receiver) {
		this(text,action,receiver,false);
	}
	public void setText(String text) {
		if (this.text==null) {
			// The label is created once, at size 80 scaled by Submenu.resizeScale; later calls
			// only replace its text.
			this.text=new TextView(text,"LithosPro-Black", (int)(80*Submenu.resizeScale),Nativ.getScreenWidth());
			addView(this.text);
		} else
			this.text.setText(text);
		this.text.setColor((white)?0xFFFFFF:0);
		layout();
	}
	public void layout() {
		super.layout();
		int w=on.getWidth() +text.getWidth();
		int h=Math.max(on.getHeight(),text.getHeight());
		// The current center is kept across the resize, so the checkbox grows or shrinks around
		// where it was placed.
		JvPoint c=getCenter();
		setFrame(0,0,w,h);
		setCenter(c);
		on.setCenter(on.getWidth()/2,h/2);
		off.setCenter(off.getWidth()/2,h/2);
		// The label sits right of the box with its center at 6/10 of the height, e.g. h=50 gives
		// 30, and h=55 also gives 30 through integer division.
		text.setCenter(on.getWidth()+text.getWidth()/2,h/10*6);
		touchReceiver.setFrame( 0,0,w,h);
	}

	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		setSelected(selected,false);
	}
	public void setSelected(boolean selected,boolean noFire) {
		
		// Setting the current value again does nothing and fires no action.
		if (this.selected!=selected) {
			this.selected = selected;
			if (selected) {
				on.setAlpha(1.0f);
				off.setAlpha(0.0f);
			} else {
				on.setAlpha(0.0f);
				off.setAlpha(1.0f);
			}
			// noFire lets callers set the state without calling back the receiver.
			if (receiver!=null&&!noFire) {
				receiver.action(action);
			}
		}
	}
}
