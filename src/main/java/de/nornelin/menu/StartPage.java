/*
 * Builds and drives the main menu page. There are six localized menu buttons in a two-column grid
 * on the lower half, plus three small image buttons stacked at the top right. The constructor also
 * preloads the game board images. Button presses arrive through action(int), which either switches
 * to another page, toggles the language, opens a link or starts a tutorial game. showPage and
 * hidePage slide the views in from and out to the right or top. The static self reference lets
 * addMessageBubble reach the most recently constructed instance.
 */
package de.nornelin.menu;

import de.nornelin.game.AXIOBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.multiuser.Extensions;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;

public class StartPage extends AXIOBasePage implements ActionReceiver {
/**
 * Set in the constructor and read by addMessageBubble, so a StartPage must exist before any bubble
 * is shown.
 */
static StartPage self;
	ImageButton languageButton;
	ImageButton infoButton;
	ImageButton daten;

    /**
     * Menu buttons whose index doubles as their action id, because createButtons is called with
     * base action 0.
     */
    ThreePatchButton[] buts;

    public StartPage(String name, int page) {
        super(name, page, 50);
        self=this;
        String imgN;
        if (MenuMaster.language.equals("de")) {
            imgN = "menu/deu.png";
        } else {
            imgN = "menu/eng.png";
        }
        // The button shows the flag of the current language; action 30 swaps it together with the
        // language.
        languageButton = new ImageButton(imgN, 30, this);
        addView(languageButton);
		infoButton=new ImageButton("menu/info.png",31,this);
        addView(infoButton);
        daten=new ImageButton("menu/daten.png",32,this);
        addView(daten);
		// Text order fixes the action ids 0 to 5 handled in action(int), so reordering these
		// labels changes what each button does.
		buts = ThreePatchButton.createButtons(new String[]{MenuMaster.getText("Spielen"), MenuMaster.getText("Online"), MenuMaster.getText("Hilfe"), MenuMaster.getText("Tutorial"), MenuMaster.getText("Erfolge"), MenuMaster.getText("Einstellungen")}, 0, this);
        for (int i = 0; i < buts.length; i++) {
            addView(buts[i]);
        }
        // Each image lands at the array index of its name, so this list's order defines the
        // indices in AXIOBoard.imgs.
        String[] imgNames={"bg.png","boardno.png","s1a.png","s2a.png","s3a.png","s4a.png","s5a.png","s6a.png","s7a.png","s8a.png","tile.png","score.png","s1b.png","s2b.png","s3b.png","s4b.png","s5b.png","s6b.png","s7b.png","s8b.png","tilebg.png","tauschfenster_??.jpg","drop.png","sub.png","tilebright.png","tilemiddle.png","tiledark.png"};
        AXIOBoard.imgs=new Image[imgNames.length];
        for (int i=0;i<imgNames.length;i++) {
            AXIOBoard.imgs[i]=MenuMaster.getImageLocal("game/"+imgNames[i]);
    }
    }
    public void setLanguage(String lang) {
        super.setLanguage(lang);
        int i;
        // Rebuilds the buttons with texts fetched again for the new language, then re-runs layout
        // so the new instances get a size and position.
        for (i = 0; i < buts.length; i++) {
            buts[i].removeView(null);
        }
        buts = ThreePatchButton.createButtons(new String[]{MenuMaster.getText("Spielen"), MenuMaster.getText("Online"), MenuMaster.getText("Hilfe"), MenuMaster.getText("Tutorial"), MenuMaster.getText("Erfolge"), MenuMaster.getText("Einstellungen")}, 0, this);
        for (i = 0; i < buts.length; i++) {
            addView(buts[i]);
        }
        layout();
    }
     /**
      * Skips any view whose queue is not empty, so a layout pass never moves a view while it still
      * has queued work.
      */
     @Override
    public void layout() {
            super.layout();
            int zeilen=3;
            int gw = getWidth() / 2;
            // For a 1000x600 page, gw is 500 and gh is 600*50/100/3 = 100, so the grid spans the
            // lower 300 pixels in rows of 100.
            int gh = getHeight()*50/100/zeilen;
            if (languageButton.getQueue().isEmpty()) {
                // Small buttons are scaled to a sixth of the page height and right-aligned by
                // centering at width minus half their scaled width.
                languageButton.scaleToWidth(getHeight() / 6);
                languageButton.setCenter(getWidth() - languageButton.getScaledWidth() /2,  languageButton.getScaledHeight() / 2);
            }
            if (infoButton.getQueue().isEmpty()) {
                infoButton.scaleToWidth(getHeight() / 6);
                // The positions are derived from languageButton's scaled height, giving centers at
                // h/2, 3h/2 and 5h/2 in one column.
                infoButton.setCenter(getWidth() - languageButton.getScaledWidth() /2,  languageButton.getScaledHeight() + languageButton.getScaledHeight() / 2 );
            }
            if (daten.getQueue().isEmpty()) {
                daten.scaleToWidth(getHeight() / 6);
                daten.setCenter(getWidth() - languageButton.getScaledWidth() /2,  languageButton.getScaledHeight() + languageButton.getScaledHeight()*3/2);
            }
            for (int i = 0; i < buts.length; i++) {
                if (buts[i].getQueue().isEmpty()) {
                    buts[i].scaleToWidth(gw*80/100);
                    // Column is i % 2 and row is i / 2; with the numbers above, button 3 is
                    // centered at x 250+500 = 750 and y 600-300+50+100 = 450.
                    buts[i].setCenter(gw / 2 + (i % 2) * gw, getHeight() - zeilen * gh + gh / 2 + (i / 2) * gh);
					buts[i].repaint();
                }
            }
        }
    @Override
    public void motionEvent(GeneralMotionEvent event) {
    }
    /**
     * Ids 0 to 5 come from the menu buttons and 30 to 32 from the image buttons; page stays -1 for
     * actions that do not change page.
     */
    public void action(int action) {
        int page = -1;
        switch (action) {
            case 0:
                page = 3;
                break;
            case 1:
                // Without web access no page change happens; a modal dialog is shown instead.
                if (MenuMaster.bswWeb.hasWeb()) {
                    page = 2;
				} else {
					MenuMaster.addModalDialog(9);
                }
                break;
            case 2:
                page = 6;
                break;
            // The first user with bot >= 0 becomes the opponent, and the last user with bot == -1
            // becomes the player, because later matches overwrite spieler.
            case 3: { // Tutorial
                MUser spieler = null;
                MUser gegner = null;
                for (MUser u : MUser.user) {
                    if (u.bot >= 0 && gegner == null) {
                        gegner = u;
                    } else if (u.bot == -1) {
                        spieler = u;
                    }
                }
                // Six slots are allocated, but only the first two are filled: the player at 0 and
                // the opponent at 1.
                MUser[] user = new MUser[6];
                int anz = 2;
                for (int i = 0; i < anz; i++) {
                    user[i] = i == 0 ? spieler : gegner;
                }
                if (anz > 1) {
                    String opt = "";
                    // The board is put into tutor mode and its phase fields are reset before the
                    // game settings are applied and the server is started.
                    AXIOMConfig.get().set("showHelp", false);
					((AXIOBoard)MenuMaster.server.localBoard).setTutorMode(1);
                    ((AXIOBoard)MenuMaster.server.localBoard).firstCall = true;
                    ((AXIOBoard)MenuMaster.server.localBoard).clientPhase = -1;
                    ((AXIOBoard)MenuMaster.server.localBoard).tutorSpiel = true;
                    MenuData.spiel.setAnzSpieler(anz);
                    MenuData.spiel.setModus(0);
                    MenuData.spiel.setPlayer(user);
                    MenuData.spiel.setOptionsString(opt);
                    MenuMaster.server.setModus(0);
                    // The game page is shown before the server starts the configured game.
                    OnlineWrapper.showGamePage();
                    MenuMaster.server.start(MenuData.spiel);
                }
            }
            break;
            case 4:
                page = 4;
                break;
            case 5:
                page = 5;
                break;
            // Toggles between "de" and "en", showing the flag of the newly active language, and
            // re-adds any open modal dialog under its own id afterwards.
            case 30:
                if (MenuMaster.language.equals("de")) {
                    languageButton.setImage(MenuMaster.getImageLocal("menu/eng.png"));
                    MenuMaster.setLanguage("en");
                    if (MenuMaster.modalDialog!=null) {
                        MenuMaster.addModalDialog(MenuMaster.modalDialog.getId());
                    }
                } else {
                    languageButton.setImage(MenuMaster.getImageLocal("menu/deu.png"));
                    MenuMaster.setLanguage("de");
                    if (MenuMaster.modalDialog!=null) {
                        MenuMaster.addModalDialog(MenuMaster.modalDialog.getId());
                    }
                    }
                break;
            case 31:
                page = 7;
                break;
            case 32:
                // Opens a fixed web page in the external browser without changing the menu page.
                Nativ.openBrowser("http://intro.gameportal.example/datenschutz-app.html");
                break;
        }
        if (page > -1) {

            MenuMaster.setPage(page);
    }
    }

