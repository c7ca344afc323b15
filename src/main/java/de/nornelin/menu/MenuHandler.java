/*
 * Parses the menu_json resource, when constructed, into two static tables keyed by each entry's
 * "name": Controller and Page wrappers that keep their raw JSON. Page.createPage builds a new
 * MenuBasePage and fills it by reflection with components from de.nornelin.menu.elements.
 * Controller.create instantiates a class from de.nornelin.menu.controller, registers it on MenuBus
 * and caches it for later calls. A parse error is printed and stops loading the remaining entries,
 * but entries already put stay.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuHandler {
 
	public static Hashtable<String, Page> pages=new Hashtable<String,MenuHandler.Page>();
	public static Hashtable<String, Controller> controller=new Hashtable<String,MenuHandler.Controller>();
	
	public MenuHandler()
	{
		Vector<String>lines=Nativ.readResourceFile("menu_json");
		if (!lines.isEmpty())
		{
			try {
				 JSONObject jo=new JSONObject(MenuData.getJSON(lines));				
				 JSONArray cont=jo.optJSONArray("controller");				
			     if (cont!=null)
				 {
						 for (int i=0;i<cont.length();i++)
						 {
							 Controller c= new Controller(cont.getJSONObject(i));
							 // A missing name becomes "", and a duplicate name replaces the
							 // earlier entry.
							 controller.put(c.name, c);
						 }
				  }
			     JSONArray jp=jo.optJSONArray("pages");
			     if (jp!=null)
				 {
						 for (int i=0;i<jp.length();i++)
						 {
							 Page p= new Page(jp.getJSONObject(i));
							 pages.put(p.name, p);
						 }
				  }
			} catch (Exception e) {
				e.printStackTrace();				
			}			
		}
		
	}
	class Page
	{
		String name;
		JSONObject info;
		public Page(JSONObject info)
		{
			this.name=info.optString("name","");
			this.info=info;			 
		}
		public MenuBasePage createPage(int nr)
		{
			// Each call builds a new page; unlike controllers, pages are not cached.
			MenuBasePage page=new MenuBasePage(name,nr);
			try {
				 
				 JSONArray jp=info.optJSONArray("subs");
				 if (jp!=null)
				 {
						 for (int i=0;i<jp.length();i++)
						 {
							
							 try {
								 // type is a class name inside de.nornelin.menu.elements with a public
								 // constructor taking a JSONObject. A failing sub is printed and
								 // skipped, and the page keeps the others.
								 Class<?>c=Class.forName("de.nornelin.menu.elements."+ jp.optJSONObject(i).optString("type"));
								 Constructor<?> constructor = c.getConstructor(JSONObject.class);
								
								 MenuBaseComponent ob=(MenuBaseComponent) constructor.newInstance(jp.optJSONObject(i));
								 // create runs on each component before it is added to the page.
								 ob.create();
								 page.addView(ob); 
							 } catch (Exception e) {
									e.printStackTrace();
							}
							 
						 }
				  } 
			} catch (Exception e) {
				e.printStackTrace();				
			}
			return page;
		}
	}
	class Controller
	{
		MenuBaseController ctrl;
		String name;
		JSONObject info;
		public Controller(JSONObject info)
		{
			this.name=info.optString("name","");
			this.info=info;			 
		}
		public MenuBaseController create()
		{
			MenuBaseController ob;
			// Later calls return the cached instance without registering it on the bus again. If
			// construction failed, ctrl stays null and the next call tries again.
			if(ctrl!=null)
			{
				ob=ctrl;
			}
			else
			{
				ob=null;
				try {
					Class<?>c=Class.forName("de.nornelin.menu.controller."+info.optString("type"));
					Constructor<?> constructor = c.getConstructor(JSONObject.class);
					// The constructor receives the entry's "constructor" object, which is null
					// when that key is missing.
					ob=(MenuBaseController) constructor.newInstance(info.optJSONObject("constructor"));
					MenuBus.addBusReceiver(ob);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ctrl=ob;
			}
			return ob;
		}		
	}
	
}
