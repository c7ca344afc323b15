/*
 * Shows a popup card for one achievement level: a white rounded box with the level background and
 * achievement icon stacked in a square at the left, and the name and description to their right.
 * display adds the card above other views, slides it in from the left to the screen center, then
 * after a delay slides it off to the right and destroys it. When that exit animation ends, the
 * queue in AXIOPadInformer moves on to the next card.
 */
package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

class AchievementDisplayView extends JavaView {

	Image bg,fg;
	int fs = 10;
	MAchievement ma;
	NativAnimation endAn;
	
	public AchievementDisplayView(MAchievement ach, int level) {
		// The card is a quarter of the screen width and a twelfth of its height.
		super(new Rectangle(0,0, Nativ.getScreenWidth()/4, Nativ.getScreenHeight()/12));
		ma = ach;
		bg = MenuMaster.getImageLocal("menu/achievement_"+level+".png", Submenu.resizeScale);
		fg = MenuMaster.getImageLocal("menu/achievement_"+ma.getId()+".png", Submenu.resizeScale);
		this.repaint();
	}

	@Override
	public void layout() {
		super.layout();
		this.repaint();
	}

	@Override
	public void draw(Object gr) {
		Nativ.setColor(gr, 0xFFFFFF);
		Nativ.fillRoundRect(gr, 0, 0, getWidth(), getHeight(), getHeight()/20);

		Nativ.drawImage(gr, bg, 0, 0, getHeight(), getHeight());
		Nativ.drawImage(gr, fg, 0, 0, getHeight(), getHeight());
		
		// Only slots 2 and 3 are filled; both loops start at 2, so the empty slots are never
		// drawn.
		String[] contents = new String[] {"","","","",};
		
		contents[2]=ma.getName();
		contents[3]=ma.getBeschreibung();
		int x = getHeight();
		Nativ.setColor(gr, 0x000000);
		// The base font is a quarter of the card height and the name uses 1.5 times it, e.g.
		// height 80 gives 20 and 30.
		fs = getHeight()/4;
		for (int i=2; i<contents.length; i++) {
			int fs = this.fs;
			if (i==2) fs += fs/2;
			String s = contents[i];
			// shorten the text until it fits next to the image
			for (int len=s.length(); len > 1; len--) {
				int w = Nativ.getStringWidth("AlegreyaSans-ExtraBold", fs, s);
				if (w > (getWidth() - x)*.98) {
					s = contents[i].substring(0, len - 1) + " ...";
				}
				else break;
			}
			contents[i] = s;
		}
		for (int i=2; i<contents.length; i++) {
			int fs = this.fs;
			if (i==2) fs += fs/2;
			String s = contents[i];
			// With a base size of 20 the name is drawn at y 7 with size 30, and the description at
			// y 45 with size 20.
			int offsetY = (i-(i==2?2:1))*fs;
			Nativ.drawString(gr,"AlegreyaSans-ExtraBold", fs, s, x,fs/4+ offsetY, getWidth() - x,fs,0);
		}
	}

	
	public void display() {
		MenuMaster.baseJavaView.addView(this);
		this.setZ(30000);
		// Starts half a card width past the left edge, 10 pixels below the top.
		this.setCenter(-getWidth()/2, getHeight()/2+10);
		
		NativAnimation naIn = new NativAnimation (this);
		naIn.setCenter(Nativ.getScreenWidth()/2, getHeight()/2+10);
		naIn.setCurve(2);
		naIn.setDuration(10);
		naIn.setProperty("stopSoundFx", "sound/axio.wav");
		addAnimation(naIn);
		
		NativAnimation na = new NativAnimation (this);
		na.setCenter(Nativ.getScreenWidth()+getWidth(), getHeight()/2+10);
		na.setDelay(30);
		na.setDuration(10);
		na.setCurve(1);
		na.setDestroyAfterAnim(true);
		addAnimation(na);
		
		// Kept so that animationFinished advances the queue only after the exit animation, not the
		// slide-in.
		endAn = na;
	}
	

		@Override
	public void animationFinished(NativAnimation anim) {
		super.animationFinished(anim);
		if (endAn==anim) {
			AXIOPadInformer.achievementDisplayDone(this);
		}
	}

}