    /**
     * Creates a bubble at the bottom edge, centered horizontally, then animates it up to y 20 and
     * destroys it when the animation ends.
     */
    public static void addMessageBubble(String s) {
        Bubble b=self.new Bubble(s);
        self.addView(b);
        b.setCenter(Nativ.getScreenWidth()/2,Nativ.getScreenHeight());
        NativAnimation a=new NativAnimation(b);
        a.setCenter(Nativ.getScreenWidth()/2,20);
        a.setCurve(2);
        a.setDuration(32);
        a.setDestroyAfterAnim(true);
        b.addAnimation(a);
    }

	
	/**
	 * The small buttons animate to their layout positions, for example from above the top edge
	 * after hidePage. The menu buttons are first shifted right by the page width and then slide
	 * back.
	 */
	public NativAnimation showPage(int oldPage) {
        NativAnimation an = new NativAnimation(languageButton);
        an.setCenter(getWidth() - languageButton.getScaledWidth() / 2, languageButton.getScaledHeight() / 2);
        an.setDuration(8);
		NativAnimation an2 = new NativAnimation(infoButton);
        an2.setCenter(getWidth() - languageButton.getScaledWidth() / 2, languageButton.getScaledHeight() + languageButton.getScaledHeight() / 2);
        an2.setDuration(8);
        // When oldPage is -1 there is no delay; coming from page 2 the delay is 14, from any other
        // page 8.
        if (oldPage > -1) {
            an.setDelay((oldPage==2)?14:8);
            an2.setDelay((oldPage==2)?14:8);
        }
        languageButton.addAnimation(an);
		infoButton.addAnimation(an2);

        NativAnimation an3 = new NativAnimation(daten);
        an3.setCenter(getWidth() - languageButton.getScaledWidth() / 2, languageButton.getScaledHeight() + languageButton.getScaledHeight() * 3 / 2);
        an3.setDuration(8);
        if (oldPage > -1) an3.setDelay((oldPage==2)?14:8);
        daten.addAnimation(an3);
        for (int i = 0; i < buts.length; i++) {
            NativAnimation anim = new NativAnimation(buts[i]);
            int x = buts[i].getCenter().x;
            int y = buts[i].getCenter().y;
            // Each button is placed one page width to the right of its current center, and the
            // animation returns it to the stored x and y.
            buts[i].setCenter(getWidth() + x, y);
            anim.setDuration(8);
            anim.setCenter(x, y);
			if (oldPage > -1) {
            anim.setDelay((oldPage==2)?14:8);
			
        }
            buts[i].addAnimation(anim);
        }
        return super.showPage(oldPage);
    }
	
	
	
