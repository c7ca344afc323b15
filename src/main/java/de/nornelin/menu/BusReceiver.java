/*
 * Callback for objects that receive JSON messages through busReceive.
 */
package de.nornelin.menu;

import org.json.JSONObject;

public interface BusReceiver 
{
	public void busReceive(JSONObject message);
}
