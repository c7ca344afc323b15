/*
 * Shows a scrollable list of running asynchronous games, plus a button with action 0 that returns
 * to submenu 0. Pages of server elements arrive through setElementList, which sorts them into
 * running games and search requests and passes the bucket for the current mode to
 * ListView.setList. ListView builds one ListItem per matching running game and stacks the items by
 * index inside a clipping container. Touch drags move the ListView, and rundo continues a flick
 * with decaying momentum. Tapping an item's button starts that game on the server.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.AsyncGame;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.RunningGameElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class OnlineB extends Submenu implements ActionReceiver {
	/**
	 * Picks which bucket setElementList hands to the list. setMode only stores the new value, so
	 * the shown list changes at the next setElementList.
	 */
	BSWElement.Type mode = BSWElement.Type.RUNNING_GAME;
	/**
	 * ListItem.draw reads contents at the same index as each title, so the four RUNNING_GAME
	 * values line up with these four labels.
	 */
	String[] titles = new String[] { "Spieler:", "Gelegt:", "Phase:", "Am Zug:" };

	PlainButton zurueck;
	public List<BSWElement> runningGames = new ArrayList<>();
	public List<BSWElement> searchRequests = new ArrayList<>();
	/**
	 * Set to five seconds ahead on start and after each page of elements.
	 */
	long nextReload;
	JavaView listContainer;
	ListView list;

	public OnlineB(int id) {
		super(id);
		zurueck = new PlainButton("menu/multiuser/btn_plain.png", 0, this, resizeScale);
		addView(zurueck);
		// The ListView inside can be taller than this container, which clips it while it is
		// dragged.
		listContainer = new JavaView(new Rectangle(10, 10));
		addView(listContainer);
		list = new ListView();
		listContainer.addView(list);
		layout();
	}

	public void languageChanged() {
		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		super.languageChanged();
	}

	public void action(int action) {
		// The low 10 bits carry the button id, and only id 0 (zurueck) is handled.
		if ((action & 0x3ff) == 0) {
			OnlineWrapper.getOnlinePage().setSubmenu(0);
		}
	}

	public void layout() {
		super.layout();
		// Sizes are fractions of the page. The container is inset 3% of the width on each side and
		// 0.7% from the top, and is 64.2% of the height tall. For example, a width of 1000 gives
		// offX 30 and w 940.
		int offY = (int) (getHeight() * 0.007);
		int offX = (int) (getWidth() * 0.03);
		int w = getWidth() - offX * 2;
		int h = (int) (getHeight() * 0.642);
		listContainer.setBounds(0, 0, w, h);
		listContainer.setFrame(offX, offY, w, h);
		list.layout();
		listContainer.setClipToBounds(true);
		if (MenuMaster.backGrounds != null) {
			zurueck.setCenter(getWidth() / 2, (int) (getHeight() * 0.82));
		}
	}

	public void start(int previousPage) {
		super.start(previousPage);
		nextReload = System.currentTimeMillis() + 5000;
	}

	public void stop() {
		OnlineWrapper.setOnlineGameState(0, 2);
		MenuData.writeConfig();
		super.stop();
	}

	public void rundo() {
		// Advances the flick scroll once per tick before the submenu's own work.
		list.rundo();
		super.rundo();
	}

	public JvPoint getPos() {
		Dimension d = MenuMaster.getScreenSize();
		return new JvPoint(d.width / 2, d.height / 2);
	}

	/**
	 * from is the offset of this page of results. Only from == 0 clears the buckets, so later
	 * pages append, and the list is rebuilt from everything gathered so far.
	 */
	public void setElementList(List<BSWElement> elements, int from, int count) {
		if (from == 0) {
			// Liste zurücksetzen
			runningGames.clear();
			searchRequests.clear();
		}
		BSWElement elem;
		for (int i = 0; i < elements.size(); i++) {
			elem = elements.get(i);
			Nativ.d("Element " + i + " is of Type." + elem.getType());
			switch (elem.getType()) {
			case RUNNING_GAME:
				runningGames.add(elem);
				break;
			case SEARCH_REQUEST:
				searchRequests.add(elem);
				break;
			default:
				break;
			}
		}
		// Only running games are sorted; search requests keep their arrival order.
		OnlineWrapper.sortRunningGames(runningGames);
		switch (mode) {
		case RUNNING_GAME:
			list.setList(runningGames);
			break;
		case SEARCH_REQUEST:
			list.setList(searchRequests);
			break;
		default:
			break;
		}
		// A full page may mean more results follow, so the next page is requested at offset from +
		// count. For example, from 0 with count 20 and 20 elements asks for offset 20. A shorter
		// page ends the chain.
		if (elements.size() == count) {
			// Es muss nochmal ein Request geschickt werden
			MenuMaster.bswWeb.getActiveGames(from + count, count);
		}
		nextReload = System.currentTimeMillis() + 5000;
		repaint();
	}

	public void setMode(BSWElement.Type mode) {
		if (this.mode != mode) {
			this.mode = mode;
		}
	}

	class ListItem extends JavaView implements ActionReceiver {
		/**
		 * x is where the title column starts and x2 is where the contents column starts; fs is the
		 * font size. All three are recomputed in every draw.
		 */
		int x, x2, textY, fs, state = -1;
		boolean toRemove, toAdd;
		String[] contents;
		private int id;
		private BSWElement element;
		private BtnGame btnGame;

		public ListItem(int id, BSWElement element) {
			super(new Rectangle(10, 10));
			this.fs = -1;
			this.toRemove = false;
			this.toAdd = false;
			this.id = id;
			this.element = element;
			btnGame = new BtnGame(id, this);
			addView(btnGame);
			repaint();
			btnGame.repaint();
		}

		public void layout() {
			super.layout();
			if (parentView != null) {
				// The row height is the button height plus 8%, and setList sizes the whole
				// ListView from this value.
				int h = (int) (btnGame.getHeight() * 1.08);
				int w = parentView.getWidth();
				setFrame(0, 0, w, h);
				// The slot is taken from id, which is the item's index among the items setList built.
				// For example, h = 54 and id = 2 give a centre of 2*54 + 32 = 140.
				setCenter(w / 2, id * h + (int) (h * 0.6));
				// Keeps the button flush with the left edge and vertically centred in the row.
				btnGame.setCenter(btnGame.getWidth() / 2, h / 2);
			}
		}

		public void motionEvent(GeneralMotionEvent event) {
			// Den Motion Event an den Parent-Container weiterreichen!
			if (parentView != null)
				parentView.motionEvent(event);
		}

		public void setElement(BSWElement element) {
			this.element = element;
			repaint();
		}

		public void draw(Object g) {
			super.draw(g);
			// The text starts right of the button at 1.1 times its width. The font size is a fifth
			// of the row height, so the four rows fit; for example, a height of 60 gives fs 12 and
			// rows at y 0, 12, 24 and 36.
			x = (int) (btnGame.getWidth() * 1.1);
			x2 = x + x / 2;
			fs = getHeight() / 5;
			switch (element.getType()) {
			case RUNNING_GAME:
				RunningGameElement rge = (RunningGameElement) element;
				// rest[0] fills the Gelegt row and rest[1] picks the text key "Phase" plus its
				// value. The optional rest[2] fills Am Zug, with a space added after each comma.
				String[] info = rge.rest;
				String spieler = "";
				for (int i = 0; i < rge.spieler.length; i++) {
					if (!spieler.isEmpty())
						spieler += ", ";
					spieler += rge.spieler[i];
				}
				if (info.length < 2) {
					contents = new String[] {
							"Invalid Game",
							"",
							"",
							"" };
				} else {
					contents = new String[] {
							spieler,
							info[0],
							MenuMaster.getText("Phase" + info[1]),
							(info.length > 2 ? info[2].replace(",", ", ") : "") };
				}
				break;
			default:
				contents = new String[] {};
				break;
			}

			// Overrides the earlier x2 value: the contents column starts at the widest title plus
			// 10%, so every label fits.
			x2 = 0;
			for (int k = 0; k < titles.length; k++) {
				x2 = Math.max(x2, (int) (x + Nativ.getStringWidth("LithosPro-Black", fs, titles[k]) * 1.1));
			}

			for (int i = 0; i < contents.length; i++) {
				String s = contents[i];
				// Text kürzen, wenn er zu lang ist...
				int len = s.length();
				String original;
				// Cuts one character at a time from the untouched contents[i] and appends " ...",
				// so ellipses never pile up. It stops once the text fits in 98% of the width right
				// of x2 or only one character remains.
				while (len > 1 && Nativ.getStringWidth("LithosPro-Black", fs, s) > (getWidth() - x2) * 0.98) {
					original = contents[i];
					len--;
					s = original.substring(0, len) + " ...";
				}
				contents[i] = s;
			}

			Nativ.setColor(g, 0xffffff);
			for (int i = 0; i < titles.length; i++) {
				Nativ.drawString(g, "LithosPro-Black", fs, titles[i], x, fs * i, x2 - x, fs, 0);
				Nativ.drawString(g, "LithosPro-Black", fs, contents[i], x2, fs * i, getWidth() - x2, fs, 0);
			}
		}

		public void action(int action) {
			MUser u = OnlineWrapper.getActiveUser();
			switch (element.type) {
			case RUNNING_GAME:
				RunningGameElement rge = (RunningGameElement) element;
				MenuMaster.server.setModus(5);
				// The user's seat is the index of their onlineName in spieler, and it stays 0 if
				// the name is not found.
				int iAmId = 0;
				for (int i = 0; i < rge.spieler.length; i++) {
					if (rge.spieler[i].equals(u.onlineName)) {
						iAmId = i;
						break;
					}
				}
				// The game page is shown before the asynchronous game is handed to the server.
				OnlineWrapper.showGamePage();
				MenuMaster.server.startAsyncGame(new AsyncGame(rge.spielId,
						rge.spieler,
						iAmId,
						0,
						"",
						"",
						""),
						u);
				break;
			default:
				break;
			}
		}

		class BtnGame extends ImageButton {
			Image game;

			public BtnGame(int action, ActionReceiver receiver) {
				super("menu/multiuser/btn_game.png", action, receiver, resizeScale);
				game = MenuMaster.getImageLocal("menu/multiuser/bg.png", resizeScale);
			}

			public void draw(Object g) {
				// Hintergrund
				int off = getHeight() / 10;
				int ow = getWidth() - off * 2;
				int oh = getHeight() - off * 4;
				double s = Math.max((double) ow / game.getImgWidth(), (double) oh / game.getImgHeight());
				int w = (int) (game.getImgWidth() * s), h = (int) (game.getImgHeight() * s), x = (ow - w) / 2, y = (oh - h) / 2;
				Nativ.create(g, off, off, ow, oh);
				Nativ.drawImage(g, game, x, y, w, h);
				Nativ.release(g, off, off);
				super.draw(g);
			}
		}
	}

	class ListView extends JavaView {
		/**
		 * Items are in display order, and each item's id equals its index here.
		 */
		Vector<ListItem> items = new Vector<>();
		/**
		 * dragY is the last touch y, dragDelta the step of the last move event, and moveDelta the
		 * remaining flick momentum.
		 */
		int dragY, moveDelta, dragDelta;
		long lastDrag;
		String filter;

		public ListView() {
			super(new Rectangle(10, 10));
		}

		void setList(List<BSWElement> l) {
			// Alte Liste löschen
			while (!items.isEmpty()) {
				items.remove(0).destroy();
			}
			for (int i = 0; i < l.size(); i++) {
				BSWElement be = l.get(i);
				if (be.getType() != BSWElement.Type.RUNNING_GAME)
					continue;
				// Only games named like Factory.getAsyncGameName() get an item. Ids come from
				// items.size(), so they stay contiguous even when elements are skipped.
				if (Factory.getAsyncGameName().equals(((RunningGameElement) be).name)) {
					ListItem li = new ListItem(items.size(), be);
					addView(li);
					items.add(li);
					li.repaint();
				}
			}
			layout();
			repaint();
		}

		void setFilter(String filter) {
			this.filter = filter != null ? filter.trim().toLowerCase() : null;
			// Whether an item is shown depends only on the filter being null or empty, so any
			// non-empty filter hides every item. Visible items are spaced a parent height divided
			// by 5.5 apart and scaled back to full height; hidden ones shrink almost flat half a
			// step above.
			int d = (int) (parentView.getHeight() / 5.5);
			int y = d;
			for (int i = 0; i < items.size(); i++) {
				ListItem li = items.get(i);
				boolean vis = this.filter == null || this.filter.isEmpty();
				if (vis) {
					// Liste
					NativAnimation anim = null;
					if (li.getScaleY() < li.getScaleX()) {
						// Animieren
						anim = new NativAnimation(li);
						anim.setRotateScale(li.getScaleX(), li.getScaleX(), 0.0);
					}
					if (li.getCenter().y != y) {
						if (anim == null)
							anim = new NativAnimation(li);
						anim.setCenter(getWidth() / 2, y);
					}
					if (anim != null) {
						anim.setType(1);
						anim.setDuration(6L);
						li.addAnimation(anim);
					}
					y += d;
				} else {
					// Herausgleiten
					NativAnimation anim = null;
					if (li.getScaleY() > 0.1) {
						// Animieren
						anim = new NativAnimation(li);
						anim.setRotateScale(li.getScaleX(), 0.0001, 0.0);
					}
					if (li.getCenter().y != y - d / 2) {
						if (anim == null)
							anim = new NativAnimation(li);
						anim.setCenter(getWidth() / 2, y - d / 2);
					}
					if (anim != null) {
						anim.setType(1);
						anim.setDuration(6L);
						li.addAnimation(anim);
					}
				}
			}
		}

		public void motionEvent(GeneralMotionEvent event) {
			JavaView p = parentView;
			// No scrolling happens when the whole list fits inside the container.
			if (getHeight() < p.getHeight())
				return;
			// Action 0 starts a drag and stops any flick, 2 moves the list, and 1 and 3 end the
			// drag.
			switch (event.lastAction) {
			case 0:
				dragY = event.lastScreenY;
				lastDrag = 0;
				moveDelta = 0;
				break;
			case 1:
			case 3:
				// If the last move came less than 100 ms before release, the flick momentum is ten
				// times that last step.
				if (dragDelta != 0 && System.currentTimeMillis() - lastDrag < 100) {
					moveDelta = dragDelta * 10;
				}
				dragDelta = 0;
				break;
			case 2:
				dragDelta = dragY - event.lastScreenY;
				dragY = event.lastScreenY;
				int y = getCenter().y - dragDelta;
				// Clamps the centre so the list's bottom never rises above the container bottom
				// and its top never drops below the container top.
				if (y < p.getHeight() - getHeight() / 2) {
					y = p.getHeight() - getHeight() / 2;
				} else if (y > getHeight() / 2) {
					y = getHeight() / 2;
				}
				setCenter(getCenter().x, y);
				lastDrag = System.currentTimeMillis();
				break;
			default:
				break;
			}
		}

		public void rundo() {
			// Animation abarbeiten
			JavaView p = parentView;
			if (p != null && moveDelta != 0) {
				// Each tick moves by a tenth of the momentum and keeps 90% of it. For example, 200
				// moves 20, then 180 moves 18, and so on. Scrolling stops once a tenth truncates
				// to 0 or an edge is reached.
				int d = (int) (moveDelta * 0.1);
				if (d == 0) {
					moveDelta = 0;
				} else {
					moveDelta = (int) (moveDelta * 0.9);
					int y = getCenter().y - d;
					if (y < p.getHeight() - getHeight() / 2) {
						y = p.getHeight() - getHeight() / 2;
						moveDelta = 0;
					} else if (y > getHeight() / 2) {
						y = getHeight() / 2;
						moveDelta = 0;
					}
					setCenter(getCenter().x, y);
				}
			}
		}

		public void layout() {
			JavaView p = parentView;
			if (p != null) {
				int h = 10; // Mindesthöhe
				if (!items.isEmpty()) {
					// The first item's height stands for every row. The total height is n·h + h/6;
					// for example, 3 items of 54 give 171.
					items.get(0).layout();
					h = items.get(0).getHeight();
				}
				setFrame(0, 0, p.getWidth(), items.size() > 0 ? items.size() * h + (h / 6) : 10);
				// Re-centring resets the scroll to the top.
				setCenter(getWidth() / 2, getHeight() / 2);
			}
			super.layout();
		}
	}
}
