/*
 * Hosts the local game submenu and, on each start, replaces any current submenu with a fresh
 * selection of it. Coming from page 2, the number of start buttons depends on whether a saved
 * localGame file exists. Coming from anywhere else, one button is used and dialog 14 is shown when
 * that file exists.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.menu.AXIOBasePage;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

public class LocalPage extends AXIOBasePage {

	public static final int START_MODE_ONE_BUTTON = 0;
	public static final int START_MODE_TWO_BUTTONS = 1;
	
	/**
	 * Read by LocalA.layout to choose which start buttons are visible.
	 */
	public static int startMode = START_MODE_ONE_BUTTON;

	public LocalPage(String splash, int group) {
		super(splash, group, 0);
		menus = new Submenu[] {new LocalA(0)};
	}
	
	public void start(int prevPage){
		super.start(prevPage);
		if (currentMenu != null) {
			currentMenu.removeView(null);
			currentMenu.stop();
			currentMenu = null;
		}
		subPage=-1;
		setSubmenu(0);
		if(prevPage!=2){
			MenuMaster.server.setModus(0);
			if(Nativ.fileExists("localGame")) MenuMaster.addModalDialog(14);			
			startMode = START_MODE_ONE_BUTTON;
		} else {
			if(Nativ.fileExists("localGame")) {
				startMode = START_MODE_TWO_BUTTONS;
			} else {
				startMode = START_MODE_ONE_BUTTON;
			}
		}
		layout();
	}

}
