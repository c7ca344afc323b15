/*
 * Splits a component's area into equal cells, in percent units, from a "grid" setting written as
 * columns x rows.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuBaseComponent;

import org.json.JSONObject;

public class Grid extends MenuBaseComponent {

	public Grid(JSONObject o) {
		super(o);

	}
	public Rectangle getRectFor(int i) {
		Rectangle rect;
		if (!info.optString("grid","").equals("")) {
			String[] twi=info.optString("grid","1x1").split("x");
			int tw=Integer.parseInt(twi[0]);
			int th=Integer.parseInt(twi[1]);
			// Cells run row by row with integer division, e.g. grid "3x2", i=4: width 33, height
			// 50, x=33*(4%3)=33, y=50*(4/3)=50.
			rect=new Rectangle((100/tw)*(i%tw),(100/th)*(i/tw),(100/tw),(100/th));
		} else {
			rect=new Rectangle(0,0,100,100);
		}
		return rect;
	}

}
