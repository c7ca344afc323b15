/*
 * One of a player's six hand tiles, drawn as a background image with two value images taken from
 * the high and low nibble of tileValue. A touch picks the tile up, and dragging it out of the work
 * area switches it onto the field with putOnFeld. There setTilePos snaps the tile to a field cell,
 * packs cell, direction and tile number into sendPos, and shows three TileController buttons and a
 * TileGrabber handle around it. The rotate button turns the tile by 60 degrees and the close
 * button returns it to the hand. The place button sends sendPos to the board and adds the tile to
 * the field as an overlay. All methods share state through AXIOBoard.self, and plAnim blocks
 * grabber and place touches while the controls fade in.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.AXIOMConfig;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

public class AxioTile extends JavaView {

	/**
	 * True from the pick-up touch until the tile is placed, closed or dropped back; while true,
	 * layout leaves the tile where it is and the touch-down branch of motionEvent is skipped.
	 */
	boolean picked = false;

	int tileNr = 0;
	/**
	 * Packed target of the current snap: bits 0-4 hold y, bits 6-10 x, bits 12-14 the direction
	 * index and bits 18-20 tileNr; -1 while the tile sits on no valid cell. Example: x 3, y 5,
	 * direction 2, tile 1 gives 192+5+8192+262144 = 270533.
	 */
	int sendPos = -1;
	/**
	 * Rotation in degrees, stepped by 60 by the rotate control and reduced modulo 360 in
	 * setCenter; winkelToRot turns it into a 0-5 direction index.
	 */
	int rot = 0;

	boolean moved = false;
	boolean follow = true;

	TileGrabber grabber = new TileGrabber();
	ImageView markImage = new ImageView("game/markred.png");

	TileController closeCtrl = new TileController(0);
	TileController rotateCtrl = new TileController(1);
	TileController placeCtrl = new TileController(2);
	static int grabberD = 100;

	/**
	 * Sizes the view to the background image imgs[10] and keeps that width in tileWidth for
	 * scaleByWidth.
	 */
	public AxioTile(int i, byte v) {
		super(new Rectangle(0, 0, AXIOBoard.imgs[10].getImgWidth(),
				AXIOBoard.imgs[10].getImgHeight()));
		tileNr = i;
		tileWidth=AXIOBoard.imgs[10].getImgWidth();
		id = 7 + i;
		tileValue = v;
	}

	/**
	 * Hand slot centre: the work area is split into six columns and the tile sits in column tileNr
	 * (column 3 when anzMitSpieler is 1), three quarters of its height above the board's bottom.
	 * Example: workArea x 0, width 600, tileNr 2 gives w 100 and x 250.
	 */
	public JvPoint getHome() {
		int n = tileNr;
		if (AXIOBoard.self.anzMitSpieler == 1) {
			n = 3;
		}
		int w = AXIOBoard.workArea.width / 6;
		return new JvPoint(AXIOBoard.workArea.x + n * w + w / 2, AXIOBoard.self.getHeight()
				- getScaledHeight() * 3 / 4);
	}

	@Override
	public void layout() {
		// Only idle hand tiles are laid out, because a picked tile keeps its drag position; tiles
		// whose value is 0 are hidden.
		if (!picked && tileNr < 6) {
			int w = AXIOBoard.workArea.width / 6;

			scaleToWidth(w * 20 / 20);
			setRotate(0);
			setZ(10);
			setCenter(getHome());
			setVisibleState(tileValue != 0 && tileNr < 6);
		}
	}

	/**
	 * Acts once per switch, so repeated drag events do not reset rot or the controls. The grabber
	 * starts at scale 0.1 for expandAnim to grow, and the tile takes the field view's scale to
	 * match the cells.
	 */
	public void putOnFeld() {
		if (!onFeld) {
			onFeld = true;
			rot = 0;
			plAnim = null;
			grabber.setRotateScale(0.1, 0.1, 0);
			grabber.setAlpha(0.5f);

			closeCtrl.setVisibleState(true);
			rotateCtrl.setVisibleState(true);
			placeCtrl.setVisibleState(true);
			grabber.setVisibleState(true);
			markImage.setVisibleState(true);

			closeCtrl.setAlpha(0.2f);
			rotateCtrl.setAlpha(0.2f);
			placeCtrl.setAlpha(0.2f);
			markImage.setScale(AXIOBoard.self.feldView.getScaleX());
			setScale(AXIOBoard.self.feldView.getScaleX());
		}
	}

	/**
	 * Hides the controls, grabber and mark and enlarges the tile to 1.5 column widths (w*30/20)
	 * for dragging over the work area.
	 */
	public void putOnBoard() {
		if (onFeld) {
			onFeld = false;
			grabber.setAlpha(0.5f);

			closeCtrl.setAlpha(0.2f);
			rotateCtrl.setAlpha(0.2f);
			placeCtrl.setAlpha(0.2f);

			closeCtrl.setVisibleState(false);
			rotateCtrl.setVisibleState(false);
			placeCtrl.setVisibleState(false);
			grabber.setVisibleState(false);
			markImage.setVisibleState(false);
			int w = AXIOBoard.workArea.width / 6;
			scaleToWidth(w * 30 / 20);
		}
	}

	@Override
	public void setCenter(int xp, int yp) {
		// The rotate control sits 0.4 tile widths from the centre in the direction rot-90 degrees;
		// at rot 0 that is straight up (cos 0, sin -1), the same probe point setTilePos uses.
		rot %= 360;
		int offs = getScaledWidth() / 5;
		int radius = getScaledWidth();
		int cpx = xp
				+ (int) (offs * 2 * Math.cos((rot - 90) * Math.PI / 180.0));
		int cpy = yp
				+ (int) (offs * 2 * Math.sin((rot - 90) * Math.PI / 180.0));

		rotateCtrl.setRotate(rot);
		rotateCtrl.setCenter(cpx, cpy);

		// fy -1 puts the place and close controls above the tile and fx 1 to its left; the checks
		// below switch them to below or to the right.
		int fy = -1;
		int fx = 1;
		placeCtrl.setCenter(cpx - (int) (220 * getScaleX()) * fx, cpy
				+ (int) (250 * getScaleX()) * fy);
		closeCtrl.setCenter(cpx - (int) (350 * getScaleX()) * fx, cpy
				+ (int) (100 * getScaleX()) * fy);
		// flip the controls to the other side when they would leave the screen
		if (yp + fy * (radius - closeCtrl.getScaledWidth()) < placeCtrl
				.getScaledHeight() / 2)
			fy = 1;
		if (xp - fx * (closeCtrl.getScaledWidth() + radius) < placeCtrl
				.getScaledWidth() / 2) {
			fx = -1;
		}

		// The place control ends up one close-control width further out horizontally and nearer
		// vertically than the close control.
		placeCtrl.setCenter(
				xp - fx * (closeCtrl.getScaledWidth() + radius),
				yp + fy
						* (radius - closeCtrl.getScaledWidth()));

		closeCtrl.setCenter(xp - fx * radius, yp + fy * radius);

		markImage.setCenter(xp, yp);
		// The grabber follows the finger rather than the tile centre, since the tile is drawn at
		// finger plus mOffX/mOffY.
		grabber.setCenter(xp - mOffX, yp - mOffY);
		super.setCenter(xp, yp);

	}

	@Override
	public void setScale(double sx) {
		markImage.setScale(sx);
		closeCtrl.setScale(sx);
		rotateCtrl.setScale(1.5*sx);
		placeCtrl.setScale(sx);
		super.setScale(sx);
	}

	/**
	 * Time of the pick-up touch; a release within 300 ms of it is treated as a tap.
	 */
	private long pickTime;
	/**
	 * Last tile position (finger plus offset), which TileGrabber uses to compute a fresh offset
	 * when it is touched.
	 */
	int lastX;
	int lastY;

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// All touches are ignored unless this player is playing and no board animation is running.
		if (AXIOBoard.self.iAmPlaying && AXIOBoard.self.animation <= 0) {
			// touch down
			if (event.lastAction == 0) {
				if (!picked) {

					// Centre of the work area horizontally, two column widths plus half a tile
					// above its bottom; the offset makes the picked tile jump there instead of to
					// the finger.
					int layX = AXIOBoard.workArea.width / 2
							+ AXIOBoard.workArea.x;
					int layY = AXIOBoard.workArea.height
							- AXIOBoard.workArea.width / 6 * 2
							- getScaledHeight() / 2;

					// Releases any other picked tile, so only one tile is in hand at a time.
					dropBack();

					if (!picked) {
						pickTime = System.currentTimeMillis();
						mOffX = layX - event.lastScreenX;
						mOffY = layY - event.lastScreenY;
					}
					picked = true;

					moved = false;
					grabber.setAlpha(0.5f);
					closeCtrl.setAlpha(0.3f);
					rotateCtrl.setAlpha(0.3f);
					placeCtrl.setAlpha(0.3f);

					closeCtrl.setAlpha(0.2f);
					rotateCtrl.setAlpha(0.2f);
					placeCtrl.setAlpha(0.2f);

					lastX = event.lastScreenX + mOffX;
					lastY = event.lastScreenY + mOffY;

					setTilePos(event.lastScreenX + mOffX,
							event.lastScreenY + mOffY);

					if (event.lastScreenX + mOffX >= AXIOBoard.workArea.x
							&& event.lastScreenX + mOffX <= AXIOBoard.workArea.x
									+ AXIOBoard.workArea.width) {
						int w = AXIOBoard.workArea.width / 6;
						scaleToWidth(w * 30 / 20);
					} else {
						setScale(AXIOBoard.self.feldView.getScaleX());
					}

					scaleToWidth(AXIOBoard.workArea.width / 2);
					setCenter(layX, getCenter().y);
					setRotate(-90);
					setZ(10);

					markImage.setRotate(-90);
					AXIOBoard.self.setClientPhase(2);
				}
			}
			// drag
			if (event.lastAction == 2 && picked) {

				moved = true;

				// Inside the work area the tile reverts to hand mode; outside it the tile moves
				// onto the field.
				if (event.lastScreenX >= AXIOBoard.workArea.x
						&& event.lastScreenX <= AXIOBoard.workArea.x
								+ AXIOBoard.workArea.width) {
					if (event.lastScreenX + mOffX >= AXIOBoard.workArea.x
							&& event.lastScreenX + mOffX <= AXIOBoard.workArea.x
									+ AXIOBoard.workArea.width)
						putOnBoard();
				} else {
					// On the first step onto the field the offset becomes a small density-based
					// shift, mirrored for the left setting, so the tile sits beside the finger;
					// putOnFeld then sets onFeld, so later steps keep it.
					if (!onFeld) {
						if (AXIOMConfig.get().isLeft()) {
							mOffX = (int) (0.2 * Nativ.getDensity());
						} else {
							mOffX = (int) (-0.2 * Nativ.getDensity());
						}
						mOffY = (int) (-0.2 * Nativ.getDensity());
					}
					putOnFeld();
				}

				lastX = event.lastScreenX + mOffX;
				lastY = event.lastScreenY + mOffY;

				int r = winkelToRot(rot);
				System.err.println("ROT: " + r);
				setTilePos(event.lastScreenX + mOffX,
						event.lastScreenY + mOffY);

			}

			// release or cancel
			if ((event.lastAction == 1 || event.lastAction == 3)
					&& picked) {

				lastX = event.lastScreenX + mOffX;
				lastY = event.lastScreenY + mOffY;

				AXIOBoard.self.feldView.setIgnoreEvent(true);

				// Such a release returns at once, skipping the offset reset and super.motionEvent,
				// so the tile stays picked at its jump position.
				if (System.currentTimeMillis() - pickTime < 300) {
					AXIOBoard.self.feldView.setIgnoreEvent(false);
					return;
				}

				JvPoint dest = setTilePos(event.lastScreenX + mOffX,
						event.lastScreenY + mOffY);

				// A valid cell leaves the tile on the field awaiting the place control; otherwise
				// it goes back to the hand.
				if (dest != null) {
					tutorialPlace();
				} else {
					picked = false;
					putOnBoard();
					AXIOBoard.self.layout();
				}
			}
			super.motionEvent(event);
			// A tile left on the field after release grows its grabber and fades its controls in.
			if (event.lastAction == 1 || event.lastAction == 3) {
				mOffX = 0;
				mOffY = 0;
				if (grabber.isVisible())
					expandAnim();
			}
		}
	}

	/**
	 * Client phase 5 when feldView.isOkay accepts sendPos, 3 otherwise; then the help refreshes
	 * its places.
	 */
	public void tutorialPlace() {
		rotateCtrl.id = 101;
		placeCtrl.id = 102;
		if (AXIOBoard.self.feldView.isOkay(sendPos)) {
			AXIOBoard.self.setClientPhase(5);
		} else {
			AXIOBoard.self.setClientPhase(3);
		}

		AXIOBoard.self.help.setPlaces();
	}

	/**
	 * After unpicking, the board layout re-homes these tiles, since layout only moves unpicked
	 * ones.
	 */
	public void dropBack() {
		for (int i = 0; i < 6; i++) {
			if (AXIOBoard.self.tiles[i] != null
					&& AXIOBoard.self.tiles[i].picked) {
				AXIOBoard.self.tiles[i].picked = false;
				AXIOBoard.self.tiles[i].putOnBoard();
			}
		}
		AXIOBoard.self.layout();
	}

	/**
	 * True while the field controls are shown; putOnFeld and putOnBoard act only when this flag
	 * changes.
	 */
	boolean onFeld;

	/**
	 * Grows the grabber to screenHeight/1000 around the tile and fades the controls to full alpha.
	 * plAnim holds the grabber animation until the Fin given to the close control's Anim clears
	 * it.
	 */
	public void expandAnim() {
		NativAnimation an = new NativAnimation(grabber);
		an.setRotateScale(Nativ.getScreenHeight()/1000.0, Nativ.getScreenHeight()/1000.0, 0);
		an.setCenter(getCenter());
		an.setAlpha(0.5f);
		an.setDuration(4);
		grabber.addAnimation(an);
		if (closeCtrl.isVisible()) {
			plAnim = an;
		}

		Anim anime;
		anime = new Anim(closeCtrl, new Fin<TileController>() {
			@Override
			public void ende(TileController v) {
				plAnim = null;
			}

		});
		anime.setAlpha(1f);
		anime.setDuration(8);
		closeCtrl.addAnimation(anime);

		an = new NativAnimation(rotateCtrl);
		an.setAlpha(1f);
		an.setDuration(8);
		rotateCtrl.addAnimation(an);

		// An invisible place control gets its alpha set directly instead of an animation.
		if (placeCtrl.isVisible()) {
			an = new NativAnimation(placeCtrl);
			an.setAlpha(1f);
			an.setDuration(8);
			placeCtrl.addAnimation(an);
		} else {
			placeCtrl.setAlpha(1f);
		}

	}

	public NativAnimation plAnim = null;

	/**
	 * Shrinks the grabber to 0.1 at the touch point and dims the controls to 0.2 while the grabber
	 * is dragged.
	 */
	public void reduceAnim(int x, int y) {
		NativAnimation an = new NativAnimation(grabber);
		an.setRotateScale(0.1, 0.1, 0);
		an.setCenter(x, y);
		an.setDuration(4);
		grabber.addAnimation(an);

		an = new NativAnimation(closeCtrl);
		an.setAlpha(0.2f);
		an.setDuration(8);
		closeCtrl.addAnimation(an);

		an = new NativAnimation(rotateCtrl);
		an.setAlpha(0.2f);
		an.setDuration(8);
		rotateCtrl.addAnimation(an);

		if (placeCtrl.isVisible()) {
			an = new NativAnimation(placeCtrl);
			an.setAlpha(0.2f);
			an.setDuration(8);
			placeCtrl.addAnimation(an);
		} else {
			placeCtrl.setAlpha(0.2f);
		}
	}

	/**
	 * Offset from finger to tile centre, added to every screen position in motionEvent and reset
	 * to 0 after each release.
	 */
	int mOffX = 0;
	int mOffY = 0;

	/**
	 * One of the three field buttons: dir 2 is place, 1 rotate, any other value close; only
	 * touch-down events act.
	 */
	public class TileController extends ImageView {
		boolean noDrag;
		int deltaX, deltaY;
		int dir = 0;

		public TileController(int d) {
			super(d == 2 ? "game/place.png" : d == 1 ? "game/rotate.png" : "game/close.png");
			dir = d;
			if (d == 1) {
				setRotate(90);
			}
		}

		@Override
		public void setAlpha(float alpha) {
			super.setAlpha(alpha);
		}

		@Override
		public void motionEvent(GeneralMotionEvent event) {
			if (event.lastAction == 0) {
				// sendPos is decoded back into x, y, direction and tile index, and that tile's
				// value is added to the field as an overlay before this tile is hidden.
				if (dir == 2 && plAnim == null) {

					picked = false;
					if (sendPos > -1) {
						AXIOBoard.self.sounds.play(3);
						AXIOBoard.self.sendAction(0, sendPos);
						int s = sendPos >> 6 & 31;
						int z = sendPos & 31;
						int r = (sendPos >> 12) & 7;

						int nr = (sendPos >> 18) & 7;
						byte tileValue = AXIOBoard.self.tiles[nr].tileValue;

						System.err.println(sendPos + " Placing at rot: " + r);


						onFeld = false;
						closeCtrl.setAlpha(0.2f);
						rotateCtrl.setAlpha(0.2f);
						placeCtrl.setAlpha(0.2f);

						closeCtrl.setVisibleState(false);
						rotateCtrl.setVisibleState(false);
						placeCtrl.setVisibleState(false);
						grabber.setVisibleState(false);
						markImage.setVisibleState(false);
						AXIOBoard.self.feldView.addOverlay(s, z, r, tileValue);
						AXIOBoard.self.feldView.overDone();
						AxioTile.this.setVisibleState(false);
						AXIOBoard.self.checkRepaints();
					}

				} else {

					// A place touch while plAnim is set also lands here and only re-snaps the tile
					// through placeTile.
					moved = false;
					int px = (sendPos >> 6) & 31;
					int py = sendPos & 31;
					if (dir == 1) {
						// The following placeTile re-snaps the tile on the same cell with the new
						// direction and recolours it.
						rot += 60;
						AXIOBoard.self.help.userAction("drehen");
					}
					if (dir == 0) {
						// Close: the touch is moved to the work area's horizontal centre, then the
						// tile is unpicked, returned to hand mode and the board relayouts.
						event.lastScreenX = AXIOBoard.workArea.x
								+ AXIOBoard.workArea.width / 2;
						picked = false;
						putOnBoard();

						lastX = event.lastScreenX + mOffX;
						lastY = event.lastScreenY + mOffY;

						setTilePos(event.lastScreenX + mOffX,
								event.lastScreenY + mOffY);

						AXIOBoard.self.layout();
						super.motionEvent(event);
						closeCtrl.setAlpha(0.2f);
						rotateCtrl.setAlpha(0.2f);
						placeCtrl.setAlpha(0.2f);
					} else {
						placeTile(px, py);
						AXIOBoard.self.sounds.play(2);
						noDrag = true;
						moved = true;
					}
				}
			}
		}

	}

	/**
	 * Turns tile and mark to rot, re-encodes sendPos for cell (x, y) and colours grabber and mark
	 * by feldView.isOkay. The place control shows only for an accepted position, and the tile is
	 * centred on the cell's screen coordinates for that direction.
	 */
	public void placeTile(int x, int y) {
		int dir = winkelToRot(rot);
		setRotate(rot);
		markImage.setRotate(rot);
		sendPos = x << 6 | y | dir << 12 | tileNr << 18;
		JvPoint destC;
		if (AXIOBoard.self.feldView.isOkay(sendPos)) {
			grabber.setColor(0xBFFF50);
			markImage.setImage(MenuMaster.getImageLocal("game/markgreen.png"));
			placeCtrl.setVisibleState(true);
		} else {
			grabber.setColor(0xFFBF50);
			markImage.setImage(MenuMaster.getImageLocal("game/markred.png"));
			placeCtrl.setVisibleState(false);
		}

		destC = AXIOBoard.self.feldView.getFeldScreenCoor(x, y, dir);

		setCenter(destC.x, destC.y);

	}

	/**
	 * Probes the field at the point used for the rotate control. If the cell and its neighbour lie
	 * inside the play area the tile snaps there, playing sound 1 only when sendPos changes.
	 * Otherwise it floats at the point, sendPos becomes -1 and null is returned.
	 */
	public JvPoint setTilePos(int SCx, int SCy) {
		int offs = getScaledWidth() / 5;

		int cpx = SCx + (int) (offs * 2 * Math.cos((rot - 90) * Math.PI / 180.0));
		int cpy = SCy + (int) (offs * 2 * Math.sin((rot - 90) * Math.PI / 180.0));

		JvPoint dest = AXIOBoard.self.feldView.getFeld(cpx, cpy);

		if (dest != null && checkOnBoard(dest.x, dest.y, winkelToRot(rot))) {
			System.err.println("dest: " + dest.x + "," + dest.y + ","
					+ checkOnBoard(dest.x, dest.y, winkelToRot(rot)));
			int dir = winkelToRot(rot);
			setRotate(rot);
			markImage.setRotate(rot);
			int oldSendPos=sendPos;
			sendPos = dest.y | dest.x << 6 | dir << 12 | tileNr << 18;
			if(sendPos!=oldSendPos)
				AXIOBoard.self.sounds.play(1);
			placeTile(dest.x, dest.y);

		} else {

			setCenter(SCx, SCy);

			sendPos = -1;
			dest = null;
		}

		return dest;
	}

	/**
	 * A tile covers (x, y) and the neighbour found by nachbarn[rot], row delta first, then column.
	 * Each cell counts when its column lies in [feldStart, 15 - feldStart) and its row between
	 * anfang and ende narrowed by feldStart; true only if both count.
	 */
	public boolean checkOnBoard(int x, int y, int rot) {
		int cy = y + AXIOFeld.nachbarn[rot][0];
		int cx = x + AXIOFeld.nachbarn[rot][1];

		int i = 0; // Anzahl innerhalb

		int anz = 15;
		int anzi = AXIOBoard.self.anzMitSpieler;

		// The column test comes first, so anfang and ende are indexed only with a column that
		// passed it.
		if (x >= AXIOFeld.feldStart[anzi]
				&& x < anz - AXIOFeld.feldStart[anzi]
				&& y >= AXIOFeld.anfang[x] + AXIOFeld.feldStart[anzi]
				&& y <= AXIOFeld.ende[x] - AXIOFeld.feldStart[anzi]) {
			i++;
		}
		if (cx >= AXIOFeld.feldStart[anzi]
				&& cx < anz - AXIOFeld.feldStart[anzi]
				&& cy >= AXIOFeld.anfang[cx] + AXIOFeld.feldStart[anzi]
				&& cy <= AXIOFeld.ende[cx] - AXIOFeld.feldStart[anzi]) {
			i++;
		}

		return i == 2;
	}

	/**
	 * Maps degrees to an index stepping down as the angle grows: 0 gives 0, 60 gives 359 % 6 = 5,
	 * 120 gives 4, 300 gives 1, 360 gives 0.
	 */
	public static int winkelToRot(int winkel) {
		return (360 - winkel / 60) % 6;
	}

	/**
	 * Inverse of winkelToRot up to a full turn: index 1 gives 300, index 0 gives 360.
	 */
	public static int rotToWinkel(int rot) {
		return (360 - (rot * 60));
	}

	byte tileValue;

	public void setTile(byte newTile) {
		tileValue = newTile;
		repaint();
	}

	private int tileWidth;

	/**
	 * Each nibble n picks imgs[n + 1]; & 0xFF drops the sign of bytes from 0x80 up. So 0x23 draws
	 * imgs[3] at the lower spot and imgs[4] at the top.
	 */
	@Override
	public void draw(Object gr) {
		Nativ.drawImage(gr, AXIOBoard.imgs[10], 0, 0);

		Nativ.drawImage(gr, AXIOBoard.imgs[(((tileValue) & 0xFF) >> 4 & 0xF) + 1], scaleByWidth(16), scaleByWidth(120));
		Nativ.drawImage(gr, AXIOBoard.imgs[(((tileValue) & 0xFF)   & 0xF )+ 1], scaleByWidth(16), scaleByWidth(4));
	}

	/**
	 * Converts a coordinate for a 142-pixel-wide tile to tileWidth; at width 284, 16 becomes 32.
	 */
	private int scaleByWidth(int i) {
		return tileWidth*i/142;
	}

	/**
	 * The grabber (z 9) lies under the tile (10), mark, close and place at 11, rotate on top at
	 * 21; the mark ignores events so touches reach the tile. onFeld is set so putOnBoard's guard
	 * passes and the controls start hidden.
	 */
	public void addControls() {
		markImage.setZ(11);
		markImage.setIgnoreEvent(true);

		closeCtrl.setZ(11);

		rotateCtrl.setZ(21);

		placeCtrl.setZ(11);

		grabber.setZ(9);

		AXIOBoard.self.addView(markImage);
		AXIOBoard.self.addView(grabber);
		AXIOBoard.self.addView(closeCtrl);
		AXIOBoard.self.addView(rotateCtrl);
		AXIOBoard.self.addView(placeCtrl);

		onFeld = true;
		putOnBoard();

	}

	public class TileGrabber extends JavaView {
		int col = 0xFFFFFF;
		boolean grab = false;

		public TileGrabber() {
			super(new Rectangle(0, 0, 500, 500));
		}

		@Override
		public void draw(Object gr) {
			Nativ.setColor(gr,col, 128);
			Nativ.fillRoundRect(gr, 0, 0, getWidth(), getHeight(), getWidth() / 2);
			Nativ.setLineStyle(gr,col, getWidth() / 20);
			Nativ.drawRoundRect(gr, 0, 0, getWidth(), getHeight(), getWidth() / 2);
		}

		@Override
		public void motionEvent(GeneralMotionEvent event) {
			// On touch down the grabber takes the offset from finger to the last tile position so
			// the tile does not jump, then passes each event to the tile. As picked is still true
			// there, the tile skips its pick-up branch and keeps this offset.
			if (plAnim == null) {
				if (event.lastAction == 0) {
					grab = true;
					AXIOBoard.self.help.userAction("verschieben");
					mOffX = lastX - event.lastScreenX;
					mOffY = lastY - event.lastScreenY;
					reduceAnim(event.lastScreenX, event.lastScreenY);
				}
				AxioTile.this.motionEvent(event);
				if (event.lastAction == 1 || event.lastAction == 3) {
					grab = false;
				}
			}
		}

		public void setColor(int c) {
			col = c;
			repaint();
		}
	}

}
