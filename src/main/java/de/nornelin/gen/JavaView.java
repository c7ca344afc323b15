package de.nornelin.gen;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import de.nornelin.nativ.Nativ;

/**
 * A view of the tree: an unscaled size, a centre in parent coordinates, a scale and a rotation
 * (degrees, clockwise) about the centre. Local (0,0) is the top-left of the unscaled box. Children
 * are kept in ascending z, equal z in insertion order; later ones paint on top and win hit tests.
 */
public class JavaView {
	public Vector<JavaView> childs = new Vector<JavaView>();
	public JavaView parentView;
	public int id;
	public boolean ignoreEvent;
	/** The native peer (a text field), null after destroy. */
	public Object nativUIView;
	int width, height, centerX, centerY, z;
	double scaleX = 1, scaleY = 1, rotate;
	float alpha = 1;
	boolean visible = true, clipToBounds, destroyed;
	Vector<NativAnimation> queue = new Vector<NativAnimation>();
	/** Pointer id -> {target view, inverse of its screen transform frozen at down}. */
	static Hashtable<Long, Object[]> captured = new Hashtable<Long, Object[]>();

	public JavaView() {
	}

	public JavaView(Rectangle r) {
		setFrame(r.x, r.y, r.width, r.height);
	}

	/** "TextField" gets a native single-line text field as its peer, r is its frame. */
	public JavaView(String nativeType, Rectangle r) {
		this(r);
		if ("TextField".equals(nativeType))
			nativUIView = Nativ.createTextField(this);
	}

	public void addView(JavaView c) {
		if (c.parentView == this && childs.contains(c))
			return;
		if (c.parentView != null)
			c.parentView.childs.remove(c);
		c.parentView = this;
		insertByZ(c);
	}

	void insertByZ(JavaView c) {
		int i = childs.size();
		while (i > 0 && childs.get(i - 1).z > c.z)
			i--;
		childs.add(i, c);
	}

	/** null detaches this view from its parent, otherwise child v is removed. */
	public void removeView(JavaView v) {
		if (v == null) {
			if (parentView != null)
				parentView.removeView(this);
		} else if (childs.remove(v)) {
			v.parentView = null;
		}
	}

	public void clear() {
		for (JavaView c : childs)
			c.parentView = null;
		childs.clear();
	}

