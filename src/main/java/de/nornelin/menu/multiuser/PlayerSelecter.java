/*
 * Shows a slider with three snap slots and two draggable knobs that pick a minimum and maximum
 * player count. Each knob stores a slot index 0 to 2, read as 2 to 4 players. The slider draws the
 * track, fills the span between the knobs, and prints the range as text such as "2-4", or a single
 * number when both knobs match. Knob touch events move, snap and push the knobs, then call
 * anzCheck so the text follows. Slot x positions come from layout, so layout must run before
 * setMin, setMax or any snapping uses them.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

public class PlayerSelecter extends ImageView {
	Image bg,fill;
	int []xPos=new int[3];
	
	AnzButton min;
	AnzButton max;
	int deltaPos;
	String playerAnz="0-0";
	public PlayerSelecter() {
		super("menu/multiuser/regler.png", Submenu.resizeScale);
		size.setSize(img.getImgWidth()+offX*2, img.getImgHeight()+offY);
		setFrame(0, 0, size.width, size.height);
		bg=MenuMaster.getImageLocal("menu/multiuser/regler_bg.png",Submenu.resizeScale);
		fill=MenuMaster.getImageLocal("menu/multiuser/regler_fill.png",Submenu.resizeScale);
		min=new AnzButton(true,this);
		max=new AnzButton(false,this);
		addView(min);
		addView(max);
	}
	@Override
	public void layout() {
		// Slots start at the min knob's half width and are deltaPos apart; for a width of 200 and
		// 40-wide knobs, deltaPos is 80 and the slots are 20, 100 and 180.
		xPos[0]=min.getWidth()/2;
		fillOff=(int) (17*Submenu.resizeScale);
		deltaPos=(getWidth()-max.getWidth()/2-min.getWidth()/2)/2;
		for(int i=1;i<xPos.length;i++)
			xPos[i]=xPos[0]+deltaPos*i;
		super.layout();
	}
	int fillOff;
	@Override
	public void draw(Object g) {
		int x1=min.getCenter().x;
		int x2=max.getCenter().x;
		// The background is drawn inset, then the frame on top. The fill only spans from the min
		// knob centre to the max knob centre when min is left of max.
		Nativ.drawImage(g, bg, offX+fillOff, offY+fillOff);
		Nativ.drawImage(g, img, offX, offY);
		if (x1<x2)
			Nativ.drawImage(g, fill, x1, offY+fillOff, x2-x1, bg.getImgHeight());
		Nativ.setColor(g, 0xffffff);
		Nativ.drawString(g, "LithosPro-Black", (int)(getHeight()*0.3),playerAnz,(int)(getWidth()*0.4), (int)(getHeight()*0.62),(int) (getWidth()*0.2),  (int)(getHeight()*0.35));
	}
	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// Any event on the slider itself recomputes the slots and redraws.
		layout();
		repaint();
	}
	int offY=(int)(18*Submenu.resizeScale);
	int offX=(int)(34*Submenu.resizeScale);
	public int getMinPlayer() {
		return min.pos+2;
	}
	public void setMin(int min) {
		// The value must be 2 to 4 because pos indexes xPos; the max knob is raised to match if it
		// would sit below.
		this.min.setPos(min-2);
		if (max.getPos()<this.min.getPos())
			max.setPos(this.min.getPos());
		anzCheck();
	}
	public int getMaxPlayer() {
		return max.pos+2;
	}
	public void setMax(int max) {
		this.max.setPos(max-2);
		if (min.getPos()>this.max.getPos())
			min.setPos(this.max.getPos());
		anzCheck();
	}
	private void anzCheck() {
		int p1=min.calcPos()+2;
		int p2=max.calcPos()+2;
		String s;
		if (p1==p2)
			s=p1+"";
		else s=p1+"-"+p2;
		// Only a changed label triggers a repaint.
		if (!s.equals(playerAnz)) {
			playerAnz=s;
			repaint();
		}
	}
	
	class AnzButton extends ImageView {
		boolean drag=false;
		int pos=0;
		int dragX;
		PlayerSelecter ps;
		boolean min;
		public AnzButton(boolean m,PlayerSelecter ps) {
			super("menu/multiuser/btn_"+(m?"min":"max")+"_player.png", Submenu.resizeScale);
			this.ps=ps;
			min=m;
		}
		public void setPos(int pos) {
			this.pos =pos;
			// Jumps straight to the slot without animating.
			setCenter(xPos[pos], getCenter().y);
			ps.repaint();
		}
		public int getPos() {
			return pos;
		}
		@Override
		public void motionEvent(GeneralMotionEvent event) {
			NativAnimation anim=null;
			int c=0;
			switch (event.lastAction) {
			case 0: // down
				drag=true;
				dragX=event.lastX;
				setZ(1);
				if (min) ps.max.setZ(0);
				else ps.min.setZ(0);
				break;
			case 1: // up
				// The drop point picks the slot, and the knob then animates there.
				pos=calcPos();
				// falls through: snap to the chosen position
			case 3: // cancel
				drag=false;
				anim = new NativAnimation(this);
				anim.setCenter(xPos[pos], getCenter().y);
				anim.setDuration(4);
				anim.setCurve(3);
				anim.setType(1);
				addAnimation(anim);
				break;
			case 2: // move
				int newX=getCenter().x+event.lastX-dragX;
				if (newX<xPos[0]) {
					newX=xPos[0];
					setCenter(newX, getCenter().y);
				} else if (newX>xPos[2]) {
					newX=xPos[2];
					setCenter(newX, getCenter().y);
				} else {
					setCenter(newX, getCenter().y);
					// When clamped, dragX is not updated, so the knob stays at the edge until the
					// pointer comes back to where it left it.
					dragX=event.lastX;
				}
				anim=null;
				// push the other button along when dragged past it
				if (min==false)
					if (ps.min.getCenter().x-getWidth()/4>newX) {
						// Finds the rightmost slot not past newX; the clamp keeps newX at or above
						// xPos[0], so c stays at 0 or higher.
						for(c=ps.xPos.length-1;ps.xPos[c]>newX;c--);
						anim = new NativAnimation(ps.min);
						anim.setCenter(ps.xPos[c], ps.min.getCenter().y);
						
					}
				if (min) if (ps.max.getCenter().x+getWidth()/4<newX) {
					// Finds the leftmost slot at or past newX; the clamp keeps newX at or below
					// xPos[2].
					for(c=0;ps.xPos[c]<newX;c++);
					anim = new NativAnimation(ps.max);
					anim.setCenter(ps.xPos[c], ps.max.getCenter().y);
				}
				if (anim!=null) {
					anim.setDuration(4);
					anim.setCurve(3);
					anim.setType(1);
					anim.view.addAnimation(anim);
					((AnzButton)anim.view).pos=c;
				}
				ps.repaint();
			break;	
			}
			ps.anzCheck();
		}
		NativAnimation curAnim;
		@Override
		public void addAnimation(NativAnimation anim) {
			// Repeated move events aim at the same target, so an animation to that same x is
			// dropped instead of restarted.
			if (curAnim==null||curAnim.getCenter().x!=anim.getCenter().x) {
				super.addAnimation(anim);
				curAnim=anim;
			}
		}
		@Override
		public void animationFinished(NativAnimation anim) {
			curAnim=null;
			ps.repaint();
		}
		
		public int calcPos() {
			int x1;
			// While animating, the target x is used, so a pushed knob already counts at its new
			// slot.
			if (curAnim!=null)
			x1=curAnim.getCenter().x;
			else x1=getCenter().x;
			int x2=deltaPos/2;
			int i;
			for(i=0;i<3;i++) {
				// With slots 20, 100, 180 and deltaPos 80, x=130 fails 130<60 and passes 130<140,
				// giving slot 1.
				if (x1<xPos[i]+x2) return i;
			}
			return 0;
		}
	}
}
