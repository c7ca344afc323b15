package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings, a JSON object written whole to the config file (isJSON) or, for subclasses that
 * are not JSON, as "key=value" lines.
 */
public class MConfig extends JSONObject
{
	public MConfig()
	{
		super();
	}
	public MConfig(String json) throws JSONException
	{
		super(json);
	}
	public boolean isJSON()
	{
		return false;
	}
	public boolean isSound()
	{
		return optBoolean("sound",true);
	}
	/**
	 * Stores value under key. A changed value fires fireConfigChangedEvent, except for the two
	 * keys that record the online comparison itself.
	 */
	public void set(String key,Object value)
	{
		Object old=opt(key);
		put(key,value);
		boolean changed=old==null?value!=null:!old.equals(value);
		if (changed&&!key.equals("modifiedSinceLastOnlineCompare")&&!key.equals("lastOnlineUpdate"))
			fireConfigChangedEvent(key,old,value);
	}
	/**
	 * Marks the config as changed since the last online comparison and tells the menu bus.
	 */
	public void fireConfigChangedEvent(String key,Object oldVal,Object newVal)
	{
		put("modifiedSinceLastOnlineCompare",true);
		MenuBus.busBroadcast("configChanged",key,"value",newVal);
	}
	public void updateAll(JSONObject o)
	{
		if (o!=null)
		{
			for (String k:o.keySet())
				put(k,o.get(k));
		}
	}
	public Vector<String> toData()
	{
		Vector<String> ret=new Vector<String>();
		for (String k:keySet())
			ret.add(k+"="+opt(k));
		return ret;
	}
	public void fromData(Vector<String> lines,int version)
	{
		for (String s:lines)
		{
			int i=s.indexOf('=');
			if (i>0)
				put(s.substring(0,i),s.substring(i+1));
		}
	}
	/**
	 * Replaces every key with those of json. Text that is no JSON object leaves the config as it
	 * was.
	 */
	public void fromJSONString(String json)
	{
		try
		{
			JSONObject o=new JSONObject(json);
			for (String k:new Vector<String>(keySet()))
				remove(k);
			updateAll(o);
		}
		catch (JSONException e)
		{
			Nativ.e("config unreadable",e);
		}
	}
}
