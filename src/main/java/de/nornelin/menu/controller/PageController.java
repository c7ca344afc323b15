/*
 * Forwards menu navigation to MenuMaster: back always goes to page 0, and setPage passes the index
 * on unchanged.
 */
package de.nornelin.menu.controller;

import de.nornelin.menu.MenuBaseController;
import de.nornelin.menu.MenuMaster;

import org.json.JSONObject;

public class PageController extends MenuBaseController {

	public PageController(JSONObject conf) {
		super();
	}
	public void back() {
		MenuMaster.setPage(0);
	}
	
	public void setPage(Integer pg) {
		MenuMaster.setPage(pg);
	}
	
	public void busReceive(JSONObject data) {
		// Only optionChange messages that carry a music flag matter; the flag starts or stops the
		// background music.
		if (data.has("optionChange") && data.has("music")) {
			
			if (data.optBoolean("music")) {
				MenuMaster.backgroundMusic.start();
			} else {
				MenuMaster.backgroundMusic.stop();
			}
		}
	}

}