	public void destroy() {
		removeView(null);
		for (JavaView c : childs.toArray(new JavaView[0]))
			c.destroy();
		queue.clear();
		nativUIView = null;
		destroyed = true;
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public JavaView findById(int id) {
		if (this.id == id)
			return this;
		for (JavaView c : childs) {
			JavaView r = c.findById(id);
			if (r != null)
				return r;
		}
		return null;
	}

	/** gr is a Graphics2D in local coordinates; children are painted after it by the framework. */
	public void draw(Object gr) {
	}

	public void layout() {
		for (JavaView c : childs.toArray(new JavaView[0]))
			c.layout();
	}

	/** The Simulator repaints the whole window every tick. */
	public void repaint() {
	}

	public void motionEvent(GeneralMotionEvent e) {
	}

	public void animationFinished(NativAnimation a) {
	}

	public void addAnimation(NativAnimation a) {
		NativAnimation.enqueue(a, false);
	}

	/** immediate: the animation completes on the next tick, with every callback. */
	public void addAnimation(NativAnimation a, boolean immediate) {
		if (immediate)
			NativAnimation.enqueue(a, true);
		else
			addAnimation(a);
	}

	public Vector<NativAnimation> getQueue() {
		return queue;
	}

	/** Unscaled size w,h and centre (x+w/2,y+h/2); the scale is kept. */
	public void setFrame(int x, int y, int w, int h) {
		width = w;
		height = h;
		centerX = x + w / 2;
		centerY = y + h / 2;
	}

	/** Size only; the centre is kept. */
	public void setBounds(int x, int y, int w, int h) {
		width = w;
		height = h;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getScaledWidth() {
		return (int) (width * Math.abs(scaleX));
	}

	public int getScaledHeight() {
		return (int) (height * Math.abs(scaleY));
	}

	public void setCenter(int x, int y) {
		centerX = x;
		centerY = y;
	}

	public void setCenter(JvPoint p) {
		setCenter(p.x, p.y);
	}

	public JvPoint getCenter() {
		return new JvPoint(centerX, centerY);
	}

	public int getX() {
		return centerX - getScaledWidth() / 2;
	}

	public int getY() {
		return centerY - getScaledHeight() / 2;
	}

	AffineTransform toParent() {
		AffineTransform t = AffineTransform.getTranslateInstance(centerX, centerY);
		t.rotate(Math.toRadians(rotate));
		t.scale(scaleX, scaleY);
		t.translate(-(width / 2), -(height / 2));
		return t;
	}

	AffineTransform toScreen() {
		AffineTransform t = parentView == null ? new AffineTransform() : parentView.toScreen();
		t.concatenate(toParent());
		return t;
	}

	JvPoint screenPoint(double x, double y) {
		Point2D p = toScreen().transform(new Point2D.Double(x, y), null);
		return new JvPoint((int) Math.round(p.getX()), (int) Math.round(p.getY()));
	}

	public JvPoint getScreenTopLeft() {
		return screenPoint(0, 0);
	}

	public JvPoint getScreenCenter() {
		return screenPoint(width / 2, height / 2);
	}

	/** The axis-aligned bounding box of this view on the screen. */
	public Rectangle getScreenFrame() {
		java.awt.Rectangle r = toScreen().createTransformedShape(new Rectangle2D.Double(0, 0, width, height)).getBounds();
		return new Rectangle(r.x, r.y, r.width, r.height);
	}

	public void setScale(double s) {
		scaleX = s;
		scaleY = s;
	}

	public void setScaleX(double s) {
		scaleX = s;
	}

	public void setScaleY(double s) {
		scaleY = s;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public void scaleToWidth(int w) {
		setScale((double) w / getWidth());
	}

	public void scaleToHeight(int h) {
		setScale((double) h / getHeight());
	}

	public void setRotate(double deg) {
		rotate = deg;
	}

	public double getRotate() {
		return rotate;
	}

	public void setRotateScale(double sx, double sy, double deg) {
		if (sx == sy) {
			setScale(sx);
		} else {
			setScaleX(sx);
			setScaleY(sy);
		}
		setRotate(deg);
	}

	public void setAlpha(float a) {
		alpha = a;
	}

	public float getAlpha() {
		return alpha;
	}

	/** Moves this view to the end of its z group among its siblings. */
	public void setZ(int z) {
		this.z = z;
		if (parentView != null && parentView.childs.remove(this))
			parentView.insertByZ(this);
	}

	public void setVisibleState(boolean v) {
		visible = v;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setIgnoreEvent(boolean ignore) {
		ignoreEvent = ignore;
	}

	public void setClipToBounds(boolean clip) {
		clipToBounds = clip;
	}

	/** Paints root and its visible subtree onto gr (a Graphics2D in screen coordinates). */
	public static void paintTree(JavaView root, Object gr) {
		root.paint((Graphics2D) gr, 1f);
	}

	void paint(Graphics2D g, float parentAlpha) {
		float a = Math.max(0f, Math.min(1f, parentAlpha * alpha));
		if (!visible || destroyed || a <= 0f)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.transform(toParent());
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a));
			if (clipToBounds)
				g2.clipRect(0, 0, width, height);
			draw(g2);
			for (JavaView c : childs.toArray(new JavaView[0]))
				c.paint(g2, a);
		} finally {
			g2.dispose();
		}
	}

	/**
	 * Routes a pointer event given in screen coordinates (lastScreenX/Y) from this root. A down
	 * goes to the front-most view hit and captures the pointer until up or cancel; lastX/lastY are
	 * set local to the target through its screen transform as it was at the down.
	 */
	public void dispatchMotionEvent(GeneralMotionEvent e) {
		Object[] cap = captured.get(e.lastId);
		if (e.lastAction == 0) {
			AffineTransform t = parentView == null ? new AffineTransform() : parentView.toScreen();
			JavaView target = hit(t, e.lastScreenX, e.lastScreenY);
			cap = null;
			if (target != null) {
				try {
					cap = new Object[] { target, target.toScreen().createInverse() };
				} catch (NoninvertibleTransformException ex) {
					cap = null;
				}
			}
			if (cap == null)
				captured.remove(e.lastId);
			else
				captured.put(e.lastId, cap);
		}
		if (cap == null)
			return;
		if (e.lastAction == 1 || e.lastAction == 3)
			captured.remove(e.lastId);
		Point2D p = ((AffineTransform) cap[1]).transform(new Point2D.Double(e.lastScreenX, e.lastScreenY), null);
		e.lastX = (int) Math.floor(p.getX());
		e.lastY = (int) Math.floor(p.getY());
		((JavaView) cap[0]).motionEvent(e);
	}

	/** parentT maps the parent's coordinates to the screen. */
	JavaView hit(AffineTransform parentT, double x, double y) {
		if (!visible || destroyed || ignoreEvent || alpha < 0.01f)
			return null;
		AffineTransform t = new AffineTransform(parentT);
		t.concatenate(toParent());
		Point2D p;
		try {
			p = t.inverseTransform(new Point2D.Double(x, y), null);
		} catch (NoninvertibleTransformException ex) {
			return null;
		}
		boolean inside = p.getX() >= 0 && p.getY() >= 0 && p.getX() < width && p.getY() < height;
		if (inside || !clipToBounds) {
			for (int i = childs.size() - 1; i >= 0; i--) {
				JavaView r = childs.get(i).hit(t, x, y);
				if (r != null)
					return r;
			}
		}
		return inside ? this : null;
	}
}
