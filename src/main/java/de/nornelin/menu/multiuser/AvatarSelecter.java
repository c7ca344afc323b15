/*
 * Draws one player slot for the multiplayer menus: a closed or open slot background, a border,
 * and, once a user is set, the avatar picture, name and bot level icon. Three states (deactivated,
 * open, active) decide which layers are visible. layout builds the missing user views, places
 * everything and applies the state's alpha values, directly on the first call and by short fades
 * afterwards. Taps arrive through action, which changes state and reports to an optional
 * ActionReceiver; setState and setUser go through the same path.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.CircularImageView;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.AXIOMUser;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AvatarSelecter extends JavaView implements ActionReceiver {

	ImageButton[] btn;
	NameView nameView;
	ImageView levelView;
	ImageView avatar;
	ImageView avatarBGopen;
	ImageView avatarBGclosed;
	JavaView avatarBorder;
	int id;
	int state;
	int value;
	/**
	 * True until the first layout, which sets alphas at once instead of animating them.
	 */
	boolean init = true;
	/**
	 * When set, suppresses the button sound and the local login dialog.
	 */
	boolean mute = false;
	MUser user;
	/**
	 * State values also index btn, so btn[state] is the button shown for the current state.
	 */
	final static int STATE_DEACTIVATED = 0;
	final static int STATE_OPEN = 1;
	final static int STATE_ACTIVE = 2;
	ActionReceiver actRec;
	int actId;
	boolean onlinePage;

	public AvatarSelecter(int id, int state, MUser user, boolean showButton, boolean onlinePage) {
		super(new Rectangle(10, 10));

		this.id = id;
		this.state = state;
		this.user = user;
		this.onlinePage = onlinePage;
		// The open background is a button with action id 10, so taps on it come back through
		// action(10).
		avatarBGopen = new ImageButton(onlinePage ? "menu/multiuser/slot_open.png" : "menu/multiuser/slot_open_metro.png", 10, this,Submenu.resizeScale);
		addView(avatarBGopen);
		avatarBGclosed = new ImageView(onlinePage ? "menu/multiuser/slot_closed.png" : "menu/multiuser/slot_closed_metro.png",Submenu.resizeScale);
		addView(avatarBGclosed);
		// The border passes its touch events to the open background, so a tap on the slot acts
		// like a tap on that background; off the online page the border is a bare view that layout
		// sizes to the slot.
		if (onlinePage) {
			avatarBorder = new ImageView(
					"menu/multiuser/slot_border.png",Submenu.resizeScale) {
				public void motionEvent(GeneralMotionEvent me) {
					avatarBGopen.motionEvent(me);
				}
			};
		} else {
			avatarBorder = new JavaView() {
				public void motionEvent(GeneralMotionEvent me) {
					avatarBGopen.motionEvent(me);
				}
			};
		}
		addView(avatarBorder);
		if (showButton) {
			// Slots with id above 0 get open, close and remove buttons whose action ids are the
			// state they switch to; slot 0 gets three edit buttons with action 99.
			if (id > 0) {
				btn = new ImageButton[] {
						new ImageButton("menu/multiuser/btn_slot_open.png", STATE_OPEN,
								this, Submenu.resizeScale),
						new ImageButton("menu/multiuser/btn_slot_close.png", STATE_DEACTIVATED,
								this,Submenu.resizeScale),
						new ImageButton("menu/multiuser/btn_slot_remove.png", STATE_DEACTIVATED,
								this,Submenu.resizeScale) };
			} else {
				btn = new ImageButton[] {
						new ImageButton("menu/multiuser/btn_edit.png", 99, this,Submenu.resizeScale),
						new ImageButton("menu/multiuser/btn_edit.png", 99, this,Submenu.resizeScale),
						new ImageButton("menu/multiuser/btn_edit.png", 99, this,Submenu.resizeScale) };
			}
			for (int i = 0; i < btn.length; i++) {
				btn[i].setAlpha(i == state ? 1 : 0);
				btn[i].setZ(i == state ? 2 : 1);
				addView(btn[i]);
			}
		}
		layout();
	}
	public void motionEvent(GeneralMotionEvent me) {
		avatarBGopen.motionEvent(me);
		
	}

	public void layout() {

		// Off the online page the slot is 1.4 times the closed background, e.g. 100x120 becomes
		// 140x168.
		int width = (int) ((onlinePage ? 1.0 : 1.4) * avatarBGclosed.getWidth()), height = (int) ((onlinePage ? 1.0 : 1.4) * avatarBGclosed
				.getHeight());
		// User views are built once per user; init() clears avatar so that a new user rebuilds
		// them.
		if (user != null && avatar == null) {
			Nativ.d("New Avatar...");
			String name = user.getName();
			Image avatarImage = null;
			// On the online page a non-empty online name replaces the local name and selects a
			// cached player image; if none is cached, the user's avatar image path is used.
			if (MenuMaster.curPage==OnlineWrapper.getOnlinePageIndex()&&user.onlineName != null &&!user.onlineName.isEmpty()) {
				name = user.onlineName;
				avatarImage=OnlineWrapper.getOnlinePage().playerImages.get(name);
			} 
			if (avatarImage==null)
			{
				String ava=((AXIOMUser)user).getAvatarImage();
				if (MenuMaster.curPage==OnlineWrapper.getLocalPageIndex()) { // local Avatar Image
					// On the local page the digit right before ".png" in the avatar path selects
					// game/u<digit>.png, e.g. "ava7.png" gives game/u7.png; without a match the
					// slot id picks the image.
					Matcher m=Pattern.compile(".*?([0-9])\\.png").matcher(ava);
					if (m.matches())
						avatar = new ImageView(MenuMaster.getImageLocal("game/u"+m.group(1)+".png"));
					else 
						avatar = new ImageView(MenuMaster.getImageLocal("game/u"+id+".png"));
				} else 
					avatar = new CircularImageView(ava);
			} else {
				avatar = new CircularImageView(avatarImage);
			}
			addView(avatar);
			avatar.setIgnoreEvent(true);
			if (nameView == null) {
				nameView = new NameView(avatarBGopen, onlinePage);
				addView(nameView);
			}
			nameView.setName(name);
			// Users with bot above -1 get a KI_power icon for their level, placed in the top-left
			// corner.
			if (user.bot > -1 && levelView == null) {
				levelView = new ImageView(
						"menu/multiuser/KI_power_"
								+ OnlineWrapper.getUserKILevel(user) + ".png",Submenu.resizeScale);
				levelView.setZ(5);
				addView(levelView);
				levelView.setCenter(levelView.getWidth() / 2,
						levelView.getHeight() / 2);
			}
			int avX = width / 2, avY = height / 2;
			avatar.setCenter(avX, avY);
			avatar.setScale(1.3);
			avatar.setZ(2);
			// The name sits near the bottom edge: half its height up without buttons, a third with
			// buttons.
			nameView.setCenter(avX, height - nameView.getHeight()
					/ (btn == null ? 2 : 3));
			nameView.setZ(4);
			if (onlinePage) {
				avatar.setScale(avatarBorder.getHeight() * 0.73
						/ Math.min(avatar.getWidth(), avatar.getHeight()));
			}
		}
		if (init) {
			// The frame adds space below the slot for the buttons, 1.1 times a button height.
			setFrame(0, 0, width, height + (int) (btn == null ? 0
					: (1.1 * btn[0].getHeight())));
			if (!onlinePage) {
				avatarBorder.setFrame(0, 0, width, height);
			}
			int avX = width / 2, avY = height / 2;
			avatarBGclosed.setCenter(avX, avY);
			avatarBGclosed.setIgnoreEvent(true);
			avatarBGopen.setCenter(avX, avY);
			avatarBorder.setCenter(avX, avY);
			avatarBGclosed.setZ(1);
			avatarBGopen.setZ(1);
			avatarBorder.setZ(3);
			if (btn != null) {
				for (int i = 0; i < btn.length; i++) {
					// Buttons are centered at the bottom of the frame just set.
					btn[i].setCenter(avX, getHeight() - btn[i].getHeight() / 2);
					btn[i].setZ(i == state ? 5 : 1);
				}
			}

			// Deactivated shows the closed background and open shows the open one; active hides
			// both so that border, avatar and name show instead.
			switch (state) {
			case STATE_OPEN:
			case STATE_DEACTIVATED:
				avatarBGclosed.setAlpha(state == STATE_OPEN ? 0 : 1);
				avatarBGopen.setAlpha(state == STATE_OPEN ? 1 : 0);
				break;
			case STATE_ACTIVE:
				avatarBGclosed.setAlpha(0);
				avatarBGopen.setAlpha(0);
				break;
			}
			// Border, avatar and name are fully visible only in the active state.
			float alpha = this.state == STATE_ACTIVE ? 1.0f : 0.0f;
			avatarBorder.setAlpha(alpha);

			if (avatar != null)
				avatar.setAlpha(alpha);
			if (btn != null) {
				for (int i = 0; i < btn.length; i++) {
					btn[i].setAlpha(i == state ? 1 : 0);
				}
			}
			if (nameView != null)
				nameView.setAlpha(alpha);

			init = false;
		} else {
			// After the first layout the same alpha targets are reached through fades.
			switch (state) {
			case STATE_OPEN:
			case STATE_DEACTIVATED:
				changeAlpha(avatarBGclosed, state == STATE_OPEN ? 0 : 1);
				changeAlpha(avatarBGopen, state == STATE_OPEN ? 1 : 0);
				break;
			case STATE_ACTIVE:
				changeAlpha(avatarBGclosed, 0);
				changeAlpha(avatarBGopen, 0);
				break;
			}
			float alpha = this.state == STATE_ACTIVE ? 1.0f : 0.0f;
			changeAlpha(avatarBorder, alpha);
			if (avatar != null)
				changeAlpha(avatar, alpha);
			if (btn != null) {
				for (int i = 0; i < btn.length; i++) {
					changeAlpha(btn[i], i == state ? 1 : 0);
					btn[i].setZ(i == state ? 5 : 1);
				}
			}
			if (nameView != null)
				changeAlpha(nameView, alpha);
		}
		// The avatar is scaled to the closed background width, or 70% of it on page 2, e.g. a 100
		// px background and a 200 px image give 0.5, or 0.35 on page 2.
		if (avatar != null) {
			avatar.setScale(avatarBGclosed.getWidth()
					* (MenuMaster.curPage == 2 ? 0.7 : 1) / avatar.getWidth());
			avatar.repaint();
		}
		super.layout();
	}

	/**
	 * Only a view whose current alpha differs from the target gets a fade, with duration 6.
	 */
	public void changeAlpha(JavaView v, float a) {
		if (v.getAlpha() != a) {
			NativAnimation na = new NativAnimation(v);
			na.setDuration(6);
			na.setAlpha(a);
			v.addAnimation(na);
		}
	}

	public void setActionReceiver(ActionReceiver actRec, int actId) {
		this.actRec = actRec;
		this.actId = actId;
	}
	@Override
	public void action(int action) {
		// Action 10 is a tap on the slot. A real slot opens if it was deactivated and reports
		// actId with the slot id packed from bit 10 up, e.g. actId 3 and id 2 give 3|2048=2051.
		// Slot 0 hides the local sub selecter and opens the local login dialog instead.
		if (action == 10) {
			if (id > 0) {
				if (state == STATE_DEACTIVATED) {
					setState(STATE_OPEN);
				}
				if (actRec!=null)
				actRec.action((actId|(this.id<<10)));
			} else {
				((LocalA)OnlineWrapper.getLocalPage().menus[0]).showSubSelecter(false);
				OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_LOGIN_LOCAL);
			}
		} else if (action == 99) { // local avatar
			if (!mute) {
			((LocalA)OnlineWrapper.getLocalPage().menus[0]).showSubSelecter(false);
			OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_LOGIN_LOCAL);
			}
		} else {
			// Other actions are target states. A change reports id+100 and, when opening, the
			// packed slot code; it clears the user views unless the slot is now active, then lays
			// out again.
			if (state != action) {
				this.state = action;
				if (actRec!=null)
					actRec.action((id+100));
				if (this.state==STATE_OPEN && actRec!=null) {
					actRec.action((actId|(this.id<<10)));
				}
				if (state != STATE_ACTIVE) {
					user = null;
					init();
				}
				layout();
			}
			// The button sound plays even when the state did not change.
			if (!mute&&Factory.getMConfig().isSound()) {
				MenuMaster.playSoundFX("sound/button.mp3");

			}
		}
	}
	/**
	 * Destroys the user-dependent views so that the next layout rebuilds them from user.
	 */
	private void init() {
		if (avatar != null) {
			avatar.destroy();
			avatar = null;
		}
		if (nameView != null) {
			nameView.destroy();
			nameView = null;
		}
		if (levelView != null) {
			levelView.destroy();
			levelView = null;
		}
	}
	public void setState(int state) {
		action(state); // same as action(state)
	}
	/**
	 * Setting a user goes through setState, so listeners hear the change and the sound plays; init
	 * and layout then rebuild avatar, name and level for the new user. A null user keeps the state
	 * and only clears those views.
	 */
	public void setUser(MUser user) {
		this.user = user;
		if (user != null) {
			setState(STATE_ACTIVE);
		}
		init();
		layout();
	}

	/**
	 * Animations tagged with a "hideMe" property hide the whole slot when they end.
	 */
	public void animationFinished(NativAnimation anim) {
		if (anim.getProperty("hideMe") != null) {
			setVisibleState(false);
		}
		super.animationFinished(anim);
	}
}
