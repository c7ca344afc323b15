/*
 * Shows the active user's achievements as a vertically scrolling list of rows, each with a level
 * badge, an achievement picture, a title, a description and a progress line. languageChanged
 * builds the row data from the user's progress JSON and the achievement definitions. While
 * initAchievements is set, it also renders each achievement picture into an offscreen image that
 * the rows later load. ListView scrolls on drags and keeps moving after a quick release through
 * rundo. ListItem and AchImg pass motion events up to the list. start calls languageChanged, so
 * the rows are rebuilt each time the page opens.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.AXIOMAchievement;
import de.nornelin.menu.AXIOMUser;
import de.nornelin.menu.AchievementsPage;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.ThreePatchButton;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Achievements extends Submenu implements ActionReceiver {
	/**
	 * Size that each source picture is drawn into offscreen, scaled by resizeScale like the other
	 * menu images.
	 */
	static int achWidth = (int) (196.0  * Submenu.resizeScale);
	static int achHeight = (int)(195.3 * Submenu.resizeScale);
	boolean initAchievements = true;

	/**
	 * Each entry is {level reached, achievement id, title, description, progress text}. ListItem
	 * uses entries 0 and 1 to build image names and draws entries 2 to 4.
	 */
	public List<String[]> achievements = new ArrayList<String[]>();
	ThreePatchButton zurueck;
	
	public Achievements(int id) {
		super(id);
		zurueck = new ThreePatchButton("menu/button", MenuMaster.getText("BtnZurueck"), getWidth()/8, 0, this);
		addView(zurueck);

		listContainer = new JavaView(new Rectangle(10, 10));
		addView(listContainer);

		list = new ListView();
		listContainer.addView(list);

		layout();
	}

	public void languageChanged() {
		zurueck.setText(MenuMaster.getText("BtnZurueck"));

		// A fresh list on every call keeps rows from piling up; with no active user the view is
		// given an empty list.
		achievements = new ArrayList<String[]>();
		AXIOMUser user = OnlineWrapper.getActiveUser();
		if(user != null) {
			boolean initDone = false;
	
			Vector<MAchievement> mas = MAchievement.getAchievements();
			for(int i=0; user != null && i < mas.size(); i++) {
				AXIOMAchievement ma = (AXIOMAchievement)mas.get(i);
				JSONObject prog = user.getProgress().optJSONObject(ma.getId());
				if(prog == null) {
					// initDone is reset by any achievement without progress, so initAchievements
					// is cleared only when the last achievement in the vector has progress.
					initDone = false;
					continue;
				}
	
				if(initAchievements) {
					for(int lev=0; lev<5; lev++) {
						MenuMaster.getImageLocal("menu/achievement_"+lev+".png", Submenu.resizeScale);
					}

					initDone = true;
					String achKey = ma.id;
					// Drops the part after the last colon so that variants share one source
					// picture: an id "x:2" loads achievement_x.png but stores the result under
					// achievement_x:2.png.
					int idx = achKey.lastIndexOf(':');
					if(idx > -1) {
						achKey = achKey.substring(0, idx);
					}
					String name = "pics/menu/achievement_"+achKey+".png";
					Nativ.loadImage(name, Submenu.resizeScale);
					// The loaded picture is drawn into an achWidth by achHeight offscreen and
					// stored under the full id, which AchImg then loads as its foreground.
					Object resized = Nativ.createOffScreen(achWidth, achHeight);
					Nativ.drawImage(resized, name, 0, 0, achWidth, achHeight);
					Nativ.unloadImage(name);
					Nativ.storeOffScreen("menu/achievement_"+ma.id+".png");
				}
	
				String title = ma.getName();
				String description = ma.getBeschreibung();
				String progressText = "";
				try {
					int levelFullfilled = prog.optInt("levelFullfilled", 0);
					int progress = prog.optInt("progress", 0);
					String sProgress = getReplacement(ma.optJSONArray("nochZuErfuellen"), levelFullfilled, progress);
					// While levels remain (targetAnz defaults to 3), sub is the distance to the
					// next target. For example, target 10 with progress 7 gives sub 3, and both
					// numbers pass through getReplacement before filling $progress and $sub.
					if(levelFullfilled < ma.optInt("targetAnz", 3)) {
						int sub = ma.optJSONArray("targets").getInt(levelFullfilled)-progress;
						String sSub = getReplacement(ma.optJSONArray("nochZuErfuellen"), levelFullfilled, sub);
						progressText = ma.nochZuErfuellen(levelFullfilled).replace("$progress", sProgress).replace("$sub", sSub);
					}
					// At the top level every "$" in the level text is replaced by the progress
					// replacement.
					if(levelFullfilled == ma.optInt("targetAnz", 3)) {
						progressText = ma.nochZuErfuellen(levelFullfilled).replace("$", ""+sProgress);
					}
					achievements.add(new String[] { ""+levelFullfilled, ma.id, title, description, progressText});
				} catch(JSONException ex) {
					ex.printStackTrace();
				}
			}
			if(initDone) {
				initAchievements = false;
			}
			
		}
		list.setList(achievements);
		super.languageChanged();
	}

	/**
	 * Takes the replacements of the level entry for the current language, falling back to en and
	 * then de. It maps the number's string to text, uses the "*" key when there is no exact match
	 * or the match is "-", and puts the number in for "$sub". For example, {"1":"once","*":"$sub
	 * times"} gives "once" for 1 and "4 times" for 4; with no replacements the plain number is
	 * returned.
	 */
	private String getReplacement(JSONArray array, int levelFullfilled, int val) {
		JSONObject entry = array.optJSONObject(levelFullfilled);
		JSONObject replacements = entry.optJSONObject("replacements-"+MenuMaster.language);
		if(replacements == null) {
			replacements = entry.optJSONObject("replacements-en");
		}
		if(replacements == null) {
			replacements = entry.optJSONObject("replacements-de");
		}
		String sVal = ""+val;
		String ret = sVal;
		if(replacements != null) {
			ret = replacements.optString(sVal, "-").replace("$sub", ""+val);
			if(ret.equals("-")) {
				ret = replacements.optString("*", sVal).replace("$sub", ""+val);
			}
		}
		return ret;
	}

	public void action(int action) {
		// An action with its low ten bits clear switches the parent AchievementsPage back to
		// submenu 0.
		if((action & 0x3ff) == 0) {
			((AchievementsPage)parentView).setSubmenu(0);
		}
	}

	public void layout() {
		super.layout();
		int offY = (int)(getHeight()*0.007);
		int offX = (int)(getWidth()*0.03);
		// The list takes the top 64% of the height, and the back button is centred at 82% and
		// scaled to 12% of the height.
		listContainer.setFrame(offX, offY, getWidth()-2*offX, (int)(getHeight()*0.642));
		list.layout();

		double buttonScale = getHeight()*0.12 / zurueck.getHeight();
		zurueck.setCenter(getWidth()/2, (int)(getHeight()*0.82));
		zurueck.setScale(buttonScale);

		// Clipping hides rows that have been scrolled outside the container.
		listContainer.setClipToBounds(true);
	}

	public void start(int previousPage) {
		languageChanged();
		super.start(previousPage);
	}

	public void stop() {
		super.stop();
	}

	public void rundo() {
		list.rundo();
		super.rundo();
	}

	public JvPoint getPos() {
		Dimension d = MenuMaster.getScreenSize();
		return new JvPoint(d.width/2, d.height/2);
	}

	JavaView listContainer;
	ListView list;
	class ListView extends JavaView {
		Vector<ListItem> items = new Vector<ListItem>();
		int dragY;
		int dragDelta;
		int moveDelta;
		long lastDrag;
		String filter;

		public ListView() {
			super(new Rectangle(10,10));
		}

		/**
		 * Old rows are destroyed first, and each new row gets its index, which ListItem.layout
		 * uses for its vertical position.
		 */
		void setList(List<String[]> l) {
			while(!items.isEmpty()) {
				items.remove(0).destroy();
			}
			for(int i=0; i<l.size(); i++) {
				ListItem li = new ListItem(i, l.get(i));
				addView(li);
				items.add(li);
			}
			layout();
			repaint();
		}

		public void motionEvent(GeneralMotionEvent event) {
			JavaView p = parentView;
			// When the content is shorter than its container there is nothing to scroll.
			if(getHeight() < p.getHeight()) return;
			
			// Divides screen movement by the submenu's vertical scale to get list units.
			double scale = p.parentView.getScaleY();
			switch(event.lastAction) {
				case 0: {
					dragY = event.lastScreenY;
					lastDrag = 0L;
					moveDelta = 0;
				} break;
				case 1:
				case 3: {
					if(dragDelta != 0) {
						// A release within 100 ms of the last move starts a fling of ten times
						// that move, for example a last delta of 8 gives moveDelta 80.
						if(System.currentTimeMillis()-lastDrag < 100) {
							moveDelta = dragDelta * 10;
						}
					}
					dragDelta = 0;
				} break;
				case 2: {
					dragDelta = (int)((dragY - event.lastScreenY) / scale);
					dragY = event.lastScreenY;
					int y = getCenter().y - dragDelta;
					// The centre is kept between p height minus half the list height and half the
					// list height, so the list's edges never move inside the container.
					if(y < p.getHeight() - getHeight()/2) {
						y = p.getHeight() - getHeight()/2;
					}
					else if(y > getHeight()/2) {
						y = getHeight()/2;
					}
					setCenter(getCenter().x, y);
					lastDrag = System.currentTimeMillis();
				} break;
			}
		}

		public void rundo() {
			JavaView p = parentView;
			int d;
			if(p != null && moveDelta != 0) {
				// Each frame moves by a tenth of moveDelta and then keeps 90% of it: 80 moves 8,
				// then 72 moves 7, and so on until the tenth truncates to 0 or an edge stops it.
				d = (int)(moveDelta*0.1);
				if(d==0) {
					moveDelta = 0;
				} else {
					moveDelta = (int)(moveDelta*0.9);
					int y = getCenter().y - d;
					if(y < p.getHeight() - getHeight()/2) {
						y = p.getHeight() - getHeight()/2;
						moveDelta = 0;
					}
					else if(y > getHeight()/2) {
						y = getHeight()/2;
						moveDelta = 0;
					}
					setCenter(getCenter().x, y);
				}
			}
		}

		public void layout() {
			JavaView p = parentView;
			if(p != null) {
				int h = 10;
				if(!items.isEmpty()) {
					items.get(0).layout();
					h = items.get(0).getHeight();
				}
				// Height is the row count times the first row's height plus a sixth of a row, or
				// 10 when there are no rows.
				setFrame(0, 0, p.getWidth(), items.size()>0 ? items.size()*h + h/6 : 10);
			}
			super.layout();
		}
	};

	class ListItem extends JavaView {
		Image achievement;
		int id;
		String[] contents;
		int textY;
		int x;
		int state = -1;
		int fs = -1;
		boolean toRemove = false;
		boolean toAdd = false;
		AchImg ai;

		public ListItem(int id, String[] contents) {
			super(new Rectangle(10,10));
			this.id = id;
			this.contents = contents;
			// Badge 0 is loaded only so that layout can take the row height from it; the AchImg
			// pairs the level badge with the stored picture.
			achievement = MenuMaster.getImageLocal("menu/achievement_0.png", Submenu.resizeScale);
			ai = new AchImg("menu/achievement_"+contents[0]+".png", "menu/achievement_"+contents[1]+".png");
			addView(ai);
		}

		public void layout() {
			super.layout();
			if(parentView != null) {
				// A row is 1.15 badge heights tall and its centre sits at id*h + 0.7h, so rows
				// stack with a 0.2h gap above the first. The picture fills 90% of the row and is
				// aligned to the left.
				int h = (int)(achievement.getImgHeight()*1.15);
				int w = parentView.getWidth();
				setFrame(0, 0, w, h);
				setCenter(w/2, id*h + (int)(h*0.7));
				ai.setScale(h*0.9/ai.getHeight());
				ai.setCenter(ai.getScaledWidth()/2, h/2);
			}
		}

		public void motionEvent(GeneralMotionEvent event) {
			if(parentView != null) {
				parentView.motionEvent(event);
			}
		}

		public void setContents(String[] contents) {
			this.contents = contents;
			repaint();
		}

		public void draw(Object g) {
			super.draw(g);
			int imgWidth = ai.getScaledWidth();
			// Text starts at 1.1 picture widths; the base font is a fifth of the row height and
			// the title is 1.5 times that.
			x = (int)(imgWidth * 1.1);
			fs = getHeight()/5;
			String[] shown = contents.clone();
			for(int i=2; i<contents.length; i++) {
				int fs = this.fs;
				if(i==2) {
					fs+=fs/2;
				}
				// shorten the text until it fits next to the image
				String s = contents[i];
				// Each pass cuts one more character and appends " ..." until the text fits within
				// 98% of the remaining width, stopping at a single character.
				for(int l=s.length(); l>1; l--) {
					if(Nativ.getStringWidth("AlegreyaSans-ExtraBold", fs, s) > (getWidth()-x)*0.98) {
						s = contents[i].substring(0, l-1)+" ...";
					} else {
						break;
					}
				}
				// Only the drawn copy is shortened, so later draws start from the full text.
				shown[i] = s;
			}
			Nativ.setColor(g, 0xFFFFFF);
			for(int i=2; i<contents.length; i++) {
				int fs = this.fs;
				if(i==2) {
					fs+=fs/2;
				}
				// Title is drawn at y 0, description at 2 times the base size and progress at 3
				// times it.
				Nativ.drawString(g, "AlegreyaSans-ExtraBold", fs, shown[i], x, fs*(i-(i==2?2:1)), getWidth()-x, fs);
			}
		}
	}

	class AchImg extends JavaView {
		Image bg, fg;
		public AchImg(String bg, String fg) {
			this.bg = MenuMaster.getImageLocal(bg, Submenu.resizeScale);
			this.fg = MenuMaster.getImageLocal(fg, Submenu.resizeScale);
			// The frame takes the background badge's size, and the foreground is drawn over it
			// from the same origin.
			setFrame(0, 0, this.bg.getImgWidth(), this.bg.getImgHeight());
		}

		public void draw(Object g) {
			Nativ.drawImage(g, bg, 0, 0);
			Nativ.drawImage(g, fg, 0, 0);
		}

		public void motionEvent(GeneralMotionEvent event) {
			if(parentView != null) {
				parentView.motionEvent(event);
			}
		}
	}
}