	/**
	 * All three small buttons move to the same point half their height above the top edge, while
	 * each menu button moves one page width to the right.
	 */
	public NativAnimation hidePage(int nextPage) {
        NativAnimation an = new NativAnimation(languageButton);
        an.setCenter(getWidth() - languageButton.getScaledWidth() / 2, -languageButton.getScaledHeight() / 2);
        an.setDuration(8);
        languageButton.addAnimation(an);
		NativAnimation an2 = new NativAnimation(infoButton);
        an2.setCenter(getWidth() - languageButton.getScaledWidth() / 2, -languageButton.getScaledHeight() / 2);
        an2.setDuration(8);
        infoButton.addAnimation(an2);
        NativAnimation an3 = new NativAnimation(daten);
        an3.setCenter(getWidth() - languageButton.getScaledWidth() / 2, -languageButton.getScaledHeight() / 2);
        an3.setDuration(8);
        daten.addAnimation(an3);
        for (int i = 0; i < buts.length; i++) {
            NativAnimation anim = new NativAnimation(buts[i]);
            int x = buts[i].getCenter().x;
            int y = buts[i].getCenter().y;

            anim.setDuration(8);
            anim.setCenter(getWidth() + x, y);
            buts[i].addAnimation(anim);
    }
        return super.hidePage(nextPage);
    }

    /**
     * Only on the first start (formerPage -1) are the module selections and extensions refreshed
     * and the active user checked.
     */
    public void start(int formerPage) {
        if (formerPage==-1) {
            OnlineWrapper.setModuleSelections(0,1);
            Extensions.updateExtensions();
            if (OnlineWrapper.getActiveUser()==null) {
                // With no active user, the menu buttons stay hidden until activated() makes them
                // visible.
                for (int i = 0; i < buts.length; i++) {
                buts[i].setVisibleState(false);
                }
            }
            // A modal dialog is added when there is no active user or the active user is a bot
            // (getBot() > -1).
            if (OnlineWrapper.getActiveUser()==null || OnlineWrapper.getActiveUser().getBot()>-1) {
                MenuMaster.addModalDialog(65538);
        }
        }
        super.start(formerPage);
}
		
	/**
	 * Undoes the hiding done in start, making every menu button visible.
	 */
	public void activated() {
        for (int i = 0; i < buts.length; i++) {
            buts[i].setVisibleState(true);
            }


        }
    /**
     * Full-screen-wide strip, 20 pixels high, holding one line of text for addMessageBubble.
     */
    class Bubble extends JavaView {
        String text;
        public Bubble(String text) {
            super(new Rectangle(0,0,Nativ.getScreenWidth(),20));
            this.text=text;
        }
        
        public void draw(Object g) {
            int fontSize=18;
            int wi=Nativ.getStringWidth("AlegreyaSans-ExtraBold", fontSize, text );
            Nativ.setColor(g, 0x000000);
            Nativ.fillRect(g, 0, 0, getWidth(), getHeight());
            Nativ.setColor(g, 0xffffff);
            // White text is drawn over the black strip, with alignment 1 inside the full bounds.
            Nativ.drawString(g, "AlegreyaSans-ExtraBold",fontSize,text,0,0,getWidth(),getHeight(),1);
        }
    }
		
		}
