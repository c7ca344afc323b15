/*
 * Builds a player-list panel for the multiplayer menu, with Friends and Available buttons, a
 * search box and a scrollable list of player rows. Lists come from the active user's async service
 * through friends(), available() or the throttled refreshList(), and are handed to the inner List,
 * which parses status and friend prefixes into ListItem rows. Every button reports to a single
 * action(int) method, which splits the code into a row id in the high bits and a command in the
 * low four bits. Typing in the SearchBox calls List.setFilter, which animates rows that don't
 * match down to zero height. The shared items Vector is locked for list rebuilds, reorders and id
 * lookups, and its order decides where rows are drawn.
 */
package de.nornelin.menu.multiuser;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class PlayersView extends JavaView implements ActionReceiver{
	
	ImageButton search;
	/**
	 * Orders rows by status, highest first, then by the sort position given by setList or
	 * updateList.
	 */
	ListItemComparator comparator = new ListItemComparator();
	/**
	 * Set to 0 by available() and refreshList() and to 1 by friends().
	 */
	int lastSearch = -1;
	/**
	 * Time of the last online-status refresh, used by refreshList to limit how often the server is
	 * asked.
	 */
	long timeLastSearch= 0;
	Image bg = MenuMaster.getImageLocal("menu/multiuser/BG_Freunde.png", Submenu.resizeScale);
	PlainButton btnFriends = new PlainButton("menu/multiuser/btn_plain_sm.png",1,this,Submenu.resizeScale);
	PlainButton btnAvailable;
	ImageView overlay;
	JavaView listContainer;
	List list;
	SearchBox searchBox;

	/**
	 * Z-order puts the list at 1, the overlay at 3 (ignoring events so touches reach the list),
	 * the tab buttons at 4 and the search box on top at 5.
	 */
	public PlayersView(Rectangle r) {
		super(r);
		btnFriends.setZ(4);
		addView(btnFriends);
		btnAvailable = new PlainButton("menu/multiuser/btn_plain_sm.png",2,this,Submenu.resizeScale);
		btnAvailable.setZ(4);
		addView(btnAvailable);
		overlay  = new ImageView("menu/multiuser/BG_Freunde_over.png",Submenu.resizeScale);
		overlay.setZ(3);
		overlay.setIgnoreEvent(true);
		addView(overlay);
		listContainer = new JavaView(new Rectangle(10,10));
		addView(listContainer);
		list = new List();
		list.setZ(1);
		listContainer.addView(list);
		// The search box size is taken from this view's width at construction: 70% wide and 10% of
		// the width high.
		searchBox = new SearchBox(new Rectangle((int)(getWidth()*0.7),(int)(getWidth() * 0.10)));
		searchBox.setZ(5);
		addView(searchBox);
	}

	public void languageChanged() {
		btnFriends.setText(MenuMaster.getText("BtnFriends"));
		btnAvailable.setText(MenuMaster.getText("BtnAvailable"));
		// Sets the localized placeholder of the native search text field.
		Nativ.setTextViewProp(searchBox.textView.nativUIView, MenuMaster.getText("PlaceholderSearch"), "", 0);
	}
	 
	@Override
	public void action(int action) {
		// Row buttons send (id << 4) | command and the tab buttons send 1 or 2. For example,
		// action 115 gives id 7 and command 3, which means add row 7 as a friend.
		int id = action >> 4;
		int i = action & 15;
		MUser u = OnlineWrapper.getActiveUser();
		if (i == 1) friends(); 
		else if (i == 2) available();
		else if (i == 3){ // Freundschaftsanfrage schicken
			ListItem li = null;
			synchronized (list.items) {
				for (int j = 0; j < list.items.size(); j++)
					if (list.items.get(j).id == id) { li = list.items.get(j); break; }
			}
			if (li==null) return;
			// A null reply means no answer and shows the unknown dialog. "OK" marks the row as a
			// friend, and any text after the first three characters is shown as an error message.
			// "ERROR " followed by text appends that text to the error dialog.
			String ret = u.async.addFriend(li.name);
			if (ret == null) OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_UNKNOWN);
			else if (ret.startsWith("OK")){
				li.setFriend(true);
				if (ret.length()>3) {
					OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_ERROR);
					DialogView dia = (DialogView) MenuMaster.modalDialog;
					if (dia != null) dia.setText(ret.substring(3));
				}
			} else if (ret.startsWith("ERROR") && ret.length()>6){
				OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_ERROR);
				DialogView dia = (DialogView) MenuMaster.modalDialog;
				if (dia != null) dia.setText(dia.getText() + ret.substring(6));
			}
		}else if (i == 4){ // Freundschaft löschen
			ListItem li = null;
			synchronized (list.items) {
				for (int j = 0; j < list.items.size(); j++)
					if (list.items.get(j).id == id) { li = list.items.get(j); break; }
			}
			if (li==null) return;
			// Same reply handling as adding a friend, but on success the row goes back to the
			// add-friend state.
			String ret = u.async.delFriend(li.name);
			if (ret == null) OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_UNKNOWN);
			else if (ret.startsWith("OK")){
				li.setFriend(false);
				if (ret.length()>3) {
					OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_ERROR);
					DialogView dia = (DialogView) MenuMaster.modalDialog;
					if (dia != null) dia.setText(ret.substring(3));
				}
			} else if (ret.startsWith("ERROR") && ret.length()>6){
				OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_ERROR);
				DialogView dia = (DialogView) MenuMaster.modalDialog;
				if (dia != null) dia.setText(dia.getText() + ret.substring(6));
			}		
		}else if (i == 5){ // spieler Einladen, abhängig von subPage (autoStart, tournamentMember)
			OnlinePage op = OnlineWrapper.getOnlinePage();
			String name = getNameAt(id);
			switch (op.subPage) {
			// Builds a search filter that names the chosen player as co-player and starts an async
			// game search with it.
			case 0: // autoStart
				if (name != null) {
					 String filter = "asyncautostart.~";
					 filter += ";mitspieler."+ name;
					 MenuMaster.bswWeb.createAsyncSpielSuche(filter);
				}
				break;
			case 2: // tournament Member							
				// Shifts id+1 into the bits above bit 10 and sets the low bit. For example, row id
				// 0 gives 1025 and row id 2 gives 3073.
				int act = ((id+1) << 10) + 1; // für AutoMenugen-Action: id+1 als höherwertige Bits
				((OnlineC)op.menus[2]).action(act);
				break;
			case 3: // Tournament-Master							
				if (name != null) ((OnlineD)op.menus[3]).addMitspieler(name);
				break;
			}
		}
	}
	
	/**
	 * Looks up the row by its id, not by its position in the Vector, because updateList reorders
	 * the items while ids stay fixed. Returns null when no row has that id.
	 */
	public String getNameAt(int pos){
		ListItem li = null;
		synchronized (list.items) {
			for (int i = 0; i < list.items.size(); i++)
				if (list.items.get(i).id == pos) { li = list.items.get(i); break; }
		}
		return (li==null)? null:li.name;
	}
	
	/**
	 * Called repeatedly to advance the list's fling scrolling.
	 */
	public void rundo() {
		if (list != null) list.rundo();
	}
	
	public void refreshList(){
		// Refresh interval is 15 s when the current page index is above the online page and 60 s
		// otherwise. Calls inside the interval do nothing.
		int i = (MenuMaster.curPage>OnlineWrapper.getOnlinePageIndex())?15000:60000;
		if (System.currentTimeMillis()-timeLastSearch > i){
			timeLastSearch = System.currentTimeMillis();
			lastSearch = 0;
			MUser u = OnlineWrapper.getActiveUser();
			String[] online = u.async.getOnline();
			// A null reply, or a single element starting with "ERROR ", leaves the current rows
			// untouched. Otherwise rows are reordered and given new states in place, keeping the
			// scroll position.
			if (online != null && !(online.length == 1 && online[0].startsWith("ERROR "))){
				list.updateList(online);
			}
		}
		
	}
	public void available(){
		available(false);
	}
	/**
	 * With silent set, failures are ignored without a dialog and without clearing the web flag.
	 */
	public void available(boolean silent){
		lastSearch = 0;
		MUser u = OnlineWrapper.getActiveUser();
		String[] available = u.async.getAvailable("");
		if (available == null){
			if (!silent) {OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_CONNECTION_ERROR); MenuMaster.bswWeb.hasWeb = false;}
		} else if (available.length==1 && available[0].startsWith("ERROR ")){
			// An "ERROR " reply with nothing after the prefix is ignored even when not silent.
			if (!silent && available[0].length() > 6) {OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_CONNECTION_ERROR); MenuMaster.bswWeb.hasWeb = false;}
		}else{
			// Spielernamen und ids in die Liste eintragen.
			list.setList(available);
			// Lays out the parent again after the new rows are in place.
			if (parentView != null) parentView.layout();
		}
	}
	public void friends(){
		friends(false);
	}
	public void friends(boolean silent){
		lastSearch = 1;
		MUser u = OnlineWrapper.getActiveUser();
		String[] friends = u.async.getFriends();
		// Unlike available(), a failed friends request shows the generic error dialog and leaves
		// the web flag as it is.
		if (friends == null){
			if (!silent) {
				OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_ERROR);
				DialogView dia = (DialogView) MenuMaster.modalDialog;
				if (dia != null) dia.setText(dia.getText() + "Error getting Friend-User");
			}
		} else if (friends.length==1 && friends[0].startsWith("ERROR ")){
			if (!silent && friends[0].length() > 6) {
				OnlineWrapper.addModalDialog(OnlineWrapper.DIALOG_ERROR);
				DialogView dia = (DialogView) MenuMaster.modalDialog;
				if (dia != null) dia.setText(dia.getText() + friends[0].substring(6));
			}
		}else{
			// Spielernamen und ids in die Liste eintragen.
			list.setList(friends);
		}
	}

	@Override
	public void layout() {
		super.layout();
		// Scales both tab buttons to 40% of the view width. For example, a 1000 px view and a 250
		// px button give scale 1.6.
		double s = (getWidth() * 0.4)/ btnFriends.getWidth();
		btnFriends.setScale(s);
		btnAvailable.setScale(s);
		btnFriends.setCenter((int) (getWidth()*0.3),(int) (getHeight() * 0.27));
		btnAvailable.setCenter((int) (getWidth()*0.7),(int) (getHeight() * 0.27));
		overlay.setCenter(getWidth()/2, getHeight()/2);
		// The overlay is scaled by the background image's pixel size, so it covers the view the
		// same way the stretched background does.
		overlay.setScaleX((double) getWidth() / bg.getImgWidth());
		overlay.setScaleY((double) getHeight() / bg.getImgHeight());
		// The list area starts at 30% of the height and is 60% high. It clips its children, so
		// rows scrolled outside it are hidden.
		listContainer.setFrame(0, (int) (getHeight() * 0.3), getWidth(), (int) (getHeight() * 0.60));
		searchBox.setCenter(getWidth()/2,  (int) (getHeight() / 6.5));
		listContainer.setClipToBounds(true);
	}

	public void draw(Object g) {
		// Draws the background stretched to the whole view before the children, so they appear on
		// top of it.
		Nativ.drawImage(g, bg, 0, 0, getWidth(), getHeight());
		super.draw(g);
	}
	
	/**
	 * Holds the player rows stacked vertically in listContainer and handles drag and fling
	 * scrolling when it is taller than the container.
	 */
	class List extends JavaView {
		Vector<ListItem> items = new Vector<ListItem> ();
		String filter;
		/**
		 * Remaining fling distance, used up bit by bit in rundo().
		 */
		int moveDelta;
		int dragDelta;
		int dragY;
		long lastDrag;
		
		public List() { super (new Rectangle(10,10));	}
		/**
		 * Legt eine komplett neue Liste der Items an. Übergeben wird ein String[] der namen
		 * @param names
		 */
		void setList(String[] names){
			synchronized (items) {
				while (!items.isEmpty()) items.remove(0).destroy();
				for (int i = 0,s=0; i <names.length; i++,s++) {
					ListItem li = new ListItem(i);
					if (names[i].indexOf(' ') == 1){ // Status-Präfix
						li.setState(Integer.parseInt(names[i].substring(0, 1)));
						names[i] = names[i].substring(2);
					}
					li.setName(names[i]);
					if (names[i].indexOf(' ') == 1){ // Freund-Präfix (1 = Freund)
						li.setFriend(Integer.parseInt(names[i].substring(0, 1)) == 1);
						names[i] = names[i].substring(2);
					}
					li.setName(names[i]);
					li.sort = s;
					addView(li);
					items.add(li);
				}
			}
			layout();
		}
		/**
		 * Änderung der Zeilen unter Beibehaltung der evtl. gescrollten Position.
		 * Items mit gleichem Namen werden beibehalten, nur die Pos. wird neu gerechnet.
		 */
		void updateList(String[] names){
			try{
				synchronized (items) {
					int sortOld = names.length; // nicht mehr gelistete Items kommen hinter die neuen
					int sortNew = 0; // neue Reihenfolge
					int state=0;
					for (int i=0;i<items.size();i++){
						ListItem li = items.get(i);
						li.sort = sortOld;
						sortOld++;
						state=0;
						for (String name:names){
							// Matches a row when the entry starts with its name plus a space, and
							// reads the state from the token after the last space.
							if (name.startsWith(li.name + " ")){
								li.sort = sortNew;
								sortNew++;
								state = Integer.parseInt(name.substring(name.lastIndexOf(' ')+1));
								break;
							}
						}
						li.setState(state);
					}
					Collections.sort(items, comparator);
					// Moves rows with animation only while the online page is showing.
					if (MenuMaster.curPage == OnlineWrapper.getOnlinePageIndex()) layout(true);
				}
			}catch (Exception ex){
				// A bad state token, for example one that isn't a number, ends up here and the
				// update is only logged.
				Nativ.i("Error updating item list in PlayersView", ex);
			}
		}
		
		/**
		 * Filter die liste auf den im SearchTextField eingegebenen string
		 */
		void setFilter(String filter){
			this.filter = (filter != null)? filter.trim().toLowerCase():null;
			// Row height is the container width divided by 6.9. For example, 690 px gives 100 px
			// rows, with the first row centred at y = 100.
			int d = (int)(parentView.getWidth() / 6.9);
			int y = d;
			for (int i=0;i<items.size();i++){
				ListItem li = items.get(i);
				// An empty or null filter shows all rows. Otherwise the match is a
				// case-insensitive substring match.
				boolean vis = (this.filter == null || this.filter.isEmpty()) || (li.name.toLowerCase().indexOf(this.filter)>-1);
				if (vis) {
					NativAnimation anim = null;
					// A hidden row is restored by animating its Y scale back to its X scale and
					// moving it to the next free slot.
					if (li.getScaleY()<li.getScaleX()) {
						anim = new NativAnimation(li);
						anim.setRotateScale(li.getScaleX(), li.getScaleX(), 0);
					}
					if (li.getCenter().y != y){
						if (anim == null) anim = new NativAnimation(li);
						anim.setCenter(getWidth() / 2, y);
					}
					if (anim != null) {
						anim.setType(1);
						anim.setDuration(6);
						li.addAnimation(anim);
					}
					y += d;
				}else{
					NativAnimation anim = null;
					// A non-matching row is squashed to nearly zero height and placed half a row
					// above the next slot, so it takes up no space.
					if (li.getScaleY()>0.1) {
						anim = new NativAnimation(li);
						anim.setRotateScale(li.getScaleX(), 0.0001, 0);
					}
					if (li.getCenter().y != y - d/2){
						if (anim == null) anim = new NativAnimation(li);
						anim.setCenter(getWidth() / 2, y - d/2);
					}
					if (anim != null) {
						anim.setType(1);
						anim.setDuration(6);
						li.addAnimation(anim);
					}
				}
			}
		}
		
		@Override
		public void motionEvent(GeneralMotionEvent e) {
			JavaView p = parentView;
			// Scrolling works only when the list is at least as tall as its container.
			if (getHeight() >= p.getHeight()) switch (e.lastAction){
			case 0: // down
				dragY = e.lastScreenY;
				lastDrag = 0;
				moveDelta = 0;
				break;
			case 2: // move
				dragDelta = dragY - e.lastScreenY;
				dragY = e.lastScreenY;
				int y = getCenter().y - dragDelta; 
				// Clamps so that the list's bottom never rises above the container's bottom and
				// its top never moves below y = 0.
				if (y < p.getHeight() - getHeight()/2) y = p.getHeight() - getHeight()/2;
				else if (y > getHeight()/2) y = getHeight()/2;
				setCenter( getCenter().x, y);
				lastDrag = System.currentTimeMillis();
				break;
			case 1: // up
			case 3: // cancel
				// A release within 100 ms of the last move starts a fling of ten times the last
				// drag step. For example, a last step of 5 px gives moveDelta 50.
				if (dragDelta!=0 && System.currentTimeMillis()-lastDrag<100 ) moveDelta = dragDelta * 10;
				dragDelta=0;
				break;
			}
		}
		
		public void rundo(){
			JavaView p = parentView;
			if (p != null && moveDelta != 0){
				// Each tick moves by 10% of the remaining fling and keeps 90% of it. For example,
				// 50 gives a 5 px step and leaves 45. The fling stops when the step rounds to 0 or
				// an edge is reached.
				int d = (int) (moveDelta * 0.1);
				if (d==0) {
					moveDelta=0;
				}else{
					moveDelta = (int) (moveDelta * 0.90);
					int y = getCenter().y - d; 
					if (y < p.getHeight() - getHeight()/2) {
						y = p.getHeight() - getHeight()/2;
						moveDelta=0;
					}
					else if (y > getHeight()/2) {y = getHeight()/2; moveDelta=0;}
					setCenter( getCenter().x, y);
				}
			}
		}
		
		public void layout(){
			layout(false);
		}
		public void layout(boolean animate) {
			JavaView p = parentView;
			JvPoint c = new JvPoint();
			if (p != null){
				int d = (int)(p.getWidth() / 6.9);
				// One extra row height is added, so the list is (items+1)·d high because the first
				// row is centred at d.
				setFrame(0, 0, p.getWidth(), (items.size()+1) * d);
				int y = d;
				for (int i=0;i<items.size();i++){
					ListItem li = items.get(i);
					c = li.getCenter();
					// Resizing a row would move its centre, so the old centre is put back. The
					// animation then starts from the row's current position.
					li.setFrame(0, 0, getWidth(), d);
					li.setCenter(c);
					boolean vis = (filter == null || filter.isEmpty()) || (li.name.toLowerCase().indexOf(filter)>-1);
					if (vis) {
						li.setRotateScale(li.getScaleX(), li.getScaleX(), 0);
						c.setLocation(getWidth() / 2, y);
						y += d;
					}else {
						li.setRotateScale(li.getScaleX(), 0.0001, 0);
						c.setLocation(getWidth() / 2, y - d/2);
					}
					if (!c.equals(li.getCenter())) {
						if (animate) {
							NativAnimation anim = new NativAnimation(li);
							anim.setCenter(c.x, c.y);
							anim.setDuration(6);
							anim.setCurve(2);
							li.addAnimation(anim);
						}
						else li.setCenter(c.x, c.y);
					}
				}
			}				
			super.layout();
		}
	}

	/**
	 * One player row with a divider line, an optional status icon, friend and invite buttons, and
	 * the name drawn as text.
	 */
	class ListItem extends JavaView {
		String name;
		ImageView stateView;
		int textY;
		int state = -1;
		int sort = -1;
		boolean friend = false;
		/**
		 * Cached font size. -1 means it must be measured again on the next draw.
		 */
		int fs = -1;
		boolean toRemove = false;
		boolean toAdd = false;
		int id;
		ImageView divider  ;
		ImageButton friendButton;
		ImageButton inviteButton; 
		
		public ListItem(int id) {
			super(new Rectangle(10,10));
			this.id = id;
			divider  = new ImageView("menu/multiuser/freunde_teiler.png",Submenu.resizeScale);
			addView(divider);
			// Button codes carry the row id in the high bits. Command 3 is add friend and 5 is
			// invite, and they go to the players view of the online page.
			friendButton  = new ImageButton("menu/multiuser/btn_add_friend.png", (id<<4) | 3, OnlineWrapper.getOnlinePage().players,Submenu.resizeScale);
			inviteButton  = new ImageButton("menu/multiuser/btn_invite.png", (id<<4) | 5, OnlineWrapper.getOnlinePage().players,Submenu.resizeScale);
			addView(friendButton);
			addView(inviteButton);
		}
		public void layout() {
			super.layout();
			// The divider spans 70% of the row width and is kept at least 2 px high.
			double s = (getWidth()*0.7)/ divider.getWidth();
			divider.setCenter(getWidth()/2, (int) (1+(divider.getHeight() *s * 0.5)));
			divider.setScale(s);
			int addY= (int) (divider.getHeight() *s);
			if (addY < 2){
				divider.setScaleY(2.9/ divider.getHeight());
				addY = 2;
			}
			// Buttons and status icon are scaled to 95% of the row height below the divider,
			// relative to the tab button's height.
			s = ((getHeight()-addY)*0.95)/ PlayersView.this.btnFriends.getHeight();
			if (stateView != null){
				stateView.setCenter((int) (getWidth() * 0.14), getHeight()/2 + addY);
				stateView.setScale(s);
			}
			// The invite button's right edge sits at 90% of the row width, and the friend button
			// sits one button width to its left.
			inviteButton.setCenter((int)(getWidth()*0.9 -(inviteButton.getWidth()*s)/2), getHeight()/2+ addY);
			inviteButton.setScale(s);
			friendButton.setCenter((int)(inviteButton.getCenter().x - friendButton.getWidth()*s), getHeight()/2+ addY);	
			friendButton.setScale(s);
		}
		
		public void motionEvent(GeneralMotionEvent e) {
			// Passes touches to the list so that dragging on a row scrolls the list.
			parentView.motionEvent(e);
		}
		public void setName(String name){
			this.name = name;
			// A new name clears the cached font size so the text is fitted again.
			fs = -1;
			repaint();
		}
		public void setState(int state){
			if (this.state != state) {
				this.state = state;
				// The status icon is created on the first state change. Later changes only swap
				// its image, chosen by the state number.
				if (stateView==null){
					stateView = new ImageView("menu/multiuser/state_"+ state + ".png", Submenu.resizeScale);
					addView(stateView);
					layout();
				}else{
					stateView.img = MenuMaster.getImageLocal("menu/multiuser/state_"+ state + ".png", Submenu.resizeScale);
					stateView.repaint();
				}
			}
		}
		public void setFriend(boolean friend){
			if (this.friend != friend) {
				this.friend = friend;
				friendButton.img = MenuMaster.getImageLocal("menu/multiuser/btn_"+ (friend?"remove":"add") + "_friend.png", Submenu.resizeScale);
				// Switches the button between command 4 (remove friend) and command 3 (add friend)
				// for this row id.
				friendButton.action = friend? ((id<<4) | 4): (id<<4) | 3;
				friendButton.repaint();
			}
		}
		public  void draw(Object g) {
			super.draw(g);
			if (name != null){
				int h = getHeight() / 20;
				if (fs<0){
					// Starts at 40% of the row height and shrinks one step at a time until the
					// name fits in 43% of the row width or the size reaches 1. The text position
					// is worked out at the same moment.
					fs =(int) (getHeight()*0.4);
					int maxWidth = (int) (getWidth()*0.43);
					while (Nativ.getStringWidth("LithosPro-Black", fs, name)>maxWidth && fs>1) fs--;
					textY= (int) (getHeight()/2+h - fs*0.65);
				}			
				Nativ.setColor(g, 0);
				Nativ.drawString(g, "LithosPro-Black", fs, name,
						(int) (getWidth()*0.2), textY, getWidth(), getHeight(), 0);
			}
		}
	}
	
	class SearchBox extends JavaView implements ActionReceiver{
		JavaView textView ;
		ImageButton search;
		public SearchBox(Rectangle r){
			super(r);
			// Creates a native text field inside the search box. Its frame is reset in layout().
			textView = new JavaView("TextField",new Rectangle(r.x + (int)(r.height*0.3),r.y,r.width-(int)(r.height*1.4),r.height));
			Nativ.setTextViewListener(textView.nativUIView,new TextInputListener() {
				
				@Override
				public void shouldReturn(Object javaView) {
					((PlayersView)SearchBox.this.parentView).list.setFilter(Nativ.getText(searchBox.textView.nativUIView));		
				}
				
				@Override
				public int getMaxLength(Object javaView) {
					// The search text is limited to 20 characters.
					return 20;
				}
				
				@Override
				public void changeEdit(Object javaView, int onOff) {
					((PlayersView)SearchBox.this.parentView).list.setFilter(Nativ.getText(searchBox.textView.nativUIView));								
				}
			});
			search  = new ImageButton("menu/multiuser/btn_search.png", 0,this,Submenu.resizeScale);
			addView(textView);
			addView(search);
		}
		public void layout() {
			super.layout();
			double s = ((double) getHeight())/ search.getHeight();
			// The search button is scaled to the box height and placed near the right edge. The
			// text field takes the width to its left.
			search.setCenter((int) (getWidth()-search.getWidth()*s*3.0/7), getHeight()/2);
			search .setScale(s);
			textView.setFrame(0,0,(int) (getWidth()-search.getWidth()*s), getHeight());
		}
		@Override
		public void action(int action) {
			((PlayersView)this.parentView).list.setFilter(Nativ.getText(searchBox.textView.nativUIView));		
		}
		public void draw(Object g) {
			Nativ.setColor(g,0xffffff);
			// Draws a white pill shape with a black border behind the field, leaving an eighth of
			// the height free at the right.
			Nativ.fillRoundRect(g, 1,1,getWidth()-getHeight()/8, getHeight()-2, (getHeight()-2)/2);
			Nativ.setColor(g,0);
			Nativ.drawRoundRect(g, 1,1,getWidth()-getHeight()/8, getHeight()-2, (getHeight()-2)/2);
			super.draw(g);
		}
		
	}
	class ListItemComparator implements Comparator<ListItem> {
		
		public int compare(ListItem a,ListItem b){
			// Higher state sorts first. Equal states fall back to ascending sort value, so rows
			// with equal state keep the order the list gave them.
			return (a.state > b.state)? -1:
					(a.state < b.state)? 1:
					(a.sort> b.sort)? 1:
					(a.sort == b.sort)? 0:-1;
		}
	}
}
