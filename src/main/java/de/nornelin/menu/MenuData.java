/*
 * Loads and saves the MUser, MAchievement and MRecord lists and the configuration through Nativ.
 * It also runs a loop that calls the local board's think every 200 ms while an offline game page
 * is current, and otherwise sleeps for 1 s. Line-based files start with a "V:<n>" version line,
 * which is stripped before the remaining lines are parsed one by one. When a saved file is empty
 * or yields nothing, a language resource is read instead and the write flag is set, so readData
 * persists the result through writeData. Configuration may be versioned lines or JSON, and getJSON
 * and getLocalized help read JSON resources.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuData implements Runnable{
	public static final boolean demoMode=false;
	private static boolean online=false;
	public static MSpiel spiel=Factory.createMSpiel();
	static void startUp()
	{
		Thread th=new Thread(new MenuData(),"MenuData");
		th.start();
		readConfig();
	}
	
	public void run()
	{
		while (true)
		{
			// Thinking only happens when a page is current, that page is a game page, and online
			// is false.
			if (MenuMaster.curPage>-1&&MenuMaster.backGrounds[MenuMaster.curPage].isGamePage()&&!online)
			{
				MenuMaster.server.localBoard.think();				
				try
				{
					Thread.sleep(200);
				}
				catch (Exception e)
				{
					
				}
			}
			else
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e)
				{
					
				}
				
			}
		}
	}
	/**
	 * 
	 * @param pl Daten aus dem String Vector
	 * @param version Dateiversion
	 */    
	public static void readDataN(Vector<String> pl,int version)
	{
		// The first line that does not give a named user stops the loop, and the whole vector is
		// then reparsed with fromOldData; users added from earlier lines stay in the list.
		boolean tryOld=false;
		if (pl.size()>0)
		{
			for (int i=0;i<pl.size()&&!tryOld;i++)
			{
	    		MUser user=MUser.fromData(pl.get(i),version);
				if (user!=null&&user.getName()!=null)
						MUser.user.add(user);
				else
					tryOld=true;
			}
		}         
		if (tryOld) //Altern Format einlesen
		{
			Vector<MUser>users=Factory.createMuser().fromOldData(pl, version);
			if (users!=null)
			{
				for (MUser u:users)
				{
					MUser.user.add(u);
				}
			}
		}
	}
	public static void readDataA(Vector<String> pl,int version)
	{
		if (pl.size()>0)
		{
			Nativ.i("Lese Achivements");
			for (int i=0;i<pl.size();i++)
			{
				Nativ.d("Zeile: "+i);
				MAchievement ach=MAchievement.fromData(pl.get(i),version);
				// Entries that parse to null or have a null id are skipped.
				if (ach!=null&&ach.getId()!=null)
					MAchievement.achievements.add(ach);  
			}
		}		 
	}
	public static void readDataR(Vector<String> pl,int version)
	{
		if (pl.size()>0)
		{				
			for (int i=0;i<pl.size();i++)
			{
				MRecord rec=MRecord.fromData(pl.get(i),version);
				if (rec!=null&&rec.getId()!=null)
					MRecord.records.add(rec);  
			}
		}		 
	}

	public static boolean loadAchivements()
	{
		boolean write=false;
		MAchievement.achievements.removeAllElements();
		int versionA=-1;
		// The JSON resource is tried first; each element of its "achivements" array goes through
		// fromJson with the file's "version" (default 0). A parse error returns false at once and
		// keeps whatever was already added.
		Vector<String>ach=Nativ.readResourceFile("achivements_json");
		if (!ach.isEmpty())
		{
			try {
				 JSONObject jo=new JSONObject(getJSON(ach));
				 int ver=jo.optInt("version",0);
				 JSONArray ja=jo.optJSONArray("achivements");
				 if (ja!=null)
				 {
					 for (int i=0;i<ja.length();i++)
					 {
						 MAchievement.achievements.add(MAchievement.fromJson(ja.getJSONObject(i),ver));
					 }
				 }
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
		}
		
		// If the JSON resource had lines, ach still holds them, and since JSON does not start with
		// "V:", versionA stays -1 and the line-based read is skipped.
		if (ach==null||ach.size()<1)
		{
			write=true;
			ach=Nativ.readResourceFile("achievements_res_"+MenuMaster.language);
		}
		// A header needs at least one data line after it; e.g. ["V:3","a","b"] gives versionA 3
		// and the lines ["a","b"], while ["V:3"] alone leaves versionA at -1.
		if (ach.size()>1&&ach.get(0).startsWith("V:"))
		{
			versionA=Nativ.toInt(ach.get(0).substring(2));
			ach.removeElementAt(0);
		}
		if (versionA>-1)
		{      
			try
			{
				readDataA(ach,versionA);
			}
			catch (Exception ex)
			{
				Nativ.e("",ex);
				MAchievement.achievements.removeAllElements();
			}		        	     
		}
		// This also covers the case where an exception cleared the list: the language resource is
		// read again and the write flag is set.
		if (MAchievement.achievements.size()==0)
		{
			write=true;
			ach=Nativ.readResourceFile("achievements_res_"+MenuMaster.language);
			if (ach.size()>1&&ach.get(0).startsWith("V:"))
			{
				versionA=Nativ.toInt(ach.get(0).substring(2));
				ach.removeElementAt(0);
			}
			if (versionA>-1)
			{        
				try
				{
					readDataA(ach,versionA);
				}
				catch (Exception e)
				{
					MAchievement.achievements.removeAllElements();
				}      
			}      
		}
		// true means a resource default was used, so readData will save all the lists.
		return write;
	}
	public static void readData()
	{
		
		boolean write=loadAchivements();
		MRecord.records.removeAllElements();
		Vector<String>rec;
		int versionR=-1;
		
		rec=Nativ.readFile("records");		
		// The saved "records" file comes first, then the resource records_res_<language>; this
		// resource result is assumed non-null.
		if (rec==null||rec.size()<1)
		{
			write=true;
			rec=Nativ.readResourceFile("records_res_"+MenuMaster.language);
		}
		if (rec.size()>1&&rec.get(0).startsWith("V:"))
		{
			versionR=Nativ.toInt(rec.get(0).substring(2));
			rec.removeElementAt(0);
		}
		if (versionR>-1)
		{      
			try
			{
				readDataR(rec,versionR);
			}
			catch (Exception ex)
			{
				Nativ.e("",ex);
				MRecord.records.removeAllElements();
			}      
		}
		if (MRecord.records.size()==0)
		{
			write=true;
			rec=Nativ.readResourceFile("records_res_"+MenuMaster.language);
			if (rec.size()>1&&rec.get(0).startsWith("V:"))
			{
				versionR=Nativ.toInt(rec.get(0).substring(2));
				rec.removeElementAt(0);
			}
			if (versionR>-1)
			{        
				try
				{
					readDataR(rec,versionR);
				}
				catch (Exception e)
				{
					MRecord.records.removeAllElements();
				}      
			}      
		}               
		MUser.user.removeAllElements();
		Vector<String>pl;
		int version=-1;
		String usersFile="users";
		// On the system "Simulator", the property usersFile can rename the file (default "users");
		// writeData applies the same rule, so reads and writes match.
		if (Nativ.getSystem().equals("Simulator"))
		{			
			usersFile=System.getProperty("usersFile", "users");
		}
		pl=Nativ.readFile(usersFile);
		if (pl==null||pl.size()<1)
		{
			// Resources are tried in order until one is non-empty; e.g. language "fr" tries
			// users_res_fr, users_res_en, users_res_de and then users_res.
			String pend []={"_"+MenuMaster.language,"_en","_de",""};
			for (String p:pend)
			{
				pl=Nativ.readResourceFile("users_res"+p);
				if (pl!=null&&!pl.isEmpty())
				{
					break;					
				}
			}
		}
		if (pl.size()>1&&pl.get(0).startsWith("V:"))
		{
			version=Nativ.toInt(pl.get(0).substring(2));
			pl.removeElementAt(0);
		}
		if (version>-1)
		{
			try
			{
				readDataN(pl,version);
			}
			catch (Exception ex)
			{
				Nativ.e("",ex);
				MUser.user.removeAllElements();
			}
		}
		// Users loaded only from resources do not set write; only achievement or record fallbacks
		// do.
		if (write)
		{
			writeData();
		}
		spiel=Factory.createMSpiel();
	}
	public static void writeData()
	{		
	    Vector<String>strs=new Vector<String>();
	    // Each file starts with a "V:" header carrying the Factory's current version, which is the
	    // form that readData strips.
	    strs.add("V:"+Factory.getUserFileVersion());
	    for (int i=0;i<MUser.user.size();i++)
	    {
	    	MUser user=MUser.user.elementAt(i);
	    	strs.add(user.toData());
	    }
	    String usersFile="users";

		if (Nativ.getSystem().equals("Simulator"))
		{
			usersFile=System.getProperty("usersFile", "users");
		}
	    // Each failed write sends the app to page 0 with modalAfter 101, and writing continues
	    // with the next file.
	    if (!Nativ.writeText(usersFile,strs))
		{		
			MenuMaster.setPage(0);
			MenuMaster.modalAfter=101;
		}
	    Vector<String>strsA=new Vector<String>();
	    strsA.add("V:"+Factory.getAchievementFileFersion());
	    for (int i=0;i<MAchievement.achievements.size();i++)
	    {
	    	MAchievement ach=MAchievement.achievements.elementAt(i);
	    	strsA.add(ach.toData());
	    }
	    if (!Nativ.writeText("achievements",strsA))
		{
			MenuMaster.setPage(0);
			MenuMaster.modalAfter=101;
		}
	    Vector<String>strsR=new Vector<String>();
	    strsR.add("V:"+Factory.getRecordFileVersion());
	    for (int i=0;i<MRecord.records.size();i++)
	    {
	    	MRecord rec=MRecord.records.elementAt(i);
	    	strsR.add(rec.toData());
	    }
	    if (!Nativ.writeText("records",strsR))
		{
			MenuMaster.setPage(0);
			MenuMaster.modalAfter=101;
		}
	
	}
	public static void writeConfig()
	{
		MConfig c =Factory.getMConfig();
		Vector<String>strs=new Vector<String>();
	    // A JSON config is stored as one line from toString; otherwise a version header is
	    // followed by the data lines.
	    if (c.isJSON())
	    {
	    	strs.add(c.toString());
	    }
	    else
	    {
			strs.add("V:"+Factory.getConfigFileVersion());
			strs.addAll(c.toData());
	    }
	    if (!Nativ.writeText("config",strs))
		{		
			MenuMaster.setPage(0);
			MenuMaster.modalAfter=101;
		}
	}	
	public static void readConfig()
	{		
		// Reading the config also clears MUser.user; readData refills it later.
		MUser.user.removeAllElements();	
		MConfig c =Factory.getMConfig(); 
	    Vector<String>pl;
	    pl=Nativ.readFile("config");
	    // An empty saved config falls back to the "config" resource; if both are empty, the config
	    // object is left untouched.
	    if (pl.size()<1)
	    {
	    	pl=Nativ.readResourceFile("config");
	    	if (pl.size()<1)
	    		return;	    		    	
	    }
	    // The first line picks the format: "V:" means versioned lines, "{" means JSON joined by
	    // getJSON, and anything else is ignored.
	    if (pl.get(0).startsWith("V:"))
	    {	
			int version=Nativ.toInt(pl.get(0).substring(2));
			pl.removeElementAt(0);
			if (version>-1)
			{
				c.fromData(pl,version);
			}
	    }
	    else
	    {
	    	
	    	if (pl.get(0).startsWith("{"))
	    	{
	    		c.fromJSONString(getJSON(pl));
	    	}
	    }
	    
	}	
	public static String getJSON(Vector<String> data)
	{
		StringBuilder sb=new StringBuilder();
		for (String s:data)
		{
			// Lines whose trimmed text starts with "//" are dropped, and the rest are joined
			// without separators; e.g. ["{","// note","\"a\":1}"] gives {"a":1}.
			if (!s.trim().startsWith("//"))
				sb.append(s);
		}
		return sb.toString();
	}
	public static String getLocalized(JSONObject jo)
	{
		 String ret="";
		 if (jo!=null)
		 {
		 	// Falls back from the current language to "en", then "de", then ""; e.g.
		 	// {"en":"Start"} with language fr gives "Start". An empty value for the current
		 	// language also falls through.
		 	if (jo.has(MenuMaster.language))
		 		ret= jo.optString(MenuMaster.language,"");
			if (ret.isEmpty())
				ret= jo.optString("en","");
	 		if (ret.isEmpty())
	 			ret=jo.optString("de","");
		 }
		 return ret;		
	}
	public static String getLocalized(JSONObject jo,String name)
	{
		return getLocalized(jo,name,name);
	}
	public static String getLocalized(JSONObject jo,String name,String def)
	{
		// Unlike the one-argument form, jo must not be null here; if name is missing, def is
		// returned.
		JSONObject joLang =jo.optJSONObject(name);
		return joLang!=null?getLocalized(joLang):def;
	}
}
