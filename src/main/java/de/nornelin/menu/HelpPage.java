/*
 * Rules page that shows a single Manual submenu together with a full-screen PinchView of an image.
 * The PinchView overlay carries close and rotate buttons; close hides the overlay and rotate calls
 * changeOrientation. Each start detaches leftover submenus, opens submenu 0 and re-adds the
 * overlay hidden. Stop and rundo are forwarded to the current submenu.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.PinchView;
import de.nornelin.menu.sub.Manual;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

public class HelpPage extends AXIOBasePage
  {
    PinchView pv;
    public HelpPage(String name, int page) {
      // The number 30 is passed to AXIOBasePage unchanged.
      super(name, page, 30);
      ImageView manual = new ImageView(MenuMaster.getImageLocal( "game/fullscreen.png" ) );
      pv = new PinchView(manual,Nativ.getScreenWidth(),Nativ.getScreenHeight());
      ImageButton cl = new ImageButton("game/close.png",1, new ActionReceiver() {
        @Override
        public void action(int action)
          {
                pv.setVisibleState(false);
          }
      });
      ImageButton cr = new ImageButton("game/rotate.png",1, new ActionReceiver() {
        @Override
        public void action(int action)
          {
                pv.changeOrientation();

          }
      });
      pv.addView(cl);
      pv.addView(cr);
      cl.setZ(1);
      cr.setZ(2);
      // Both buttons are one twelfth of the screen width in size and sit that far from the top.
      // For example, at width 1200 both are 100 wide, with the close button centered at x 1100 and
      // the rotate button at x 1000, both at y 100.
      cl.setCenter(Nativ.getScreenWidth()-Nativ.getScreenWidth()/12, Nativ.getScreenWidth()/12);
      cl.scaleToWidth(Nativ.getScreenWidth()/12);
      cr.setCenter(Nativ.getScreenWidth()-Nativ.getScreenWidth()/12-Nativ.getScreenWidth()/12, Nativ.getScreenWidth()/12);
      cr.scaleToWidth(Nativ.getScreenWidth()/12);
      menus = new Submenu[] { new Manual(1, pv) };
    }

    @Override
    public void start(int formerPage) {
      super.start(formerPage);
      // Clearing currentMenu and setting subPage to -1 before setSubmenu(0) makes the page always
      // reopen on the first submenu, and detaching any submenu that still has a parent avoids
      // adding it twice.
      currentMenu = null;
      for (Submenu s : menus) {
        if (s.parentView != null)
          s.removeView(null);
      }
      subPage = -1;
      setSubmenu(0);
      addView(pv);
      pv.setVisibleState(false);
      layout();
    }

    @Override
    public void layout() {
      super.layout();
      // The overlay is resized to the current screen on every layout, so it keeps covering the
      // whole screen after the orientation or the screen size changes.
      pv.setSize(Nativ.getScreenWidth(),Nativ.getScreenHeight());
      pv.setCenter(Nativ.getScreenWidth()/2,Nativ.getScreenHeight()/2);
      if (currentMenu != null) {
            currentMenu.layout();
      }
    }

    @Override
    public void stop() {
      super.stop();
      if (currentMenu != null) {
        currentMenu.removeView(null);
        currentMenu.stop();
        currentMenu = null;
      }
    }

    @Override
    public void rundo() {
      super.rundo();
      if (currentMenu != null)
        currentMenu.rundo();
    }
  }
