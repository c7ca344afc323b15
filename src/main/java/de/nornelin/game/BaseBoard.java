/*
 * Base view for game boards whose lifecycle, update and input hooks are empty for subclasses to
 * override. It keeps player names, seat positions and incoming network data. getNioData only
 * queues Data in dataBuffer, and drawBorderedString draws outlined text.
 */
package de.nornelin.game;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;

import java.util.Vector;

public class BaseBoard  extends JavaView {
	public static final int ZOOM_AUTO = 0;
	public static final int ZOOM_MANUAL = 1;
	public static final int ZOOM_OFF = 2;
	
	/**
	 * Collects each Data passed to getNioData in arrival order.
	 */
	public Vector<Data> dataBuffer = new Vector<Data>();
	
	public Image getImageLocal(String string){
		return MenuMaster.getImageLocal(string);
	}
	
	public String[] spielerName=new String[8];
	
	/**
	 * access positions[] by using 
	 * positions[player] which is { 0 .. anzPlayer-1 }
	 */
	public int[] positions=new int[MenuMaster.server.localGame.getMinMaxPlayer()&0xff];
	
	public BaseBoard(){
		super();
	}
	
	public BaseBoard(Rectangle r) {
		super(r);
		
	}
	

	public BaseBoard(String imgName, Rectangle r) {
		super(imgName,r);
	}
	
	
	
	public void destruct() {
		
	}

	public void createFramework(JavaView parent) {
		
	}

	public void construct(MSpiel spiel) {
		
	}
	
	public void localInit() {
		
	}

	@Override
	public void layout() {
		super.layout();
		
	}
	
	
	public static final int LAYER_CHAT=1000;
	

	public void updateAcceptRefuse(int myNumber, String refuse, boolean minRea) {
		
	}

	public void updatePlayerOK(boolean[] ok) {
		
	}

	public void updateGameEndTool(int myNumber, int[] agreeCount) {
		
	}

	public void getNioData(int player, int offs, Data dat) {
		dataBuffer.add(dat);
	}

	public void updateChatButton(int o, boolean newText, boolean animReplay) {
		
	}

	public void updateWertungLineState(int myNumber, int[] agreeCount) {
		
	}

	public void reset() {
		
	}

	public void rundo() {
		
	}
	public void runFast() {
		
	}

	public void think() {
		
	}

	public void setLanguage(String lang){
		
	}

	public void stop() {
		
	}
	
	public void setPosition(int player, int pos){
		positions[player]=pos;
	}
	
	public int getPosition(int player){
		return positions[player];
	}

	public void updateRestartGame(boolean wantRestart) {
		
	}

	/**
	 * New Data with only its typ set.
	 */
	public Data makeData(int toTyp) {
		Data dat=new Data();
		dat.typ=toTyp;
		return dat;
	}

	/**
	 * Uniform integer in [0, a); a of 0 gives 0.
	 */
	public int rnd(int a) {
		return (int)(Math.random()*a);
	}
	
	/**
	 * Uses align 1.
	 */
	public static void drawBorderedString(Object g, String fname, int size,
			String wert, int xd, int yd, int w, int h, int border, int c1,
			int c2) {
		drawBorderedString(g, fname, size, wert, xd, yd, w, h, border, c1, c2,	1);
	}

	public static void drawBorderedString(Object g, String fname, int size,
			String wert, int xd, int yd, int w, int h, int border, int c1,
			int c2, int align) {

			// outline: draw the text shifted in every direction in the border colour
			Nativ.setColor(g, c1);
			// Draws the text in c1 at every offset from -border to border on both axes,
			// (2*border+1)^2 times, so border 1 gives 9 copies; the c2 copy on top forms the face.
			for (int i = -border; i <= border; i++) {
				for (int j = -border; j <= border; j++) {
					Nativ.drawString(g, fname, size, wert, xd+i, yd+j, w, h, align);
				}
			}
			
			Nativ.setColor(g, c2);
			Nativ.drawString(g, fname, size, wert, xd, yd, w, h,align);
	}

}
