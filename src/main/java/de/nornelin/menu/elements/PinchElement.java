/*
 * Shows a language-specific JPEG in a pinch view that fills the component. Image names are the
 * configured base name plus "_" and the language code, starting with "de"; setLanguage loads a new
 * image only when the language changes. After construction, layout or a frame change, the view
 * runs the same sequence: drag from (10,10) to (10,10000), shrinkFull, then size and frame to the
 * component. The view is also stored as AXIOServer.scrollfix.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.ImageView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.PinchView;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.AXIOServer;

import org.json.JSONObject;

public class PinchElement extends MenuBaseComponent {

	ImageView img;
	PinchView p;
	String curLang="de";
	String imageName;
	public PinchElement(JSONObject o) {
		super(o);
		imageName=o.optString("image");
		img=new ImageView(MenuMaster.getImageLocal(imageName+"_de.jpg"));
		p=new PinchView(img,Nativ.getScreenWidth(),Nativ.getScreenHeight());
		addView(p);
		p.startDrag(new JvPoint(10,10));
		p.doDrag(new JvPoint(10,10000));
		p.shrinkFull();
		p.setFrame(0,0,getWidth(),getHeight());
		p.setSize(getWidth(),getHeight());
		AXIOServer.scrollfix=p;
	}
	@Override
	public void setLanguage(String lang) {
		if (!lang.equals(curLang)) {
			img=new ImageView(MenuMaster.getImageLocal(imageName+"_"+lang+".jpg"));
			p.setView(img);

			layout();
			curLang=lang;
		}
	}
	public void draw(Object g) {
		super.draw(g);
	}
	public void layout () {
		super.layout();
		p.startDrag(new JvPoint(10,10));
		p.doDrag(new JvPoint(10,10000));
		p.shrinkFull();
		p.setFrame(0,0,getWidth(),getHeight());
		p.setSize(getWidth(),getHeight());
	}
	@Override
	public void setFrame(int x, int y, int w, int h) {
		super.setFrame(x,y,w,h);
		// p is null until the constructor has created it, so frame changes made before then skip
		// the view.
		if (p!=null) {
			p.setSize(w,h);
			p.setFrame(0,0,w,h);
			p.startDrag(new JvPoint(10,10));
			p.doDrag(new JvPoint(10,10000));
			p.shrinkFull();
			p.setFrame(0,0,getWidth(),getHeight());
			p.setSize(getWidth(),getHeight());
		}

	}
}
