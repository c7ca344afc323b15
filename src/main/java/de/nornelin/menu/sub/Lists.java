/*
 * Menu page with four buttons: achievements, highscores, last highscores and back. The buttons are
 * created on the first start; actions 1 to 3 switch the parent AchievementsPage to that submenu,
 * and 0 calls MenuMaster.back. layout stacks the buttons down from the background top and pins the
 * back button to the bottom edge.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.AchievementsPage;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.ThreePatchButton;

public class Lists  extends Submenu implements ActionReceiver{
  Rectangle bgRect;
  ThreePatchButton[] buttons;

  public Lists(int id) {
    super(id);
  }

  @Override
  public void languageChanged() {
    // buttons is null until the first start, so the text update is skipped before that.
    if(buttons!=null) {
      buttons[0].setText(MenuMaster.getText("BtnErrungenschaften"));
      buttons[1].setText(MenuMaster.getText("BtnBestenliste"));
      buttons[2].setText(MenuMaster.getText("BtnLetzteBestenliste"));
      buttons[3].setText(MenuMaster.getText("BtnZurueck"));
    }
    super.languageChanged();
    layout();
  }

  @Override
  public void action(int a) {
    if (a==4) {
      MenuMaster.setPage(7);
    } else if(a==0) MenuMaster.back();
    else {
    ((AchievementsPage)parentView).setSubmenu(a);
    }
  }

  public void layout() {
    super.layout();
    if(buttons!=null) {
    // butLen leaves out the back button. needed is the unscaled height of the other three at 1.2
    // spacing; the scale fits both 70% of the background width and its height, then shrinks by a
    // further 20%.
    int butLen = buttons.length - 1;
    int needed = (int) (buttons[0].getHeight() * 1.2 * butLen);
    double scale = Math.min(getBgRect().getWidth() * 0.7 / buttons[0].getWidth(), getBgRect().getHeight() / needed) * 0.8;
    // The gap spreads the leftover height over the buttons and adds 1.2 scaled button heights,
    // capped at two scaled heights.
    int d = (int) (((getBgRect().getHeight() - buttons[0].getHeight() * scale * 1.5 - needed * scale) / butLen) + buttons[0].getHeight() * scale * 1.2);
    if (d > buttons[0].getHeight() * scale * 2) {
      d = (int) (buttons[0].getHeight() * 2 * scale);
    }
    int y = getBgRect().y;
    for (ThreePatchButton b : buttons) {
      // The back button, created last, is moved to the bottom edge, so the later y step has no
      // effect.
      if (b.action == 0) {
        y = (int) (getHeight() - b.getHeight() / 2 * scale);
      }
      b.setCenter(getWidth() / 2, y);
      b.setScale(scale);
      y += d;
    }
    }
  }

  @Override
  public void draw(Object g) {
  }

  @Override
  public void start(int oldPage) {
    if(buttons==null) {
      buttons = new ThreePatchButton[] {
        new ThreePatchButton("menu/button", MenuMaster.getText("BtnErrungenschaften"), getWidth() / 2, 1, this),
        new ThreePatchButton("menu/button", MenuMaster.getText("BtnBestenliste"), getWidth() / 2, 2, this),
        new ThreePatchButton("menu/button", MenuMaster.getText("BtnLetzteBestenliste"), getWidth() / 2, 3, this),
        new ThreePatchButton("menu/button", MenuMaster.getText("BtnZurueck"), getWidth() / 2, 0, this) };
      for (ThreePatchButton b : buttons) {
        addView(b);      }
    }
    // languageChanged runs layout again after the button texts are set.
    super.layout();
    languageChanged();
    super.start(oldPage);
  }

  @Override
  public void stop() {
    super.stop();
  }

  @Override
  public void rundo() {
    super.rundo();
  }

  @Override
  public JvPoint getPos() {
    Dimension d = MenuMaster.getScreenSize();
    return new JvPoint(d.width / 2, d.height / 2);
  }

  public Rectangle getBgRect() {
    // Recomputed on each call: it starts at one third of the height and reaches the bottom.
    int topHeight = getHeight() / 3;
    int bottomHeight = 0;
    bgRect = new Rectangle(0, topHeight, getWidth(), getHeight() - topHeight - bottomHeight);
    return bgRect;
  }
}
