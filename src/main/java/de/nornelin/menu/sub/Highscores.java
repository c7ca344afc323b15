/*
 * Shows a highscore table received as JSON, with a back button, a title, and either a countdown or
 * a date range for the list's period. setHighscores turns the "highscores" array and an optional
 * "myScore" entry into rows of eight strings (place, name, six two-digit score fields), sizes the
 * columns from the font size, and hands the rows to the inner ListView. ListView creates one
 * ListItem per row and scrolls them by dragging and flinging. start asks MenuMaster.bswWeb for the
 * lists, then shows an empty JSONObject, and rundo advances the fling and schedules a repaint once
 * per second so the countdown ticks.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.AXIOMUser;
import de.nornelin.menu.AchievementsPage;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.ThreePatchButton;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.AXIOBSWWeb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Highscores extends Submenu implements ActionReceiver {
  ListView list;
  /**
   * Set in setHighscores: the width of the longest place string, drawn as all eights plus a dot; 0
   * when there are no rows.
   */
  int placeWidth = 0;
  /**
   * Set in setHighscores to 1.3 times the width of "08"; each score column and the name column's
   * right margin are derived from it.
   */
  int scoreWidth = 0;
  Rectangle bgRect;
  public List<String[]> highscores;
  ThreePatchButton zurueck;
  /**
   * Font size, -1 until setHighscores sets it from the view height.
   */
  int fs = -1;
  JavaView listContainer;
  public boolean archiv;
  /**
   * Raw JSON behind the rows; setHighscores() and draw call has() on it, so it must be non-null
   * before they run, which start ensures.
   */
  public JSONObject highscoreList;

  public Highscores(int id,boolean archiv) {
    super(id);
    this.archiv = archiv;
    highscores = new ArrayList<String[]>();
    // Action 0 is handled in action() by switching AchievementsPage back to submenu 0.
    zurueck = new ThreePatchButton("menu/button", MenuMaster.getText("BtnZurueck"), getWidth() / 8, 0, this);
    addView(zurueck);
    listContainer = new JavaView(new Rectangle(10, 10));
    addView(listContainer);
    list = new ListView();
    listContainer.addView(list);
    layout();
  }

  @Override
  public void languageChanged() {
    zurueck.setText(MenuMaster.getText("BtnZurueck"));
    super.languageChanged();
  }
  
  public void setHighscores(JSONObject jo) {
    highscoreList = jo;
    setHighscores();
  }
  
  /**
   * Rebuilds every row from highscoreList. Each score value is padded to at least two digits, so 7
   * becomes "07" and 123 stays "123"; a missing value reads as 0 and becomes "00".
   */
  public void setHighscores() {
    highscores = new ArrayList<String[]>();
    JSONArray hs = highscoreList==null?null:highscoreList.optJSONArray("highscores");
    if(hs!=null) {
      for(int i=0;i<hs.length();i++) {
        JSONObject entry = hs.optJSONObject(i);
        JSONArray s = entry.optJSONArray("score");
        String[] add = new String[8];
        add[0]=entry.optString("place");
        add[1]=entry.optString("name");
        for(int j=2;j<8;j++) {
          add[j]=String.format("%02d",s.optInt(j-2));
        }
        highscores.add(add);
      }
    }
    // The player's own entry goes first unless its place is 1. Without it, a logged-in user (name
    // and password both non-empty) gets a first row of just "-1", which ListItem draws as the
    // "notPlayed" text.
    if(highscoreList.has("myScore")) {
      JSONObject entry = highscoreList.optJSONObject("myScore");
      JSONArray s = entry.optJSONArray("score");
      String[] add = new String[8];
      add[0]=entry.optString("place");
      add[1]=entry.optString("name");
      for(int j=2;j<8;j++) {
        add[j]=String.format("%02d",s.optInt(j-2));
      }
      if(entry.optInt("place")!=1) {
        highscores.add(0,add);
      }
    }
    else {
      AXIOMUser u = OnlineWrapper.getActiveUser();
      if(u!=null && u.onlineName!=null && !u.onlineName.isEmpty() && u.onlinePwd!=null && !u.onlinePwd.isEmpty()) {
        highscores.add(0, new String[] {"-1"});
      }
    }
    // For example, a height of 800 gives fs 50.
    fs = getHeight() / 16;
    // p grows to as many eights as the longest place string, so places "1" to "12" give "88". The
    // "-1" marker also counts as two characters.
    String p = "";
    for (String[] h : highscores) {
      while (p.length() < h[0].length()) {
        p += "8";
      }
    }
    placeWidth = p.isEmpty() ? 0 : Nativ.getStringWidth("AlegreyaSans-ExtraBold", fs, p + ".");
    scoreWidth = (int) (Nativ.getStringWidth("AlegreyaSans-ExtraBold", fs, "08") * 1.3);
    if (list != null) {
      list.setList(highscores);
    }
    repaint();
  }

  @Override
  public void action(int a) {
    if (a == 0) {
      ((AchievementsPage) parentView).setSubmenu(0);
    }
  }

  /**
   * Insets the list 3% of the width on each side and 0.7% of the height inside the background
   * rectangle. The back button is scaled to 80% of one fifth of the shorter side and centered
   * horizontally so that its bottom edge meets the view's bottom.
   */
  public void layout() {
    super.layout();
    int offY = (int) (getHeight() * 0.007);
    int offX = (int) (getWidth() * 0.03);
    Rectangle bg = getBgRect();
    int bottomHeight = Math.min(getWidth(), getHeight()) / 5;
    listContainer.setFrame(offX, bg.y + offY, getWidth() - 2 * offX, bg.height - 2 * offY);
    list.layout();
    double buttonScale = bottomHeight * 0.8 / zurueck.getHeight();
    zurueck.setCenter(getWidth() / 2, (int) (getHeight() - zurueck.getHeight() / 2 * buttonScale));
    zurueck.setScale(buttonScale);
  }
  
  /**
   * Called by name through reflection from rundo, so renaming it makes getMethod throw
   * NoSuchMethodException, which is only printed.
   */
  public void layoutContent() {
    repaint();
  }

  @Override
  public void start(int oldPage) {
    languageChanged();
    ((AXIOBSWWeb)MenuMaster.bswWeb).getHighscoreLists(this, archiv,highscoreList!=null);
    // Clears the rows until the response arrives and gives draw a non-null object to read.
    setHighscores(new JSONObject());
    super.start(oldPage);
  }

  @Override
  public void stop() {
    super.stop();
  }

  /**
   * Second of the minute last handled by rundo.
   */
  int lastSecond;

  @Override
  public void rundo() {
    list.rundo();
    // cur is 0 to 59, so the repaint is posted once per change of wall-clock second, and only when
    // getQueue() is empty.
    long cur = System.currentTimeMillis() % 60000 / 1000;
    if (cur != lastSecond) {
      lastSecond = (int) cur;
      if (getQueue().isEmpty()) {
        try {
          Nativ.runOnUIThread(this.getClass().getMethod("layoutContent", (Class[]) null), this, (Object[]) null);
        } catch (NoSuchMethodException e) {
          e.printStackTrace();
        }
      }
    }
    super.rundo();
  }

  @Override
  public JvPoint getPos() {
    Dimension d = MenuMaster.getScreenSize();
    return new JvPoint(d.width / 2, d.height / 2);
  }

  /**
   * Cached on first call, so later size changes do not move it. For example, 1080x1920 gives top
   * 154, bottom 216, and a rect at y 154 with height 1550.
   */
  public Rectangle getBgRect() {
    if (bgRect == null) {
      int bottomHeight = Math.min(getWidth(), getHeight()) / 5;
      int topHeight = Math.min(getWidth(), getHeight()) / 7;
      bgRect = new Rectangle(0, topHeight, getWidth(), getHeight() - bottomHeight - topHeight);
    }
    return bgRect;
  }

  @Override
  public void draw(Object g) {
    super.draw(g);
    Nativ.setColor(g, 0xFFFFFF);
    int comboHeight = Math.min(getWidth(), getHeight()) / 5;
    int y = getBgRect().y - comboHeight;
    Nativ.drawString(g, "AlegreyaSans-ExtraBold", (int) (fs * 1.5), MenuMaster.getText("BtnBestenliste"), 0, fs / 2, getWidth(), fs);
    long from = 0;
    long to = 0;
    // from and to are compared with System.currentTimeMillis, so they are epoch milliseconds; when
    // either is missing or 0, no period line is drawn.
    if(highscoreList.has("info")) {
      from = highscoreList.optJSONObject("info").optLong("from");
      to = highscoreList.optJSONObject("info").optLong("to");
    }
    if (from > 0 && to > 0) {
      long now = System.currentTimeMillis();
      if (to > now) {
        // remaining time until the list closes
        long diff = to - now;
        // Splits the remaining time into units; for example, 90,061,000 ms gives 1 day, 1 h, 1 m,
        // 1 s and uses the singular day text. Minutes and seconds are padded to two digits, hours
        // are not.
        long d = diff / (1000 * 60 * 60 * 24);
        diff -= d * 1000 * 60 * 60 * 24;
        long h = diff / (1000 * 60 * 60);
        diff -= h * 1000 * 60 * 60;
        long m = diff / (1000 * 60);
        diff -= m * 1000 * 60;
        long s = diff / 1000;
        String ends = MenuMaster.getText("KOI_17_0");
        if (d > 0) {
          if (d == 1) {
            ends += " " + MenuMaster.getText("KOI_17_1");
          } else {
            ends += " " + d + " " + MenuMaster.getText("KOI_17_2");
          }
        }
        ends += " " + h + ":" + (m > 9 ? m : ("0" + m)) + ":" + (s > 9 ? s : ("0" + s)) + " " + MenuMaster.getText("KOI_17_3");
        Nativ.drawString(g, "AlegreyaSans-ExtraBold", (int) (y * 0.3), ends, 0, (int) (y * 0.8), getWidth(), y);
      } else {
        // Once the period has ended, shows both ends in the default locale's short date and time
        // format.
        String date = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(new Date(from))
                + " - " + SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(new Date(to));
        Nativ.drawString(g, "AlegreyaSans-ExtraBold", (int) (y * 0.3), date, 0, (int) (y * 0.8), getWidth(), y);
      }
    }
  }

  /**
   * A tall view inside listContainer, scrolled by moving its center; it holds one ListItem per
   * row.
   */
  class ListView extends JavaView {

    Vector<ListItem> items = new Vector<>();
    int dragY, dragDelta, moveDelta;
    long lastDrag;
    String filter;

    public ListView() {
      super(new Rectangle(10, 10));
    }

    void setList(List<String[]> l) {
      while (!items.isEmpty()) {
        items.remove(0).removeView(null);
      }
      for (int i = 0; i < l.size(); i++) {
        ListItem li = new ListItem(i, l.get(i));
        AXIOMUser u = OnlineWrapper.getActiveUser();
        // Row 0 is highlighted in yellow for a logged-in user, matching the own-score or marker
        // row that setHighscores puts first.
        if(i==0 && u!=null && u.onlineName!=null && !u.onlineName.isEmpty() && u.onlinePwd!=null && !u.onlinePwd.isEmpty()) {
          li.color = 0xFFFF00;
        }
        addView(li);
        items.add(li);
      }
      layout();
    }

    @Override
    public void motionEvent(GeneralMotionEvent event) {
      JavaView p = parentView;
      // No scrolling while the whole list fits inside the container.
      if (getHeight() < p.getHeight()) {
        return;
      }
      switch (event.lastAction) {
      case 0: // down
        dragY = event.lastScreenY;
        lastDrag = 0;
        moveDelta = 0;
        break;
      case 1: // up
      case 3: // cancel
        // A release within 100 ms of the last move starts a fling at ten times the last drag step.
        if (dragDelta != 0 && (System.currentTimeMillis() - lastDrag < 100)) {
          moveDelta = dragDelta * 10;
        }
        dragDelta = 0;
        break;
      case 2: // move
        dragDelta = dragY - event.lastScreenY;
        dragY = event.lastScreenY;
        int y = getCenter().y - dragDelta;
        // Keeps the list between bottom-aligned (center at parent height minus half its height)
        // and top-aligned (center at half its height).
        if (y < p.getHeight() - getHeight() / 2) {
          y = p.getHeight() - getHeight() / 2;
        } else if (y > getHeight() / 2) {
          y = getHeight() / 2;
        }
        setCenter(getCenter().x, y);
        lastDrag = System.currentTimeMillis();
        break;
      }
    }

    public void rundo() {
      JavaView p = parentView;
      if (p == null || moveDelta == 0) {
        return;
      }
      // Each frame moves 10% of moveDelta, then cuts moveDelta to 90%, truncated to an int. From
      // 100 the steps are 10, 9, 8, and so on, ending when the step rounds to 0 or an edge is hit.
      int d = (int) (moveDelta * 0.1);
      if (d == 0) {
        moveDelta = 0;
        return;
      }
      moveDelta *= 0.9;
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

    @Override
    public void layout() {
      JavaView p = parentView;
      if (p != null) {
        int h = 10;
        if (items.isEmpty() == false) {
          items.get(0).layout();
          h = items.get(0).getHeight();
        }
        setFrame(0, 0, p.getWidth(), items.size() > 0 ? (items.size() * h + h / 6) : 10);
      }
      super.layout();
    }
  }

  class ListItem extends JavaView {
    int id;
    String[] contents;
    int x;
    int textY;
    int state = -1;
    int color = 0xFFFFFF;
    boolean toRemove = false, toAdd = false;

    public ListItem(int id, String[] els) {
      super(new Rectangle(10, 10));
      this.id = id;
      this.contents = els;
    }

    public void layout() {
      super.layout();
      if (parentView != null) {
        // Rows are 1.2 times fs high; row id is centered at id*h + 0.6h, leaving a tenth of a row
        // above the first.
        int h = (int) (fs * 1.2);
        int w = parentView.getWidth();
        setFrame(0, 0, w, h);
        setCenter(w / 2, id * h + (int) (h * 0.6));
      }
    }

    /**
     * Forwards touches to the ListView so dragging works on any row.
     */
    public void motionEvent(GeneralMotionEvent event) {
      if (parentView != null) {
        parentView.motionEvent(event);
      }
    }

    public void setContents(String[] r) {
      this.contents = r;
      repaint();
    }

    @Override
    public void draw(Object g) {
      super.draw(g);
      Nativ.setColor(g, color);
      int space = getWidth() / 30;
      if(contents[0].equals("-1")) {
        int w = getWidth() - space * 2;
        Nativ.drawString(g, "AlegreyaSans-ExtraBold", fs, MenuMaster.getText("notPlayed"), 
            space, 0, w+space, getHeight(), 1);
      } else
      {
        String n = contents[1];
        // The name gets what remains after the place column, eight score widths and a gap. It is
        // cut one character at a time until it fits with "...", keeping at least one character.
        int w = getWidth() - placeWidth - scoreWidth * 8 - space;
        if (Nativ.getStringWidth("AlegreyaSans-ExtraBold", fs, n) > w) {
          while (Nativ.getStringWidth("AlegreyaSans-ExtraBold", fs, n + "...") > w && n.length() > 1) {
            n = n.substring(0, n.length() - 1);
          }
          n += "...";
        }
        Nativ.drawString(g, "AlegreyaSans-ExtraBold", fs, contents[0] + '.', 0, 0, placeWidth + space / 2, getHeight(), 2);
        int off = 0;
        if(contents[3].equals("true")) {
          int h = getHeight()/3*2;
          off = h+space/2;
          Nativ.drawImage(g, MenuMaster.getImageLocal("menu/icons/pokal.png"), placeWidth + space, 0, h, h);
        }
        Nativ.drawString(g, "AlegreyaSans-ExtraBold", fs, n, placeWidth + space+off, 0, w + space, getHeight(), 0);
        // x starts nine score widths from the right and advances before each draw, so the six
        // scores fill from 8 to 2 widths before the right edge.
        int x = getWidth() - scoreWidth * 9;
        for (int i = 2; i < 8; i++) {
          x += scoreWidth;
          Nativ.drawString(g, "AlegreyaSans-ExtraBold", fs, contents[i], x, 0, scoreWidth, getHeight(), 2);
        }
      }
    }
  }
}
