/*
 * Keeps a static list of BusReceivers and synchronously hands each broadcast JSONObject, after
 * logging it to stderr, to every receiver in registration order.
 */
package de.nornelin.menu;

import java.util.Vector;

import org.json.JSONObject;

public class MenuBus {

	static Vector<BusReceiver>recs=new Vector<BusReceiver>();
	public static void addBusReceiver(BusReceiver b)
	{
		recs.add(b);
	}
	public static void busBroadcast(Object ...data)
	{
		try
		{
			JSONObject ob=new JSONObject();
			// Arguments are key/value pairs, e.g. ("a",1) gives {"a":1}. An odd count fails and is
			// only printed.
			for (int i=0;i<data.length;i+=2)
			{
				ob.put(data[i].toString(), data[i+1]);
			}
			busBroadcast(ob);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	public static void busBroadcast(JSONObject ob)
	{
		System.err.println("BUS: "+ob.toString());
		for (BusReceiver busReceiver :recs)		
		{
			busReceiver.busReceive(ob);
		}
	}
}
