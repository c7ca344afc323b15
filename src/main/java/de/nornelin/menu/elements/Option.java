/*
 * Renders one boolean setting as a row with a title, a help text and a checkbox made of two
 * stacked images, one visible at a time. The start value is read from AXIOMConfig under the
 * configured option key. A tap flips and stores the value, broadcasts an optionChange message on
 * the menu bus and writes the config. Bus messages about rightHanded move the checkbox to the left
 * or right edge.
 */
package de.nornelin.menu.elements;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.ImageButton;
import de.nornelin.menu.AXIOMConfig;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuBus;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;

public class Option extends MenuBaseComponent implements ActionReceiver {

	boolean on = false;
	boolean left = false;
	String optName = "";
	String text = "";
	String fontName = "AlegreyaSans-Regular";
	ImageButton[] buts;

	public Option(JSONObject o) {
		super(o);
		optName = o.optString("option", "rightHanded");
		text = o.optString("name", "Rechtshaender");
		fontName = o.optString("font", "AlegreyaSans-Regular");
		buts = new ImageButton[] {
				new ImageButton("menu/check_off.png", 0, this),
				new ImageButton("menu/check_on.png", 1, this) };
		addView(buts[0]);
		addView(buts[1]);
		buts[0].scaleToHeight(getHeight() * 7 / 10);
		buts[1].scaleToHeight(getHeight() * 7 / 10);

		buts[0].setCenter(getWidth() - getCX(), getHeight() / 2);
		buts[1].setCenter(getWidth() - getCX(), getHeight() / 2);
		AXIOMConfig fc = AXIOMConfig.get();

		on = fc.optBoolean(optName, false);

		setOn(on);
	}
	/**
	 * Offset of the checkbox center from the edge, 55% of the scaled image width, e.g. 40 px wide
	 * gives 22, which leaves a small margin.
	 */
	int getCX() {
		return buts[0].getScaledWidth() * 55 / 100;
	}
	void setOn(boolean on) {
		this.on = on;
		buts[0].setVisibleState(!on);
		buts[1].setVisibleState(on);
		try {
		// This also runs from the constructor, so listeners get the stored value at creation; bus
		// errors are printed and ignored, so the images still switch.
		MenuBus.busBroadcast("optionChange", true, optName, on);
		} catch (Exception ex) {ex.printStackTrace();}
	}
	public void setLeft(boolean left) {
		
		this.left=left;
		if (left) {
			buts[0].setCenter(getCX(), getHeight() / 2);
			buts[1].setCenter(getCX(), getHeight() / 2);
		} else {
			buts[0].setCenter(getWidth() - getCX(), getHeight() / 2);
			buts[1].setCenter(getWidth() - getCX(), getHeight() / 2);
		}
		repaint();

		
	}
	  public void setLanguage(String lang) {
	  }
/**
 * Button 0 is the off image and button 1 the on image, so pressing the visible off image (a==0)
 * switches the option on, and pressing the on image switches it off.
 */
public void action(int a) {
	AXIOMConfig fc = AXIOMConfig.get();
	if (fc.optBoolean("sound")) {
        MenuMaster.playSoundFX("sound/button.mp3");       
	}
     fc.set(optName, a == 0);
     setOn(a==0);
     MenuData.writeConfig();
}
public void busReceive(JSONObject data) {
	if (data.has("optionChange")&&data.has("rightHanded")) {
		setLeft(!data.optBoolean("rightHanded"));
	}	
}
public void draw(Object g) {
    Nativ.setColor(g, 0, 32);

    Nativ.fillRect(g, 0, 0, this.getWidth(), this.getHeight());
    Nativ.setColor(g, 0);
    // The help text is measured at size 20; if it is wider than the row minus 100 px, the title
    // moves to the top and the help starts at 35 instead of 55 to make room for two lines.
    int sw=Nativ.getStringWidth(fontName,20,MenuMaster.getText(text+"Hilfe"));
    boolean zwei=sw>getWidth()-100;
    // With the checkbox on the left, the text starts after two offsets; the text width always
    // leaves that strip free.
    BaseBoard.drawBorderedString(g,fontName,30,MenuMaster.getText(text),left?getCX()*2:0,zwei?0:20,getWidth()-getCX()*2,30,2, 0xffffff, 0,1);
    
    BaseBoard.drawBorderedString(g,fontName,20,MenuMaster.getText(text+"Hilfe"),left?getCX()*2:0,zwei?35:55,getWidth()-getCX()*2,70,1, 0xffffff, 0,1);
       
  }


}
