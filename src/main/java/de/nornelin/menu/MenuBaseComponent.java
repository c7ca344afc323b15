/*
 * A view built from a JSON description. It registers itself on MenuBus and with the controller
 * named under "controller", recursively builds its children from "subs" by reflection, and lays
 * itself out in percent of its parent's cell. The parent's "grid" divides it into cells, and the
 * child's "index" picks one of them. Calls named by string are forwarded to the controller by
 * reflection. The width and height in the JSON, 100 by default, form the base size that the
 * scaling modes divide by.
 */
package de.nornelin.menu;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuBaseComponent extends JavaView implements BusReceiver {
	public JSONObject info;

	public MenuBaseComponent(JSONObject o) {
		super(new Rectangle(0, 0, o.optInt("width", 100), o.optInt("height", 100)));
		info = o;
		MenuBus.addBusReceiver(this);
		register();
	}

	public void busReceive(JSONObject o) {

	}

	public void register() {
		if (info.has("controller")) {
			// The controller is looked up by name in MenuHandler.controller and created through
			// its create(). A name with no entry makes get return null and throws here, inside the
			// constructor.
			MenuBaseController cb = MenuHandler.controller.get(info.optString("controller","none")).create();
			cb.register(this);
		}
	}

	public void call(String method) {
		if (info.has("controller")) {
			MenuBaseController cb = MenuHandler.controller.get(info.optString("controller","none")).create();
			try {
				Method methodS = cb.getClass().getMethod(method);
				methodS.invoke(cb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void call(String method, Object... os) {
		if (info.has("controller")) {
			MenuBaseController cb = MenuHandler.controller.get(info.optString("controller","none")).create();
			try {
				// Parameter types are taken from the arguments' runtime classes, so the target
				// method must declare exactly those classes. A null argument or a method with no
				// match throws inside the try and is only printed.
				Class clz[] = new Class[os.length];
				for (int i = 0; i < os.length; i++) {
					clz[i] = os[i].getClass();
				}
				Method methodS = cb.getClass().getMethod(method, clz);
				methodS.invoke(cb, os);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setLanguage(String lang) {

	}

	public void draw(Object gr) {

	}

	public void create() {
		try {
			JSONArray jp = info.optJSONArray("subs");
			if (jp != null) {
				for (int i = 0; i < jp.length(); i++) {
					try {
						// "type" names a class in de.nornelin.menu.elements that needs a public
						// JSONObject constructor. A child that fails is skipped and the rest are
						// still built.
						Class<?> c = Class.forName("de.nornelin.menu.elements." + jp.optJSONObject(i).optString("type"));
						Constructor<?> constructor = c.getConstructor(JSONObject.class);
						MenuBaseComponent ob = (MenuBaseComponent) constructor.newInstance(jp.optJSONObject(i));
						ob.create();
						addView(ob);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Rectangle getRectFor(int i) {
		Rectangle r;
		if (!info.optString("grid","").equals("")) {
			// grid is given as "<columns>x<rows>"
			String[] twi = info.optString("grid","1x1").split("x");
			int tw = Integer.parseInt(twi[0]);
			int th = Integer.parseInt(twi.length > 1 ? twi[1] : twi[0]);
			// Cells are laid out row-major in whole percents. For "3x2" and i=4, the column is
			// 4%3=1 and the row is 4/3=1, giving x 33, y 50, width 33 and height 50. A grid of "4"
			// alone is treated as 4x4.
			r = new Rectangle(100 / tw * (i % tw), 100 / th * (i / tw), 100 / tw, 100 / th);
		} else {
			r = new Rectangle(0, 0, 100, 100);
		}
		return r;
	}

	public void layout() {
		if (info.optString("size", "").equals("fill")){  
		} else if (!info.optString("size", "").equals("")){
		}
		Rectangle parentRect = new Rectangle(0, 0, 100, 100);
		if (parentView instanceof MenuBaseComponent) {
			parentRect = ((MenuBaseComponent) parentView).getRectFor((info.optInt("index", 0)));
		}
		// Left, top, right and bottom are insets in percent of the cell, so width is 100 minus
		// left and right.
		Rectangle percentRect = new Rectangle(info.optInt("left", 0), info.optInt("top", 0), 100 - (info.optInt("right", 0) + info.optInt("left", 0)), 100 - (info.optInt("bottom", 0) + info.optInt("top", 0)));
		int pawi = parentView.getWidth()*parentRect.width/100;
		int pahe = parentView.getHeight()*parentRect.height/100;
		int pax = parentView.getWidth()*parentRect.x/100;
		int pay = parentView.getHeight()*parentRect.y/100;
		// Example: with a parent 400 wide, the full cell and left=right=10, pax becomes 40 and
		// pawi becomes 320. Integer division truncates at each step.
		pax+=percentRect.x*pawi/100;
		pay+=percentRect.y*pahe/100;
		pawi = percentRect.width*pawi/100;
		pahe = percentRect.height*pahe/100;

		// The scale modes keep the base size and scale around the cell center: "scale" scales each
		// axis independently, "scaleX" and "scaleY" apply one axis's ratio to both, "contain" uses
		// the smaller ratio and "fill" the larger. The default, "resize", sets the frame directly.
		if (info.optString("fitWith", "resize").equals("scale")) {
			setRotateScale(((double) pawi) / getWidth(), ((double) pahe) / getHeight(), 0);
			int cx = pax + pawi / 2;
			int cy = pay + pahe / 2;
			setCenter(cx, cy);
		} else if (info.optString("fitWith", "resize").equals("scaleY")) {
			setRotateScale(((double) pahe) / getHeight(), ((double) pahe) / getHeight(), 0);
			int cx = pax + pawi / 2;
			int cy = pay + pahe / 2;
			setCenter(cx, cy);
		} else if (info.optString("fitWith", "resize").equals("scaleX")) {
			setRotateScale(((double) pawi) / getWidth(), ((double) pawi) / getWidth(), 0);
			int cx = pax + pawi / 2;
			int cy = pay + pahe / 2;
			setCenter(cx, cy);
		} else if (info.optString("fitWith", "resize").equals("contain")) {
			double min = Math.min(((double) pawi) / getWidth(), ((double) pahe) / getHeight());
			setRotateScale(min, min, 0);
			int cx = pax + pawi / 2;
			int cy = pay + pahe / 2;
			setCenter(cx, cy);
		} else if (info.optString("fitWith", "resize").equals("fill")) {
			double max = Math.max(((double) pawi) / getWidth(), ((double) pahe) / getHeight());
			setRotateScale(max, max, 0);
			int cx = pax + pawi / 2;
			int cy = pay + pahe / 2;
			setCenter(cx, cy);
		} else {
			setFrame(pax, pay, pawi, pahe);
		}
		super.layout();
	}
}
