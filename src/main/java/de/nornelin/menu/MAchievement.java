package de.nornelin.menu;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An achievement as read from achivements_json: "id", localized "name" and "beschreibung", and
 * the ascending "targets" that give its levels. One JSON object per line in the achievements
 * file.
 */
public class MAchievement extends JSONObject
{
	public static Vector<MAchievement> achievements=new Vector<MAchievement>();
	public String id;

	public static MAchievement getAchievement(String id)
	{
		for (MAchievement a:achievements)
		{
			if (a.id!=null&&a.id.equals(id))
				return a;
		}
		return null;
	}
	public static Vector<MAchievement> getAchievements()
	{
		return achievements;
	}
	public String getId()
	{
		return id;
	}
	public String getName()
	{
		return MenuData.getLocalized(this,"name");
	}
	public String getBeschreibung()
	{
		return MenuData.getLocalized(this,"beschreibung");
	}
	public int[] getTargets()
	{
		JSONArray ja=optJSONArray("targets");
		int[] ret=new int[ja==null?0:ja.length()];
		for (int i=0;i<ret.length;i++)
			ret[i]=ja.optInt(i);
		return ret;
	}
	public static MAchievement fromJson(JSONObject jo,int version)
	{
		MAchievement a=Factory.createMAchievement();
		for (String k:jo.keySet())
			a.put(k,jo.get(k));
		a.id=jo.optString("id",null);
		a.fromAdditionalData(version,jo);
		return a;
	}
	/**
	 * Reads one line written by toData; a faulty line gives null.
	 */
	public static MAchievement fromData(String line,int version)
	{
		try
		{
			return fromJson(new JSONObject(line),version);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	public String toData()
	{
		String add=getAdditionalData();
		if (add.isEmpty())
			return toString();
		JSONObject o=new JSONObject(toString());
		o.put("additional",add);
		return o.toString();
	}
	protected String getAdditionalData()
	{
		return "";
	}
	protected void fromAdditionalData(int version,JSONObject data)
	{
	}
}
