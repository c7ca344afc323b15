/*
 * Frames a child JavaView in a fixed-size panel and lets touch input pan, pinch-zoom and fling it,
 * forwarding a tap to the child. motionEvent tracks up to two pointer ids: one drives
 * startDrag/doDrag, two drive startPinch/doPinch from their midpoint and spacing. Each step writes
 * viewCenter and zoom, then correct clamps the center to the frame and layout pushes center, scale
 * and rotation to the child. runFast turns the last center change into a velocity that keeps
 * panning and decays after release.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

public class PinchView extends JavaView {
	int currentHeight;
	int currentWidth;
	double percentagePinchX;
	double percentagePinchY;
	private double rot;
	double startDistance;
	JvPoint startPinchCenter;
	JvPoint startViewCenter;
	/**
	 * Pointer ids of the first and second finger, with -1 marking a free slot; tps holds each
	 * finger's last position.
	 */
	long[] tid = { -1, -1 };
	JvPoint[] tps = new JvPoint[2];
	double zoom = 1;
	JvPoint viewCenter = new JvPoint();
	double startZoom = 1;
	int bgC = 0x4000;
	int bgT = 0xa0;
	double moveDeltaX=0, moveDeltaY=0;
	boolean fingerOn=false;
	int lastFingerX, lastFingerY;
	JavaView v;
	int width, height;
	int vw;
	int vh;
	double minZoom;
	double maxZoom;

	public PinchView(JavaView v, int w, int h) {
		this.v = v;
		this.width = w;
		this.height = h;
		vw = v.getWidth();
		vh = v.getHeight();
		viewCenter = new JvPoint(w/2,h/2);
		// The initial zoom fits the child's width to the frame: a 400-wide child in an 800-wide
		// frame gets 2.0. That fit becomes minZoom, and three times it maxZoom.
		zoom = (double)w/v.getWidth();
		setFrame(0,0,w,h);
		this.addView(v);
		v.setIgnoreEvent(true);
		layout();
		minZoom = zoom;
		maxZoom = minZoom * 3;
	}
	/**
	 * Re-clamps the center for the new frame before laying out; zoom and its limits are left
	 * unchanged.
	 */
	public void setSize(int w, int h) {
		this.width = w;
		this.height = h;
		setFrame(0,0,w,h);
		correct();
		layout();
	}
	public void setColor(int col, int alpha) {
		bgC = col;
		bgT = alpha;
		repaint();
	}
	@Override
	public void draw(Object gr) {
		Nativ.setColor(gr, bgC, bgT);
		Nativ.fillRect(gr, 0, 0, width, height);
	}
	public void layout() {
		super.layout();
		v.setCenter(viewCenter.x,viewCenter.y);
		v.setScale(zoom);
		v.setRotate(rot);
	}
	public void motionEvent(GeneralMotionEvent event) {
		// 0: down
		if (event.lastAction == 0) {
			fingerOn=true;
			// The first finger, or a repeat down of the same id, starts a drag. Any other id
			// becomes the second finger and starts a pinch.
			if (tid[0] == -1 || tid[0] == event.lastId) {
				tid[0] = event.lastId;
				tps[0] = new JvPoint(event.lastX, event.lastY);
				startViewCenter = tps[0];
				startDrag(tps[0]);
			} else {
				tid[1] = event.lastId;
				tps[1] = new JvPoint(event.lastX, event.lastY);
				startViewCenter = new JvPoint(viewCenter.x,viewCenter.y);
				// Midpoint of both fingers: x=100 and x=300 give 100+200/2=200. The spacing from
				// distance() is what later zooms are scaled by.
				int centerX = tps[0].x + (tps[1].x - tps[0].x) / 2;
				int centerY = tps[0].y + (tps[1].y - tps[0].y) / 2;
				startPinch(new JvPoint(centerX, centerY), distance(tps[0], tps[1]));
			}
		}
		// 2: move
		if (event.lastAction == 2) {
			// Moves of the first finger drag while it is alone and pinch once a second finger is
			// down. Any other id is taken as the second finger.
			if (tid[0] == -1 || tid[0] == event.lastId) {
				tid[0] = event.lastId;
				tps[0] = new JvPoint(event.lastX, event.lastY);
				if (tid[1] == -1) {
					doDrag(tps[0]);
				} else {
					int centerX = tps[0].x + (tps[1].x - tps[0].x) / 2;
					int centerY = tps[0].y + (tps[1].y - tps[0].y) / 2;
					doPinch(new JvPoint(centerX, centerY), distance(tps[0], tps[1]));
				}
			} else {
				tid[1] = event.lastId;
				tps[1] = new JvPoint(event.lastX, event.lastY);
				int centerX = tps[0].x + (tps[1].x - tps[0].x) / 2;
				int centerY = tps[0].y + (tps[1].y - tps[0].y) / 2;
				doPinch(new JvPoint(centerX, centerY), distance(tps[0], tps[1]));
			}
		}
		// 1: up
		if (event.lastAction == 1) {
			fingerOn=false;
			if (event.lastId == tid[0]) {
				// The second finger moves into slot 0 and restarts a drag from its own position,
				// so the view continues from where it is.
				tid[0] = tid[1];
				tps[0] = tps[1];
				tid[1] = -1;
				if (tid[0] != -1) {
					startViewCenter = tps[0];
					startDrag(tps[0]);
				} else {
					// last finger lifted: forward a click in view coordinates
					int cx = (int)((event.lastX-viewCenter.x)/this.zoom)+v.getWidth()/2;
					int cy = (int)((event.lastY-viewCenter.y)/this.zoom)+v.getHeight()/2;
					// Undoes the center and zoom: at zoom 2 with viewCenter (400,300), a tap at
					// (500,300) on a 400x300 child maps to (50+200, 0+150) = (250,150). The event
					// is sent to the child with action code 4.
					GeneralMotionEvent gme = new GeneralMotionEvent();
					gme.event(event.lastId, cx, cy, cx, cy, 4, System.currentTimeMillis());
					v.motionEvent(gme);
					System.err.println("Click: "+cx+","+cy);
				}
			} else if (event.lastId == tid[1]) {
				// Lifting the second finger ends the pinch, and the remaining finger restarts a
				// drag from its current point.
				tid[1] = -1;
				if (tid[0] != -1) {
					startViewCenter = tps[0];
					startDrag(tps[0]);
				}
			}
		}
		// 3: cancel
		if (event.lastAction == 3) {
			fingerOn=false;
		}
	}
	
	/**
	 * While a finger is down, each call records how far the center moved since the last call.
	 * After release, each call shifts the center by that amount and cuts it by 10%, until an
	 * axis's integer part hits zero. A delta of 12 moves 12, then 10 (10.8), then 9 (9.72).
	 */
	public void runFast() {
		if(fingerOn) {
			moveDeltaX = lastFingerX-viewCenter.x;
			moveDeltaY = lastFingerY-viewCenter.y;
			lastFingerX = viewCenter.x;
			lastFingerY = viewCenter.y;
		}
		
		// keep moving with decaying speed after the finger is lifted
		if(!fingerOn && (moveDeltaX!=0||moveDeltaY!=0)) {
			System.err.println("Finger off");
			int dx = (int)(moveDeltaX);
			int dy = (int)(moveDeltaY);
			if(dx==0) moveDeltaX=0;
			if(dy==0) moveDeltaY=0;
			if(moveDeltaX!=0||moveDeltaY!=0) {
				moveDeltaX*=0.9;
				moveDeltaY*=0.9;
				int x = viewCenter.x-dx;
				int y = viewCenter.y-dy;
				viewCenter.x=x;
				viewCenter.y=y;
				correct();
				layout();
			}
		}
	}

	double distance(JvPoint p1, JvPoint p2) {
		int vx = p2.x - p1.x;
		int vy = p2.y - p1.y;
		return Math.sqrt(vx * vx + vy * vy);
	}

	/**
	 * Records the zoom, the spacing, and the pinch center's offset from the view center as a
	 * fraction of the scaled size. On an 800-wide view, a pinch 200 right of center gives 0.25.
	 */
	public void startPinch(JvPoint pinchCenter, double distance) {
		currentWidth = (int) (vw * zoom);
		currentHeight = (int) (vh * zoom);
		startZoom = zoom;
		startDistance = distance;
		percentagePinchX = (float) (pinchCenter.x - viewCenter.x) / currentWidth;
		percentagePinchY = (float) (pinchCenter.y - viewCenter.y) / currentHeight;
		startPinchCenter = new JvPoint(pinchCenter.x, pinchCenter.y);
	}

	/**
	 * Zeroes the fling velocity and snapshots the touch point and center. doDrag offsets from this
	 * snapshot, so rounding does not build up over many moves.
	 */
	public void startDrag(JvPoint dragCenter) {
		moveDeltaX=0;
		moveDeltaY=0;
		startPinchCenter = new JvPoint(dragCenter);
		startViewCenter = new JvPoint(viewCenter);
	}

	public void doDrag(JvPoint dragCenter) {
		int translateFromTranslatingX = dragCenter.x - startPinchCenter.x;
		int translateFromTranslatingY = dragCenter.y - startPinchCenter.y;
		viewCenter.x = startViewCenter.x + translateFromTranslatingX;
		viewCenter.y = startViewCenter.y + translateFromTranslatingY;
		correct();
		layout();
	}

	/**
	 * Clamps each axis using the child's scaled size. On an 800-wide frame, a child scaled to 1200
	 * keeps center x within [200, 600], so no edge gap shows; a smaller child must stay fully
	 * inside.
	 */
	private void correct() {
		// At 90 and 270 degrees the child's width runs up the frame and its height across it.
		boolean turned = rot/90==1||rot/90==3;
		int newWidth = (int) ((turned ? vh : vw) * zoom);
		int newHeight = (int) ((turned ? vw : vh) * zoom);
		if (newWidth < width) {
			// view smaller than frame: keep it inside
			if (viewCenter.x - newWidth / 2 < 0)
				viewCenter.x = newWidth / 2;
			if (viewCenter.x + newWidth / 2 > width)
				viewCenter.x = width - newWidth / 2;
		} else {
			// view larger than frame: leave no gap at the edges
			if (viewCenter.x - newWidth / 2 > 0)
				viewCenter.x = newWidth / 2;
			if (viewCenter.x + newWidth / 2 < width)
				viewCenter.x = width - newWidth / 2;

		}
		if (newHeight < height) {
			// view smaller than frame: keep it inside
			if (viewCenter.y - newHeight / 2 < 0)
				viewCenter.y = newHeight / 2;
			if (viewCenter.y + newHeight / 2 > height)
				viewCenter.y = height - newHeight / 2;
		} else {
			// view larger than frame: leave no gap at the edges
			if (viewCenter.y - newHeight / 2 > 0)
				viewCenter.y = newHeight / 2;
			if (viewCenter.y + newHeight / 2 < height)
				viewCenter.y = height - newHeight / 2;
		}
	}

	public void doPinch(JvPoint pinchCenter, double distance) {
		// Zoom scales with finger spacing, clamped to [minZoom, maxZoom]: start zoom 1.0 with
		// spacing 100 going to 150 gives 1.5.
		zoom = startZoom * distance / startDistance;
		if (zoom < minZoom)
			zoom = minZoom;
		if (zoom > maxZoom)
			zoom = maxZoom;
		int newWidth = (int) (vw * zoom);
		int newHeight = (int) (vh * zoom);
		// Keeps the point under the pinch fixed. Growing from 800 to 1200 wide at fraction 0.25
		// moves the center by (800-1200)*0.25 = -100. The midpoint's travel is then added.
		double translateFromZoomingX = (currentWidth - newWidth) * percentagePinchX;
		double translateFromZoomingY = (currentHeight - newHeight) * percentagePinchY;

		int translateFromTranslatingX = pinchCenter.x - startPinchCenter.x;
		int translateFromTranslatingY = pinchCenter.y - startPinchCenter.y;

		int translateTotalX = (int) translateFromZoomingX + translateFromTranslatingX;
		int translateTotalY = (int) translateFromZoomingY + translateFromTranslatingY;

		viewCenter.x = startViewCenter.x + translateTotalX;
		viewCenter.y = startViewCenter.y + translateTotalY;
		correct();
		layout();
	}

	/**
	 * Stores the current scaled size as the base for the next pinch's fraction math and returns
	 * the zoom.
	 */
	public double endPinch(JvPoint remain) {
		int newWidth = (int) (vw * zoom);
		int newHeight = (int) (vh * zoom);

		currentWidth = newWidth;
		currentHeight = newHeight;

		return zoom;
	}

	/**
	 * Destroys the old child, then resets the center, fit-to-width zoom and zoom limits as the
	 * constructor does; the current rotation is kept.
	 */
	public void setView(JavaView view) {
		if(v!=null) {
			v.removeView(null);
			v.destroy();
		}
		v = view;
		vw = v.getWidth();
		vh = v.getHeight();
		viewCenter = new JvPoint(width/2,height/2);
		zoom = (double)width/v.getWidth();
		this.addView(v);
		v.setZ(0);
		v.setIgnoreEvent(true);
		layout();
		minZoom = zoom;
		maxZoom = minZoom * 3;
	}
	public void changeOrientation() {
		// At 90 or 270 degrees, the child's width is fitted to the frame's height, otherwise to
		// its width. The fit becomes the new minZoom, while maxZoom stays unchanged.
		rot = (rot+90)%360;
		if(rot/90==1||rot/90==3) {
			zoom = minZoom = (double)this.getHeight()/v.getWidth();
		} else {
			zoom = minZoom = (double)this.getWidth()/v.getWidth();
		}
		correct();
		layout();
	}
	public void shrinkFull() {
		// Resets to fit-to-width and clamps the center, then moves the child there through an
		// animation instead of calling layout.
		zoom = minZoom = (double)this.getWidth()/v.getWidth();
		correct();
		NativAnimation an = new NativAnimation(v);
		an.setCenter(viewCenter.x,viewCenter.y);
		an.setRotateScale(zoom,zoom,rot);
		an.setDuration(8);
		an.setType(2);
		
		v.addAnimation(an);
	}
}
