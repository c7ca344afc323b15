package de.nornelin.menu;

import de.nornelin.server.Async;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONObject;

/**
 * A player: a person (bot -1) or a KI (bot 0..6). One line per user in the users file:
 * name TAB bot TAB onlineName TAB onlinePwd TAB the subclass's additional data.
 */
public class MUser implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * All users. Config "activeId" is an index into this list.
	 */
	public static Vector<MUser> user=new Vector<MUser>();

	public String name="";
	public String onlineName="";
	public String onlinePwd="";
	public int bot=-1;
	/**
	 * The portal session. Transient because games holding users are serialized.
	 */
	public transient Async async;

	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name=name;
	}
	public String getOnlineName()
	{
		return onlineName;
	}
	public void setOnlineName(String onlineName)
	{
		this.onlineName=onlineName;
	}
	public String getOnlinePwd()
	{
		return onlinePwd;
	}
	public void setOnlinePwd(String onlinePwd)
	{
		this.onlinePwd=onlinePwd;
	}
	public Async getAsync()
	{
		return async;
	}
	public void setAsync(Async async)
	{
		this.async=async;
	}
	public int getBot()
	{
		return bot;
	}
	public String getScreenName()
	{
		return name;
	}
	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * This user's achievement progress, kept in the config under "progress" -> onlineName, so
	 * writeConfig saves it. It holds one object per known achievement, each naming its
	 * "achievementId"; missing ones are added here.
	 */
	public JSONObject getProgress()
	{
		MConfig c=Factory.getMConfig();
		JSONObject all=c.optJSONObject("progress");
		if (all==null)
		{
			all=new JSONObject();
			c.put("progress",all);
		}
		JSONObject mine=all.optJSONObject(onlineName);
		if (mine==null)
		{
			mine=new JSONObject();
			all.put(onlineName,mine);
		}
		for (MAchievement a:MAchievement.achievements)
		{
			if (mine.optJSONObject(a.getId())==null)
			{
				JSONObject p=new JSONObject();
				p.put("achievementId",a.getId());
				mine.put(a.getId(),p);
			}
		}
		return mine;
	}

	/**
	 * The first user with this name, else the first with this online name, else null.
	 */
	public static MUser getUser(String name)
	{
		for (MUser u:user)
		{
			if (u.name.equals(name))
				return u;
		}
		for (MUser u:user)
		{
			if (u.onlineName.equals(name))
				return u;
		}
		return null;
	}

	public String toData()
	{
		return name+"\t"+bot+"\t"+onlineName+"\t"+onlinePwd+"\t"+getAdditionalData();
	}
	/**
	 * Reads one line written by toData. Any fault gives null.
	 */
	public static MUser fromData(String line,int version)
	{
		try
		{
			String[] p=line.split("\t",-1);
			if (p.length<5||p[0].isEmpty())
				return null;
			MUser u=Factory.createMuser();
			u.name=p[0];
			u.bot=Integer.parseInt(p[1].trim());
			u.onlineName=p[2];
			u.onlinePwd=p[3];
			u.fromAdditionalData(version,p[4].split(" ",-1));
			return u;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * There is no older file format, so nothing is read.
	 */
	public Vector<MUser> fromOldData(Vector<String> lines,int version)
	{
		return null;
	}
	protected String getAdditionalData()
	{
		return "";
	}
	protected void fromAdditionalData(int version,String[] data)
	{
	}
}
