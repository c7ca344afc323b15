/*
 * Shows a single back button labelled through MenuMaster text lookup; pressing it sends the menu
 * to page 0.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.ThreePatchButton;

import org.json.JSONObject;

public class LayButton extends MenuBaseComponent implements ActionReceiver {

	public LayButton(JSONObject o) {
		super(o);
	}
   public void setLanguage(String lang) {
	    clear();
	    ThreePatchButton[] b = ThreePatchButton.createButtons(new String[]{MenuMaster.getText(
	    		"BtnZurueck")}, 1, this);
	    // The frame is sized to the button, and the button is centered at half its size, so it
	    // fills the component exactly.
	    setFrame(0, 0, b[0].getWidth(), b[0].getHeight());
	    addView(b[0]);
	    b[0].setCenter(b[0].getWidth() / 2, b[0].getHeight() / 2);

	  }
   public void action(int a) {
	   // Any action id is accepted; only the presence of an "action" key matters, and the target
	   // page is always 0.
	   if (info.has("action")) {
		   call("setPage",0);
	   }
   }
}
