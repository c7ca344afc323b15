/*
 * Draws a hexagonal game board held in a 15-by-15 byte grid, checks whether a two-cell tile may go
 * on it, and turns touch drags into placement and rotation of the picked tile. Cell positions are
 * laid out in a 740-unit space, scaled to 1920-unit board coordinates by getXY and to image pixels
 * by co, and getFeld runs that mapping back from screen points. setFeld replaces the grid values
 * and triggers draw, which paints placed tiles and shades empty cells by the player count that
 * opens them. Placement checks combine the board bounds from anfang, ende and feldStart with the
 * six start fields registered in the constructor.
 */
package de.nornelin.game;

import com.google.j2objc.annotations.Weak;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.AXIOMConfig;
import de.nornelin.menu.Factory;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class AXIOFeld extends JavaView {
 static final int col=15,row=15;
 /**
  * Margin cut from every side of the board, indexed by player count: with 4 players nothing is
  * cut, with 3 players one ring, with 2 players two rings.
  */
 static final int[] feldStart= {       0,2,2,1,0};
 /**
  * Offsets {row, column} to the six neighbours of a cell; the index is the direction r used by
  * setzeStein, getFeldCoor and startFeld.
  */
 static final int[][] nachbarn={{0,1},{1,0},{1,-1},{0,-1},{-1,0},{-1,1}};
 /**
  * Together with ende, gives each column's first and last valid row, cutting the square grid into
  * a hexagon: column 0 spans rows 7..14, column 7 spans 0..14.
  */
 static final int[] anfang=    {7,6, 5, 4, 3, 2, 1, 0, 0,0,0,0,0,0,0};
 static final int[] ende=      {14,14,14,14,14,14,14,14,13,12,11,10,9,8,7};
 /**
  * Each entry equals ende minus anfang plus one for that column.
  */
 static final int[] reihenlaenge=    {8,9,10,11,12,13,14,15,14,13,12,11,10,9,8};

 // exit side for each entry side, one row per tile type
 public static final int[][] ausgang={
  {0,1,2,3},{1,2,3,0},{3,0,1,2},{2,3,0,1},       
  {0,3,2,1},{2,1,0,3},{1,0,3,2},{3,2,1,0},

  {0,3,1,2},{2,0,1,3},{3,0,2,1},{3,1,0,2}, 
  {1,0,2,3},{3,1,2,0},{0,1,3,2},{0,2,1,3},

  {0,2,3,1},{1,2,0,3},{1,3,2,0},{2,1,3,0}, 
  {1,3,0,2},{2,3,1,0},{2,0,3,1},{3,2,0,1}
 };
 
  /**
   * Layout constants in the 740-unit space of getXY: the origin offset, and at feldSize indices 3
   * and 4 the row step of 48 and the per-column shift of 24.
   */
  static final int[] feldOff={70,-136};
  static final int []feldSize={56,48,42,48,24,40};
  JvPoint drawEnd,drawStart;
  public boolean overDone;
  JvPoint pixelStart;
  public boolean repainted;
  int[][]show;
  int showStart=0,showEnd=0,showColor=0xffffff,showSp=0,showScore=0;
  Vector<SelectView>v=new Vector<SelectView>();
  @Weak
  AXIOBoard board;
  /**
   * Path points per tile type and entry side: seven x,y pairs in a 214-unit tile square, filled by
   * calc.
   */
  int [][][]wege=new int[24][4][14];
  
  public int prePlaceX=-1,prePlaceY=-1;
  /**
   * Sizes the view to the board image, fills wege, and registers the six start fields as packed
   * (row, column) codes; the list is cleared first so it holds just these six.
   */
  public AXIOFeld(AXIOBoard b) {
   super(new Rectangle(0,0,AXIOBoard.imgs[1].getImgWidth(),AXIOBoard.imgs[1].getImgHeight()));
   calc();
   overlay=new Overlay(AXIOBoard.imgs[1].getImgWidth(),AXIOBoard.imgs[1].getImgHeight());
   addView(overlay);
   board=b;
   startFelder.removeAllElements();
   startFelder.addElement(corToInt(7,2));
   startFelder.addElement(corToInt(12,2));
   startFelder.addElement(corToInt(12,7));
   startFelder.addElement(corToInt(7,12));
   startFelder.addElement(corToInt(2,12));
   startFelder.addElement(corToInt(2,7));
   
  }

  // precomputes the path points of every tile type for each of its four sides
  public void calc(){
   // Four path templates of seven points, stored as used for entry side 3 (no transform): template
   // 0 leaves by the same side, 1 and 2 by a neighbouring side, 3 by the opposite side.
   int rp[][]={
     {12,135,31,136,47,125,52,110,50,89,40,77,15,75},         
     {19,136,47,134,74,114,96,91,116,71,135,46,137,17},         
     {15,136,35,136,49,145,56,154,69,166,75,181,75,200},      
     {11,137,36,137,64,137,104,137,137,137,169,137,194,136},   
   };
   for (int t=0;t<24;t++)
    for (int s=0;s<4;s++) {
     int dr=ausgang[t][s];
     int tp=0;
     // Only one of these tests can hold, because (dr - s) mod 4 has a single value; for t=1, s=0,
     // dr is 1 and template 1 is chosen.
     if (s==dr)tp=0;
     if ((s+2)%4==(dr+0)%4)tp=3;
     if ((s+1)%4==(dr+0)%4)tp=1;
     if ((s+3)%4==(dr+0)%4)tp=2;
     for (int w=0;w<7;w++) {
      int sx=rp[tp][w*2];
      int sy=rp[tp][w*2+1];
      int x=sx,y=sy;
      // Turns the template point about the tile centre (107,107) to the entry side: side 1 by 180
      // degrees, sides 2 and 0 by a quarter turn each way. For t=1, s=0 the point (19,136) becomes
      // (78,19).
      if (s==1) {x=214-sx;y=214-sy;}
      if (s==2) {x=sy;y=214-sx;}      
      if (s==0) {y=sx;x=214-sy;}
      wege[t][s][w*2]=x;
      wege[t][s][w*2+1]=y;
     }
    }
  }
  
  public void layout() {
   super.layout();
   overlay.setAlpha(0.7f);
   overlay.setCenter(getWidth()/2,getHeight()/2);
  }
  public int coo(int c) {
   return c;
  }

  /**
   * Converts a length in 1920-unit board space to image pixels; with a 960-pixel image co(100)=50
   * and rco(50)=100.
   */
  public int co(int c) {
   return AXIOBoard.imgs[1].getImgWidth() * c / 1920;
  }
  public int rco(int c) {
   return c * 1920 / AXIOBoard.imgs[1].getImgWidth();
  }
  /**
   * Truncates c to an int before scaling.
   */
  public int rco(double c) {
   return (int)c * 1920 / AXIOBoard.imgs[1].getImgWidth();
  }
  public void repaint() {
   super.repaint();
  }
 

  Overlay overlay;
  /**
   * Event-transparent child view that draws nothing itself; its co scales by its own width rather
   * than by the board image.
   */
  class Overlay extends JavaView {
   int crw=1920;
   public Overlay(int w,int h) {
    super(new Rectangle(0,0,w,h));
    this.setIgnoreEvent(true);
   }
   public int co(int c) {
    return getWidth() * c / crw;
   }
   public int coo(int c) {
    return c;
   }
   @Override
   public void draw(Object gr) {
   }
  }
  /**
   * Paints the board image, then every cell: an occupied cell gets a backing image and the image
   * for its value, an empty cell a shade chosen by the smallest player count whose board contains
   * it.
   */
  public void draw(Object gr) {
   Nativ.drawImage(gr,AXIOBoard.imgs[1],0,0);
   for (int x=0;x<15;x++)
    for (int y=0;y<15;y++) {
     if (feld[y*15+x]!=0) {
      int typ=feld[y*15+x];
      JvPoint pl=getXY(x,y);
      int px=pl.x;
      int py=pl.y;
      Nativ.drawImage(gr, AXIOBoard.imgs[20], px-AXIOBoard.imgs[typ+1].getImgWidth()/2,py-AXIOBoard.imgs[typ+1].getImgHeight()/2);
      Nativ.drawImage(gr, AXIOBoard.imgs[typ+1], px-40,py-40);
     } else {
      int nr=-1;
      int anzs=AXIOBoard.self.anzMitSpieler;
      // Shading assumes at least two players.
      if (anzs<2)anzs=2;
      { int anzi=4;
       if (x>=feldStart[anzi]&&x<this.rows-feldStart[anzi]){
        if(y>=anfang[x]+feldStart[anzi]
         &&y<=ende[x] -feldStart[anzi])
         nr=anzi-anzs;
       }
      }
      { int anzi=3;
       if (x>=feldStart[anzi]&&x<this.rows-feldStart[anzi]){
        if(y>=anfang[x]+feldStart[anzi]
         &&y<=ende[x] -feldStart[anzi])
         nr=anzi-anzs;
       }
      }
      if (x>=feldStart[anzs]&&x<this.rows-feldStart[anzs]){
       if(y>=anfang[x]+feldStart[anzs]&&y<=ende[x] -feldStart[anzs]) 
        nr=0;
      }
      if (nr>-1) {
       JvPoint pl=getXY(x,y);
       int px=pl.x;
       int py=pl.y;
       Nativ.drawImage(gr, AXIOBoard.imgs[nr+24], px-AXIOBoard.imgs[2].getImgWidth()/2,py-AXIOBoard.imgs[2].getImgHeight()/2);
      }
     }
    }
   // Records that a frame was drawn after overDone, which lets cleanOver remove the preview tile.
   if (this.overDone)repainted=true;
  }
  public void overDone() {
   repainted=false;
   overDone=true;
  }
  int grid=98;
  int[] drawFeld=null;
  /**
   * Event-transparent image view; after setOkay it draws imgs[87] instead of its initial image.
   */
  class SelectView extends ImageView {
   int x,y;
   int mode=0;
   public SelectView(int x,int y) {
    super(AXIOBoard.imgs[35]);
    this.x=x;
    this.y=y;
    setIgnoreEvent(true);
   }
   public void setOkay() {
    mode=1;
    id=20;
    repaint();
   }
   public void draw(Object gr) {
    if (mode==0)super.draw(gr);
    if (mode>0) {
     Nativ.drawImage(gr, AXIOBoard.imgs[mode+86], 0,0);        
    }
   }
  }
  /**
   * Removes the preview tile only after overDone was called and draw has run since, then clears
   * both flags for the next preview.
   */
  public void cleanOver() {
   if (over!=null&&this.repainted) {
    over.removeView(null);
    over=null;
    repainted=false;
    overDone=false;
   }
  }
  boolean alreadyExpanded;
  AxioTile over=null;   
  /**
   * Shows a preview tile for cell (x,y) and direction r, placed between the two cells by
   * getFeldCoor and turned to that direction's angle.
   */
  public void addOverlay(int x,int y,int r,byte b) {
   over=new AxioTile(8,b);
   over.setScale(1.0);
   over.setCenter(getFeldCoor(x,y,r));
   over.setRotate(AxioTile.rotToWinkel(r));
   addView(over);
   
  }
  public int rnd(int w) {
   return (int)(Math.random()*w);
  }

  /**
   * Spawns ten sparkles scattered within half a grid step of the cell; each fades out while moving
   * to twice its offset, scaling 2 to 3 times and turning 180 degrees, over 4 to 11 units with
   * delays staggered by index. Only the first one plays the sound.
   */
  public void setSparkle(int x,int y) {
   for (int i=0;i<10;i++){
    JvPoint pop=getXY(x,y);
    int px=pop.x;
    int py=pop.y;
    ImageView v=new ImageView("game/sparkle.png");
    addView(v);
    int vx=co(rnd(grid)-grid/2);
    int vy=co(rnd(grid)-grid/2);
    v.setCenter((px+vx),(py+vy));
    
    v.setAlpha((rnd(50)+200)/255f);
    NativAnimation an=new NativAnimation(v);
    an.setDestroyAfterAnim(true);
    an.setDuration(rnd(8)+4);
    if (AXIOMConfig.get().isSound() &&i==0)an.setProperty("startSoundFx","sound/sparkle0.wav");
    an.setDelay(rnd(8)+i);
    double ds=(rnd(100)+200)/100.0;
    an.setAlpha(0.0f);
    an.setCenter((vx*2)+px,(vy*2)+py);
    an.setRotateScale(ds,ds,180.0);
    v.addAnimation(an,!AXIOMConfig.get().isAnimation());
   }
  }
  /**
   * Re-applies the picked tile's last screen position so it is repositioned against the board's
   * new place.
   */
  public void setCenter(int x,int y) {
   super.setCenter(x,y);
   AxioTile t=AXIOBoard.self.getPickedTile();
   if (t!=null) {
    t.setTilePos(t.lastX,t.lastY);
   }
  }
  /**
   * Also hands the new scale to the picked tile before repositioning it.
   */
  public void setScale(double y){
   super.setScale(y);
   AxioTile t=AXIOBoard.self.getPickedTile();
   if (t!=null) {
    t.setScale(getScaleX());
    t.setTilePos(t.lastX,t.lastY);
   }
  }
  /**
   * A tile covers cell (z,s) and its neighbour in direction r; both must be on the board and hold
   * zero or less, and on the first move one of them must touch a start field. Directions 6 and
   * above are refused.
   */
  public boolean setzeStein(int p,int z,int s, int r){
   boolean allowed=false;
   if (r<6){
    int nz=z+nachbarn[r][0];
    int ns=s+nachbarn[r][1];
    int[][] data=new int[2][2];
    data[0][0]=z;
    data[0][1]=s;
    data[1][0]=nz;
    data[1][1]=ns;
    if (imFeld(z,s)&&feld[z*15+s]<=0&&imFeld(nz,ns)&&feld[nz*15+ns]<=0
     &&(!AXIOBoard.self.firstMove||startFeld(data)!=-1))allowed=true;
   }
   return allowed;
  }
  /**
   * Column s must lie inside the margin for the current player count, and row z between anfang[s]
   * and ende[s] narrowed by the same margin. With 4 players, row 7 of column 0 is valid and row 6
   * is not.
   */
  public boolean imFeld(int z,int s) {
   return(
   s>=feldStart[AXIOBoard.self.anzMitSpieler]&&s<this.rows-feldStart[AXIOBoard.self.anzMitSpieler]&&
   z>=anfang[s]+feldStart[AXIOBoard.self.anzMitSpieler]&&z<=ende[s] -feldStart[AXIOBoard.self.anzMitSpieler]
   );
  }
  IntVector startFelder=new IntVector();
  /**
   * Returns the packed code of the first start field next to either half of the tile, in nachbarn
   * order, skipping the other half itself; -1 if none.
   */
  public int startFeld(int[][] data) {
   int[] start=new int[2];
   for (int k=0;k<2;k++){
    for (int r=0;r<colors;r++){
     start[0]=data[k][0]+nachbarn[r][0];
     start[1]=data[k][1]+nachbarn[r][1];
     if (!(start[0]==data[k^1][0]&&start[1]==data[k^1][1])&&imFeld(start[0],start[1]) 
      &&startFelder.contains(corToInt(start))  ) {
      return corToInt(start);
     }
    }
   }
   return -1;
  }

  // packs a coordinate pair into one int: first value in the upper bits, second in the lower 10 bits
  int corToInt(int[] cor){
   // Both overloads pack the same way, so their codes compare equal: (7,2) gives 7*1024+2 = 7170.
   return cor[1]+(cor[0]<<10);
  }
  int corToInt(int x,int y) {
   return (x<<10)+y;
  }

  /**
   * Unpacks 6-bit fields: row in bits 0-5, column 6-11, direction 12-17, player 18-23. Example: 3
   * + (4<<6) + (1<<12) checks row 3, column 4, direction 1.
   */
  public boolean isOkay(int act) {
   int z=(act )&0b111111;
   int s=(act>>6 )&0b111111;
   int r=(act>>12)&0b111111;
   int p=(act>>18)&0b111111;
   return setzeStein(p,z,s,r);
  }
  /**
   * x grows with column s, y with row z plus half a row per column, which staggers the hexagon.
   * Example: (7,2) gives (152,248) in layout units and (394,643) after scaling by 1920/740.
   */
  public JvPoint getXY(int z,int s){
   int off=(s*feldSize[4]);
   int x=(feldOff[0]+(s)*(622)/15);
   int y=(feldOff[1]+feldSize[3]*z+off);
   return new JvPoint(x*1920/740,y*1920/740);
  }

  public JvPoint getFeldScreenCoor(int x,int y) {
   JvPoint sp=getXY(x,y);
   JvPoint topLeft=getScreenTopLeft();
   return new JvPoint((int)(sp.x*getScaleX())+topLeft.x,(int)(sp.y*getScaleY())+topLeft.y);
  }
  public JvPoint getFeldScreenCoor(int x,int y,int r) {
   JvPoint sp=getFeldCoor(x,y,r);
   JvPoint topLeft=getScreenTopLeft();
   return new JvPoint((int)(sp.x*getScaleX())+topLeft.x,(int)(sp.y*getScaleY())+topLeft.y);
  }

  /**
   * Point between a cell and its neighbour in direction r, taken as a fixed offset per direction
   * from the cell centre.
   */
  public JvPoint getFeldCoor(int x,int y,int r) {
   JvPoint sp=getXY(x,y);
   getXY(x+nachbarn[r][0],y+nachbarn[r][1]);
   int ox=20,oy=74;
   if (r==1){ox=62;oy=50;}
   if (r==2){oy=-15;ox=74;}
   if (r==3){oy=-50;}
   if (r==4){ox=-35;oy=-20;}
   if (r==5){ox=-35;oy=44;}
   return new JvPoint(sp.x+ox,sp.y+oy);
  }

  /**
   * Returns null when x falls inside the work area's horizontal span. Otherwise it undoes the
   * view's position, scale and resize scale and returns the first cell in scan order whose centre
   * is within the co(10000) squared-distance limit.
   */
  public JvPoint getFeld(double ssx,double ssy) {
   if (ssx>AXIOBoard.workArea.x&&ssx<(AXIOBoard.workArea.x+AXIOBoard.workArea.width))return null;

   int x,y;
   JvPoint topLeft=getScreenTopLeft();
   // Both axes are divided by the horizontal scale.
   double d=((ssx-topLeft.x)/getScaleX())/Factory.getResizeScale();
   double d1=((ssy-topLeft.y)/getScaleX())/Factory.getResizeScale();

   double d2=co((int)d);
   double d3=co((int)d1);
   for (x=0;x<15;x++)
    for (y=0;y<15;y++) {
     JvPoint pop=getXY(x,y);
     int px=pop.x;
     int py=pop.y;
     int vx=(int)d2-px;
     int vy=(int)d3-py;
     if (vx*vx+vy*vy<co(100*100))
      return new JvPoint(x,y);
    }

   return null;
  }
  /**
   * Action 0 starts a gesture at a cell, 1 places the picked tile, 2 places it again each time the
   * pointer enters a new cell, and 4 is passed on to the picked tiles.
   */
  public void motionEvent(GeneralMotionEvent event) {
   if (event.lastAction==0) {
    alreadyExpanded=false;
    pixelStart=new JvPoint(event.lastScreenX,event.lastScreenY);
    drawStart=getFeld(event.lastScreenX,event.lastScreenY);
   }
   if (event.lastAction==1) {
    placePickedTile(event, drawStart);    
   }
   if (event.lastAction==2&&drawStart!=null) {
    JvPoint pt=getFeld(event.lastScreenX,event.lastScreenY);
    if (pt!=null&&(pt.x!=drawStart.x||pt.y!=drawStart.y)
    &&(drawEnd==null||pt.x!=drawEnd.x||pt.y!=drawEnd.y)) {
     drawEnd=pt;
     placePickedTile(event, pt);
    }
   }
   if (event.lastAction==4) {
    for (int i=0;i<6;i++) {
     if (AXIOBoard.self.tiles[i]!=null&&AXIOBoard.self.tiles[i].picked)AXIOBoard.self.tiles[i].motionEvent(event);
    }
   }
  }
/**
 * The tile always goes on drawStart whatever pt is; dragging away only changes its rotation
 * through calcWinkel. The expand animation plays on the first placement of a gesture.
 */
private void placePickedTile(GeneralMotionEvent event, JvPoint pt) {
	if (drawStart!=null) {
     for (int i=0;i<6;i++)
    	 if (AXIOBoard.self.tiles[i]!=null&&AXIOBoard.self.tiles[i].picked) {
         AXIOBoard.self.tiles[i].putOnFeld();
         int iWinkel=calcWinkel(event.lastScreenX,event.lastScreenY);
         // Snaps to a multiple of 60: angles 0..30 give 360, 31..90 give 300, and 180 gives 180.
         AXIOBoard.self.tiles[i].rot=(390-iWinkel)/60*60;
         AXIOBoard.self.tiles[i].placeTile(drawStart.x,drawStart.y);
    	 if (!alreadyExpanded) {
         alreadyExpanded=true;
         AXIOBoard.self.tiles[i].expandAnim();
    	 }
         AXIOBoard.self.tiles[i].lastX=event.lastScreenX;
         AXIOBoard.self.tiles[i].lastY=event.lastScreenY;
         AXIOBoard.self.tiles[i].mOffX=0;
         AXIOBoard.self.tiles[i].mOffY=0;

    	 AXIOBoard.self.tiles[i].tutorialPlace();
    	 }
	}
}
  /**
   * Direction from the gesture's start to (x,y) in degrees: down 0, right 90, up 180, left 270,
   * and no movement 0. asin covers only -90..90, so points to the left are mirrored with 180 minus
   * the angle.
   */
  private int calcWinkel(int x,int y) {
  int iWinkel;
  double ax=pixelStart.x;
  double ay=pixelStart.y;
  double bx=x;
  double by=y;
  if (ax==bx&&ay==by)iWinkel=0;
  else {
  double dx=bx-ax;
  double dy=ay-by;
  double dz=java.lang.Math.sqrt(dx*dx+dy*dy);
  double gamma=java.lang.Math.asin(dy/dz);
  long angle=Math.round(180*gamma/java.lang.Math.PI);
  if (bx>=ax&&by<=ay) {
    ;	
  }else if (bx<=ax&&by<=ay) {
	  angle=180-angle;
  }else if (bx<=ax&&by>=ay) {
	  angle=180-angle;
  }else if (bx>=ax&&by>=ay) {
	  angle=360+angle;
  }
  iWinkel=((int)(90+angle))%360;
  }
return iWinkel;
	}
int rows=15,colors=6;
/**
 * Indexed row*15+column; draw paints any nonzero value as a tile, while setzeStein treats zero or
 * less as free.
 */
byte[] feld=new byte[col*row];
/**
 * Copies the new values and repaints only when at least one differs; feldi may be shorter than
 * feld but not longer.
 */
public void setFeld(byte[]feldi) {
  boolean changed=false;
	for (int i=0;i<feldi.length;i++) {
	 if (feld[i]!=feldi[i]) {
	  feld[i]=feldi[i];
	  changed=true;
	 }
	}
	if (changed) {
	 repaint();
	}
}
}
