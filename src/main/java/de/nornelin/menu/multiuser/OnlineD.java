/*
 * Shows one online game search at a time in a panel to the right of the players view, and lets the
 * user accept, decline or cancel it. setElementList sorts server results into the user's own
 * searches, searches addressed to the user and other searches. It picks the one to show and
 * deletes own searches that are not shown. setShowElement starts a ten-second countdown in the
 * inner Counter for searches that are not the user's own, and when that countdown reaches zero it
 * calls action(1) to accept. rundo must run each frame for the countdown and fade to advance, and
 * it only counts between start and stop.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Pkg;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.SearchRequestElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnlineD extends Submenu implements ActionReceiver {

	boolean active = false;
	/**
	 * jaNeinVisible mirrors the yes/no buttons' visibility, so Counter.setTime only toggles them
	 * on a change; needSearch is set by start and cleared once an automatic search is created or a
	 * search is accepted.
	 */
	boolean jaNeinVisible = false, needSearch = false;
	ImageButton ja, nein;
	List<SearchRequestElement> mySearches = new ArrayList<>();
	List<SearchRequestElement> meSearched = new ArrayList<>();
	List<SearchRequestElement> otherSearches = new ArrayList<>();
	/**
	 * Ids of addressed searches already announced in a dialog; Set.add returning false for a known
	 * id keeps the invitation from being shown twice.
	 */
	public Set<String> meSearchedInformed = new HashSet<>();
	SearchRequestElement showElement;
	/**
	 * Id kept across list refreshes: setElementList shows the element with this id when it is
	 * present, before falling back to the priority order.
	 */
	public String showID;
	PlainButton abbrechen = new PlainButton("menu/multiuser/btn_plain.png", 0, this, resizeScale); 
	Counter counter;
	AvatarSelecter player;
	List<String> mitspieler, aktive;
	
	public boolean searchesAvailable(){
		return mySearches.size() + meSearched.size() + otherSearches.size() > 0;
	}

	public OnlineD(int id) {
		super(id);
		addView(abbrechen);
		
		ja = new ImageButton("menu/multiuser/Button_Yes.png", 1, this, resizeScale);
		addView(ja);
		ja.setVisibleState(false);
		nein = new ImageButton("menu/multiuser/Button_No.png", 2, this, resizeScale);
		addView(nein);
		nein.setVisibleState(false);
		
		player = new AvatarSelecter(0, 0, null, false, true);
		addView(player);
		player.setActionReceiver(this, 10);
		
		counter = new Counter();
		addView(counter);
		counter.setAlpha(0);

		
		layout();
	}

	public void languageChanged() {
		abbrechen.setText(MenuMaster.getText("BtnAbbrechen"));
		super.languageChanged();
	}
	
	public void action(int action) {
		// Only the low ten bits choose the case, so 1025 acts like 1. Ids 0, 1 and 2 are the
		// cancel, yes and no buttons given in the constructor.
		if ((action & 1023) == 0) {
			OnlineWrapper.getOnlinePage().setSubmenu(0);
			// Cancelling deletes the search on the server only when the element is marked
			// closeable; otherwise it is just hidden.
			if (showElement != null && showElement.closeable) {
				MenuMaster.bswWeb.deleteSearch(showElement.searchId);
			}
			setShowElement(null);
		} else if ((action & 1023) == 1) {
			// Accepting is ignored for the user's own searches (typ "2"); -1 then stops the
			// countdown and hides yes/no.
			if (showElement != null && !showElement.filter.get("typ").get(0).equals("2")) {
				needSearch = false;
				MenuMaster.bswWeb.copyAsyncSpielSuche(showElement.searchId);
				counter.setTime(-1);
			}
		} else if ((action & 1023) == 2) {
			if (showElement != null) {
				MenuMaster.bswWeb.deleteSearch(showElement.searchId);
				// The declined search is dropped locally right away, so getNextShowElement cannot
				// pick it again.
				otherSearches.remove(showElement);
				meSearched.remove(showElement);
			}
			updateShowElement(getNextShowElement());
		} else if ((action & 1023) == 3) {
			MenuMaster.bswWeb.getActiveGames(0, 12);
		} else if ((action & 1023) == 4) {
			OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_LOGIN_ONLINE);
		}
	}

	public void layout() {
		super.layout();
		if (MenuMaster.backGrounds != null) {
			Dimension d = MenuMaster.getScreenSize();
			JvPoint p = getPos();
			// Local width from this view's left edge to the screen's right edge: screen 1000,
			// centre 600, width 400 at scale 1 gives left edge 400 and right 600.
			int right = (int) ((d.width - (p.x - getWidth() / 2 * this.getScaleX())) / this.getScaleX());
			abbrechen.setCenter(right / 2, (int) (getHeight() * 0.74));
			ja.setCenter((int) (right / 2 - ja.getWidth() * 0.7), (int) (getHeight() * 0.855));
			nein.setCenter((int) (right / 2 + nein.getWidth() * 0.7), (int) (getHeight() * 0.855));
			double s = (getHeight() * 0.3) / player.getWidth();
			player.setScale(s);
			player.setCenter(right / 2, (int) ((player.getWidth() * s * 0.7)));
			counter.setFrame(0, (int) (getHeight() * 0.9), right, (int) (getHeight() * 0.1));
		}
	}

	public void start(int previousPage) {
		super.start(previousPage);
		// Allows a single automatic search to be created by updateShowElement when nothing is
		// shown after this start.
		needSearch = true;
		player.mute = true;
		player.setUser(OnlineWrapper.getActiveUser());
		active = true;
		// Restarts the countdown's second reference so time spent while stopped is not subtracted.
		counter.startTime = System.currentTimeMillis();
		player.mute = false;
		repaint();
	}

	public void stop() {
		active = false;
		super.stop();
	}

	public void delSearch(String id) {
		if (showElement != null && showElement.searchId.equals(id)) {
			OnlineWrapper.getOnlinePage().setSubmenu(0);
			setShowElement(null);
			repaint();
		}
	}

	public JvPoint getPos() {
		Dimension d = MenuMaster.getScreenSize();
		OnlinePage op = OnlineWrapper.getOnlinePage();
		PlayersView players = op.players;
		// With screen height 1000, off is 20; a 300-wide players view and a 400-wide panel at
		// scale 1 put the centre at 40 + 300 + 200 = 540.
		double off = d.height / 50.0;
		int x = (int) (2 * off + players.getWidth() * players.getScaleX() + this.getWidth() * this.getScaleX() / 2);
		return new JvPoint(x, d.height / 2);
	}

	public void newPlayerImage(String nick) {
		// Only the avatar of the user currently shown is destroyed and cleared, after which the
		// selecter is laid out again.
		if (player.user != null && nick.equals(player.user.onlineName)) {
			if (player.avatar != null) {
				Nativ.d("Delete Avatar...");
				player.avatar.destroy();
				player.avatar = null;
				player.layout();
			}
		}
	}

	public synchronized void setElementList(List<BSWElement> elements, int from, int count) {
		// A request starting at 0 replaces all three lists, and any later page appends to them.
		if (from == 0) {
			mySearches.clear();
			meSearched.clear();
			otherSearches.clear();
		}
		SearchRequestElement show = null;
		for (BSWElement e : elements) {
			SearchRequestElement sre = (SearchRequestElement) e;
			String sTyp = sre.filter.get("typ").get(0);
			if ("2".equals(sTyp)) {
				mySearches.add(sre);
			} else if ("1".equals(sTyp)) {
				// An addressed search whose owner is the text "null" is deleted on the server and
				// not listed.
				if ("null".equals(sre.filter.get("owner").get(0))){
					MenuMaster.bswWeb.deleteSearch(sre.searchId);
				} else {
					meSearched.add(sre);
					// The invitation dialog opens only when no modal dialog is open and the id is
					// new; the dialog text is then formatted with the owner's name.
					if (MenuMaster.modalDialog == null&& meSearchedInformed.add(sre.searchId)) {
						showID = sre.searchId;
						OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_INVITED);
						DialogView dia = (DialogView) MenuMaster.modalDialog;
						if (dia != null){
							dia.setText(Pkg.GAMES.f(dia.getText(), sre.filter.get("owner").get(0)).toString());
						}
					}
				}
			} else if ("0".equals(sTyp)) {
				otherSearches.add(sre);
			}
			if (sre.searchId.equals(showID)) {
				show = sre;
			}
		}
		if (show == null) {
			show = getNextShowElement();
		}
		updateShowElement(show);
		// Delete unused searches
		for (int i = mySearches.size() - 1; i >= 0; i--) {
			String id = mySearches.get(i).searchId;
			if (show == null || !show.searchId.equals(id)) {
				mySearches.remove(i);
				Nativ.d("Deleteing search " + id);
				MenuMaster.bswWeb.deleteSearch(id);
			}
		}
	}

	// Own searches first, then searches addressed to me, then the others
	private SearchRequestElement getNextShowElement() {
		return !mySearches.isEmpty() ? mySearches.get(0)
				: (!meSearched.isEmpty() ? meSearched.get(0) : (!otherSearches.isEmpty() ? otherSearches.get(0) : null));
	}

	private void updateShowElement(SearchRequestElement show) {
		setShowElement(show);
		if (showElement == null) {
			// With nothing to show, a new automatic search is requested only while submenu 3 is
			// open and needSearch is still set, and at most once per start.
			if (OnlineWrapper.getOnlinePage().getSubmenu() == 3 && needSearch) {
				MenuMaster.bswWeb.createAsyncSpielSuche("asyncautostart.~");
				needSearch = false;
			}
		}
	}

	public SearchRequestElement getShowElement() {
		return showElement;
	}
	
	public void setShowElement(SearchRequestElement showElement) {
		// Clearing an already empty selection does nothing, so the countdown is not touched.
		if (showElement == null && this.showElement == null) {
			return;
		}
		// A countdown starts only when a different search appears: 10 seconds for typ "0" or "1",
		// none for the user's own typ "2". Re-setting the same search or clearing it sets -1,
		// which stops the countdown and hides yes/no.
		boolean checkCounter = showElement != null && (this.showElement == null || !this.showElement.searchId.equals(showElement.searchId));
		this.showElement = showElement;
		if (checkCounter) {
			if (!"2".equals(showElement.filter.get("typ").get(0))) {
				counter.setTime(10);
			} else {
				counter.setTime(-1);
			}
		} else {
			counter.setTime(-1);
		}

		mitspieler = aktive = null;
		String myName = OnlineWrapper.getActiveUser().onlineName;

		if (showElement != null) {
			List<String> l = showElement.filter.get("aktiv");
			if (l != null) {
				aktive = l;
				// The user's own name is removed from both player lists so the panel lists only
				// the other players.
				aktive.remove(myName);
			}
			l = showElement.filter.get("mitspieler");
			if (l != null) {
				mitspieler = l;
				mitspieler.remove(myName);
			}
		}
		Nativ.d("Aktiv: " + aktive + " Gesucht: " + mitspieler);
		repaint();
	}

	public void motionEvent(GeneralMotionEvent nativMotionEvent) {
		layout();
		repaint();
	}

	
	public void draw(Object g) {
		super.draw(g);
		if (showElement != null) {
			int fs = getHeight() / 24;
			Dimension d = MenuMaster.getScreenSize();
			JvPoint p = getPos();
			int y = (int) (player.getCenter().y + player.getHeight()/2 * player.getScaleY() + fs / 3);
			int right = (int) ((d.width - (p.x - getWidth() / 2 * this.getScaleX())) / this.getScaleX());
			String sTyp = showElement.filter.get("typ").get(0);
			String text = MenuMaster.getText("Text" + sTyp);
			Nativ.setColor(g, 0xffffff);
			Nativ.drawString(g, "LithosPro-Black", fs, text, 0, y, right, fs);
			y += 1.2 * fs;
			Nativ.drawString(g, "LithosPro-Black", fs, MenuMaster.getText("Text4"), 0, 
					 y, right, fs);

			y += 1.2 * fs;

			/*
			 * Liste erzeugen - Erste Zeile erzeugen - Zeilen erzeugen, wenn
			 * notwendig
			 */
			List<String> mit = mitspieler;
			if (mit == null) {
				mit = new ArrayList<String>();
			}
			List<String> akt = aktive;
			if (akt != null) {
				if (mit != null) {
					// Active players missing from the wanted list are appended, and the merged
					// list is sorted by name.
					for (String a : akt) {
						if (!mit.contains(a)) {
							mit.add(a);
						}
					}
					Collections.sort(mit);
				}
			}
			int[] colors = new int[mit == null ? 0 : mit.size()];
			List<List<String>> lines = new ArrayList<>();
			List<Integer> widths = new ArrayList<>();
			List<String> line = new ArrayList<>();
			String s = "";
			if (mit != null && !mit.isEmpty()) {
				widths.add(0);
				for (int i = 0; i < mit.size(); i++) {
					String name = mit.get(i);
					// Active players are drawn in green (0xa000), wanted but inactive players in
					// red (0xf03030).
					if (akt != null && akt.contains(name)) {
						colors[i] = 0xa000;
					} else {
						colors[i] = 0xf03030;
					}
					// Line breaking measures the joined text with ",X" as each separator. When
					// adding a name pushes it past right - 2*fs and the line already holds a name,
					// that name starts a new line, and the new line's width restarts from that
					// name alone.
					s += (s.isEmpty() ? "" : ",X") + name;
					int w = Nativ.getStringWidth("LithosPro-Black", fs, s);
					if (!line.isEmpty() && w > right - 2 * fs) {
						s = name;
						lines.add(line);
						line = new ArrayList<>();
						widths.add(0);
						widths.set(lines.size(), Nativ.getStringWidth("LithosPro-Black", fs, s));
					} else {
						widths.set(lines.size(), w);
					}
					line.add(name);
				}
			}
			if (!line.isEmpty()) {
				lines.add(line);
			}
			if (lines.isEmpty()) {
				Nativ.setColor(g, 0xffffff);
				Nativ.drawString(g, "LithosPro-Black", fs, "-", 0, y, right, fs);
				y += 1.2 * fs;
			} else {
				int c = 0;
				for (int i = 0; i < lines.size(); i++) {
					line = lines.get(i);
					int x = (right - widths.get(i)) / 2;
					for (int j = 0; j < line.size(); j++) {
						String name = line.get(j);
						// The counter c runs across all lines, so only the very last name lacks a
						// comma, and names that end a wrapped line still get one.
						boolean notLast = c + 1 < colors.length;
						Nativ.setColor(g, colors[c]);
						// x moves on by the width of the name plus its separator, and the white
						// comma is drawn inside that gap.
						int w = Nativ.getStringWidth("LithosPro-Black", fs, (notLast ? ",X" : "") + name);
						Nativ.setColor(g, colors[c]);
						Nativ.drawString(g, "LithosPro-Black", fs, name, x, y, right, fs, 0);
						if (notLast) {
							Nativ.setColor(g, 0xffffff);
							Nativ.drawString(g, "LithosPro-Black", fs, ",", 
									x + w - (int) (fs / 1.3), y, right, fs, 0);
						}
						c++;
						x += w;
					}
					y += 1.2 * fs;
				}
			}

			/*
			 * Erweiterungen anzeigen.
			 */
			String[] opt = new String[2];
			opt[0] = opt[1] = "";
			int[] colOpt = new int[OnlineWrapper.extNames.length];
			for (int i = 0; i < OnlineWrapper.extNames.length; i++) {
				// When the filter has neither the bandofgoblins key nor its negated form, every
				// extension gets the green colour and no name, so no extension line is drawn.
				if (showElement.filter.get("bandofgoblins") == null
						&& showElement.filter.get("!bandofgoblins") == null) {
					colOpt[i] = 0xa000;
				} else {
					opt[i] = MenuMaster.getText("ExtensionsName" + i);
					// A negated option key marks that extension red; otherwise it keeps the
					// default colour 0.
					if (showElement.filter.get("!" + OnlineWrapper.optNames[i]) != null) {
						colOpt[i] = 0xf03030;
					}
				}

			}
			Nativ.setColor(g, 0xffffff);
			Nativ.drawString(g, "LithosPro-Black", fs, MenuMaster.getText("ExtensionsHeader"), 0, y, right, fs);
			y += 1.2 * fs;
			// The separator is added only when both names are present. The first name is drawn
			// left-aligned and the second right-aligned, which centres the pair as a whole.
			s = opt[0] + (opt[0].isEmpty() ? "" : opt[1].isEmpty() ? "" : ",X") + opt[1];
			if (!s.isEmpty()) {
				int wg = Nativ.getStringWidth("LithosPro-Black", fs, s);
				int x = (right - wg) / 2;
				if (!opt[0].isEmpty()) {
					int w = Nativ.getStringWidth("LithosPro-Black", fs, opt[0]);
					Nativ.setColor(g, colOpt[0]);
					Nativ.drawString(g, "LithosPro-Black", fs, opt[0], x, y, right, fs, 0);
					if (!opt[1].isEmpty()) {
						Nativ.setColor(g, 0xffffff);
						Nativ.drawString(g, "LithosPro-Black", fs, ",", x + w + fs / 5, y, right, fs, 0);
					}
				}
				if (!opt[1].isEmpty()) {
					int w = Nativ.getStringWidth("LithosPro-Black", fs, opt[1]);
					Nativ.setColor(g, colOpt[1]);
					Nativ.drawString(g, "LithosPro-Black", fs, opt[1], x + wg - w, y, right, fs, 0);
				}
			}
		}
	}

	public void rundo() {
		super.rundo();
		counter.rundo();
	}

	/**
	 * Asks the server to add the player to the shown search, unless the name is already in its
	 * wanted list; without a shown search it does nothing.
	 */
	public void addMitspieler(String name) {
		if (showElement != null) {
			List<String> msp = showElement.filter.get("mitspieler");
			if (msp == null || !msp.contains(name)) {
				MenuMaster.bswWeb.modifySpielerAsyncSpielSuche(showElement.searchId, "mitspieler." + name);
			}
		}
	}
	
	class Counter extends JavaView {

		int time = 0, drawTime = 0;
		long startTime = 0;
		int alphaDir = -1;

		public void draw(Object g) {
			// The label takes 40 % of the height at the top, and the remaining seconds are drawn
			// below it at half the height.
			int fs = (int) (getHeight() * 0.4);
			Nativ.setColor(g, 0xffffff);
			Nativ.drawString(g, "LithosPro-Black", fs, 
					MenuMaster.getText("Text3"),
				0, 0, getWidth(), getHeight()
				);
			fs = getHeight() / 2;
			Nativ.drawString(g, "LithosPro-Black", fs, "" + drawTime, 0, (int) (getHeight() * 0.35), getWidth(), getHeight());
			super.draw(g);
		}

		public void setTime(int time) {
			// The yes/no buttons are visible exactly while the time is positive; any time of 0 or
			// below resets the second reference.
			boolean vis = time > 0;
			if (vis != jaNeinVisible) {
				jaNeinVisible = vis;
				Nativ.d("Set ja/nein in setTime: " + vis);
				ja.setVisibleState(vis);
				nein.setVisibleState(vis);
			}
			if (!vis) {
				startTime = System.currentTimeMillis();
			}
			if (this.time != time) {
				if (this.time > 0 && time == 0) {
					// Only a step from a running countdown to 0 starts the game. Setting the time to
					// 0 from 0 or from a stopped countdown does not.
					OnlineD.this.action(1);// Spiel starten
				}
				this.time = time;
				// drawTime is not updated for -1, so the last number stays on screen while the
				// counter fades out.
				if (time > -1) {
					drawTime = time;
					repaint();
				}
				if (time <= 0) {
					alphaDir = -1;
				} else {
					alphaDir = 1;
				}
			}
		}

		public void rundo() {
			float alpha = getAlpha();
			// Alpha moves 0.1 per frame toward 0 or 1, so a full fade-in takes ten frames.
			if (alphaDir < 0 && alpha > 0) {
				setAlpha(Math.max(0, alpha - 0.1f));
			} else if (alphaDir > 0 && alpha < 1) {
				setAlpha(Math.min(1, alpha + 0.1f));
			}
			// Counting runs only while the panel is active and a countdown is set; -1 stops it.
			if (active && time >= 0) {
				long delta = System.currentTimeMillis() - startTime;
				if (delta > 1000) { // 1 Sekunde
					// All whole seconds elapsed are subtracted at once, so after a 2.5 s stall the
					// time drops by 2, but not below 0.
					setTime((int) Math.max(0, time - delta / 1000));
					// The leftover milliseconds are carried over: after 2300 ms, startTime is set
					// 300 ms back, so the next second ends 700 ms later.
					startTime = System.currentTimeMillis() - (delta % 1000);
				}
			}
		}

	}

}
