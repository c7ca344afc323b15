/*
 * Image button with a text label that plays the button sound on input and fits its label inside
 * the button. The font size is computed on the first draw and cached until setText resets it.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

/**
 * Image button that draws a text label, shrinking the font until it fits the button width
 */

public class PlainButton extends ImageButton {
    public String text="";
	public PlainButton(String imageName, int actionId, ActionReceiver parent, double heightScale) {
		super(imageName, actionId, parent, heightScale);
	}

	public PlainButton(String imageName, int actionId, ActionReceiver parent, String text, double heightScale) {
		super(imageName, actionId, parent, heightScale);
		this.text=text;
	}
	public void setText(String text){
		this.text=text;
		// Resetting fs to -1 forces draw to recompute the size and position for the new text.
		fs=-1;
		repaint();
	}

	@Override
	public void motionEvent(GeneralMotionEvent motionEvent) {
		// The sound plays only for enabled buttons, when lastAction is 0 and sound is enabled in
		// the config.
		if (isEnabled() && motionEvent.lastAction==0 && Factory.getMConfig().isSound()) MenuMaster.playSoundFX(OnlineWrapper.SOUND_BUTTON);
        super.motionEvent(motionEvent);
    }

	/**
	 * Cached font size and text offset; they are only recomputed after setText, not when the
	 * button is resized.
	 */
	int fs=-1;
	int textY;
	@Override
	public void draw(Object g) {
		super.draw(g);
		if (text!=null && !text.isEmpty()) {
			if (fs<0){
				// Starts at 60% of the height and shrinks one step at a time until the text fits
				// 80% of the width or fs reaches 1.
				fs=(int)(getHeight()*0.6);
				int maxWidth=(int)(getWidth()*0.8);
				while(Nativ.getStringWidth(OnlineWrapper.FONT_BUTTON,fs,text)>maxWidth && fs>1) fs--;
				// E.g. height 50 gives fs 30 and textY (int)(25-19.5)=5.
				textY=(int)(getHeight()/2-fs*0.65);
			}
            // The plain button image gets flat text; every other image gets text drawn with a
            // border.
            if (img.getName().indexOf("menu/multiuser/btn_plain.png")>-1) {
                Nativ.setColor(g, OnlineWrapper.COLOR_BUTTON);
                Nativ.drawString(g, OnlineWrapper.FONT_BUTTON, fs, text, 1, textY, getWidth(), getHeight(), 1);
            } else {
                BaseBoard.drawBorderedString(g, OnlineWrapper.FONT_BUTTON, fs, text, 0, textY, getWidth(), getHeight(), 1, 0, OnlineWrapper.COLOR_BUTTON);
            }
        }
    }

}
