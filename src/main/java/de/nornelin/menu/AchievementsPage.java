/*
 * Page offering lists, achievements and two highscore views. The highscore views need web access,
 * otherwise dialog 9 is shown and the lists view opens instead. Each start reopens the lists view,
 * and stop closes the open submenu.
 */
package de.nornelin.menu;

import de.nornelin.menu.sub.Achievements;
import de.nornelin.menu.sub.Highscores;
import de.nornelin.menu.sub.Lists;
import de.nornelin.menu.sub.Submenu;

public class AchievementsPage extends AXIOBasePage{
	public AchievementsPage(String name, int page)
	{
		super(name, page,30);
		menus=new Submenu[]{new Lists(0),
				new Achievements(1),
				new Highscores(2,false),
				new Highscores(3,true)
		};
	}
	public String curLang="notSet";
	@Override
	public void setSubmenu(int page)
	{
		if((page==2||page==3)&&!MenuMaster.bswWeb.hasWeb())
		{
			MenuMaster.addModalDialog(9);
			super.setSubmenu(0);
			return;
		}
		else
			super.setSubmenu(page);
	}
	@Override
	public void start(int formerPage)
	{
		super.start(formerPage);
		if(currentMenu!=null)
		{
			currentMenu.removeView(null);
			currentMenu.stop();
			currentMenu=null;
		}
		// Resetting subPage to -1 keeps setSubmenu(0) from being skipped as unchanged.
		subPage=-1;
		setSubmenu(0);
	}
	@Override
	public void setLanguage(String lang)
	{
		if(!lang.equals(curLang))
		{
			// Achievements are reloaded before super.setLanguage so that the submenus relabel from
			// the new data.
			MenuData.loadAchivements();
			curLang=lang;
		}
		super.setLanguage(lang);
	}
	@Override
	public void stop()
	{
		super.stop();
		setSubmenu(-1);
	}
}
