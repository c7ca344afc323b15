/*
 * Draws a player name over a background image and passes every touch event to another view. On the
 * online page the name is large and bordered; elsewhere it is small, black and near the bottom. In
 * both styles the font shrinks until the name fits.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

public class NameView extends ImageView {
	String name;
	boolean onlinePage;
	JavaView motionTarget;

	public NameView(JavaView motionTarget, boolean onlinePage) {
		super(onlinePage ? "menu/multiuser/bg_name.png" : "menu/multiuser/bg_name_metro.png", Submenu.resizeScale);
		this.onlinePage = onlinePage;
		this.motionTarget = motionTarget;
	}

	@Override
	public void draw(Object g) {
		super.draw(g);

		// A null or empty name draws only the background.
		if(name != null && !name.isEmpty()) {
			if(onlinePage) {
				// The font starts at 80% of the height and shrinks one
				// step until the text fits in 90% of the width, never going below 1.
				int fs = (int) (getHeight() * 0.8);
				int textWidth = Nativ.getStringWidth("LithosPro-Black", fs, name);
				while(fs > 1 && textWidth > getWidth()*0.9) {
					fs--;
					textWidth = Nativ.getStringWidth("LithosPro-Black", fs, name);
				}
				// The y offset centres the text within 92.5% of the height, e.g. height 100 and fs
				// 80 give y 6.
				BaseBoard.drawBorderedString(g, "LithosPro-Black", fs, name, 0, (int)((getHeight()*0.925-fs)/2.0), getWidth(), getHeight(), 1, 0x883719, 0xffffff);
			} else {
				// Off the online page the font starts at 15% of the height and must fit within 80%
				// of the width.
				int fs = (int) (getHeight() * 0.15);
				int textWidth = Nativ.getStringWidth("LithosPro-Black", fs, name);
				while(fs > 1 && textWidth > getWidth()*0.8) {
					fs--;
					textWidth = Nativ.getStringWidth("LithosPro-Black", fs, name);
				}
				Nativ.setColor(g, 0);
				Nativ.drawString(g, "LithosPro-Black", fs, name, 0, (int)(getHeight()*0.85-fs/2), getWidth(), getHeight());
			}
		}
	}

	@Override
	public void motionEvent(GeneralMotionEvent event){
		motionTarget.motionEvent(event);
	}

	public void setName(String name) {
		this.name = name;
		repaint();
	}

}
