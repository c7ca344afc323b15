/*
 * Draws a locally loaded image at its natural size and opens a browser link on each motion event
 * over it.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;

public class UrlImage extends MenuBaseComponent {

	Image img;
	public UrlImage(JSONObject o) {
		super(o);
		img=MenuMaster.getImageLocal(o.optString("image"));
		setFrame(0,0,img.getImgWidth(),img.getImgHeight());
	}
	public void draw(Object g) {
		super.draw(g);
		Nativ.drawImage(g,img,0,0);
	}
	 public void motionEvent(GeneralMotionEvent me) {
		 // "leftUrl" is used only for touches in the left twelfth, e.g. x < 25 on a 300 px wide
		 // image; other events open "url", with a fixed fallback link when a key is missing.
		 if (info.has("leftUrl")&&me.lastX<getWidth()/12) {
			 Nativ.openBrowser(info.optString("leftUrl","http://info.portal.example/"));
		 } else 
		 Nativ.openBrowser(info.optString("url","http://info.portal.example/"));
	 }

}
