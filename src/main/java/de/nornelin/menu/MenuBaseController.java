/*
 * A named controller that collects the components registered to it and receives bus messages.
 */
package de.nornelin.menu;

import java.util.Vector;

import org.json.JSONObject;

public class MenuBaseController implements BusReceiver{
	Vector<MenuBaseComponent> regs = new Vector<>();
	MenuBaseComponent[] getControlled(){
		// The result is a new array, so later registrations do not change it.
		return regs.toArray(new MenuBaseComponent[0]);
	}

	public void register(MenuBaseComponent bc){
		regs.add(bc);
	}

	@Override
	public void busReceive(JSONObject o) {

	}
}
