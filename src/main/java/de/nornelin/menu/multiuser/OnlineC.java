/*
 * Sets up a search for a new asynchronous game from an avatar selector, a minimum and maximum
 * player count, and module sliders held in an Extensions view. Pressing start turns the sliders,
 * the player range and an optional chosen fellow player into a ';'-joined filter string and sends
 * it through bswWeb.createAsyncSpielSuche. start loads the saved player range, and stop writes the
 * slider values and range back through OnlineWrapper before saving the config. The page is placed
 * to the right of the online page's players view.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.JvPoint;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

public class OnlineC extends Submenu implements ActionReceiver {
	static final int MAX_ANZ = 4;
	static final boolean WITHOUT_EXT = true;

	PlainButton start;
	PlainButton zurueck;
	public Extensions extView;
	AvatarSelecter player;
	PlayerSelecter anzSpieler;

	public OnlineC(int id) {
		super(id);
		start = new PlainButton("menu/multiuser/btn_plain.png", 1, this, resizeScale);
		addView(start);
		zurueck = new PlainButton("menu/multiuser/btn_plain.png", 0, this, resizeScale);
		addView(zurueck);

		// Wird erzeugt, aber nicht angezeigt
		extView = new Extensions(2);

		player = new AvatarSelecter(0, 0, null, false, true);
		addView(player);
		player.setActionReceiver(this, 10);

		anzSpieler = new PlayerSelecter();
		addView(anzSpieler);

		layout();
	}

	public void languageChanged() {
		start.setText(MenuMaster.getText("BtnStart"));
		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		extView.languageChanged();
		super.languageChanged();
	}

	public void action(int action) {
		// The button id is in the low 10 bits and a 1-based player slot is in the bits above. For
		// example, (3<<10)|1 = 3073 starts a search that includes the player at index 2.
		int subAction = action >> 10;
		int i = action & 0x3ff;
		if (i == 0) {
			OnlineWrapper.getOnlinePage().setSubmenu(0);
		} else if (i == 1) {
			// Spiel starten
			String filter = "asyncautostart.~";
			int j;
			for (j = 0; j < OnlineWrapper.optNames.length; j++) {
				String opt = OnlineWrapper.optNames[j];
				// Slider j belongs to optNames[j]. Only sliders with a nonzero mode add a term:
				// value 0 adds the name, value 2 adds it negated with "!", and any other value
				// adds nothing.
				if (extView.slider[j].mode != 0) {
					if (extView.slider[j].value == 0) {
						filter += ";" + opt + ".~";
					} else if (extView.slider[j].value == 2) {
						filter += ";!" + opt + ".~";
					}
				}
			}
			// A range term is added only when the range differs from 2 to 4, listing every count
			// from min to max. For example, min 2 and max 3 give ";anzMitSpieler.2%25203".
			if (anzSpieler.getMinPlayer() > 2 || anzSpieler.getMaxPlayer() < 4) {
				filter += ";anzMitSpieler." + anzSpieler.getMinPlayer();
				for (j = anzSpieler.getMinPlayer() + 1; j <= anzSpieler.getMaxPlayer(); j++) {
					filter += "%2520" + j;
				}
			}
			if (subAction > 0) {
				PlayersView pv = OnlineWrapper.getOnlinePage().players;
				String name = pv.getNameAt(subAction - 1);
				if (name != null)
					filter += ";mitspieler." + name;
			}
			// Suche
			OnlineWrapper.getOnlinePage().subPageAfterSearch = 3;
			MenuMaster.bswWeb.createAsyncSpielSuche(filter);
		}
	}

	public void layout() {
		super.layout();
		int left;
		if (MenuMaster.backGrounds != null) {
			Dimension d = MenuMaster.getScreenSize();
			final JvPoint p = getPos();
			// right is the distance from this page's left edge to the screen's right edge,
			// measured in page units by dividing the scaled screen offset by scaleX.
			int right = (int) ((d.width - (p.x - getWidth() / 2 * getScaleX())) / getScaleX());
			int extX = right;
			// A narrow Extensions view (under 60% of right) is pulled left so its right edge meets
			// right; otherwise it is centred on right.
			if (extView.getWidth() < right * 0.6) {
				extX = right - extView.getWidth() / 2;
			}
			extView.setCenter(extX, (int) (getHeight() * 0.33));
			start.setCenter(right / 2, (int) (getHeight() * 0.78));
			zurueck.setCenter(right / 2, (int) (getHeight() * 0.92));
			zurueck.setScale(0.7);

			left = extX;
			// The avatar is scaled to fit both 30% of the page height and 60% of the left column
			// width.
			double s = Math.min(getHeight() * 0.3 / player.getWidth(), left * 0.6 / player.getWidth());
			player.setScale(s);
			player.setCenter((int) ((left / 2) + getWidth() * 0.005), (int) (player.getWidth() * s * 0.7));

			double top = player.getWidth() * s * 1.25 + anzSpieler.getHeight() / 2;
			double bottom = getHeight() * 0.61;
			// The player-count selector is centred vertically between the avatar's lower area and
			// 61% of the page height.
			anzSpieler.setCenter((int) ((left / 2) + getWidth() * 0.005), (int) ((bottom - top) / 2.0 + top));
			anzSpieler.setScale(Math.min(1.0, left * 0.95 / anzSpieler.getWidth()));
		}
	}

	public void start(int previousPage) {
		super.start(previousPage);
		player.mute = true;
		player.setUser(OnlineWrapper.getActiveUser());

		anzSpieler.setMin(OnlineWrapper.getOnlineGameAnzMinSpieler());
		anzSpieler.setMax(OnlineWrapper.getOnlineGameAnzMaxSpieler());

		player.mute = false;
	}

	public void stop() {
		for (int i = 0; i < extView.slider.length; i++) {
			// The value of slider i is saved as module selection i, the same index used when the
			// filter is built.
			OnlineWrapper.setOnlineGameModuleSelection(i, extView.slider[i].value);
		}
		OnlineWrapper.setOnlineGameAnzMinSpieler(anzSpieler.getMinPlayer());
		OnlineWrapper.setOnlineGameAnzMaxSpieler(anzSpieler.getMaxPlayer());
		MenuData.writeConfig();
		super.stop();
	}

	public JvPoint getPos() {
		Dimension d = MenuMaster.getScreenSize();
		OnlinePage op = OnlineWrapper.getOnlinePage();
		PlayersView pv = op.players;
		double off = d.height / 50.0;
		// The page centre is placed two gaps plus the players view's scaled width plus half this
		// page's scaled width from the left. For example, a screen height of 1000 gives a gap of
		// 20.
		int x = (int) (2 * off + pv.getWidth() * pv.getScaleX() + getWidth() * getScaleX() / 2.0);
		return new JvPoint(x, d.height / 2);
	}

	public void newPlayerImage(String nick) {
		// Only the current user's nick is handled: the cached avatar view is destroyed and the
		// selector is laid out again.
		if (player.user == null)
			return;
		if (nick.equals(player.user.onlineName) && player.avatar != null) {
			Nativ.d("Delete Avatar...");
			player.avatar.destroy();
			player.avatar = null;
			player.layout();
		}
	}
}
