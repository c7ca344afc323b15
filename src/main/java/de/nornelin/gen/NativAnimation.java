package de.nornelin.gen;

import java.util.HashMap;
import java.util.Vector;

import de.nornelin.menu.MenuMaster;

/**
 * Moves a view's centre, scale, rotation and alpha to target values over a number of ticks.
 * Animations of one view run one after the other; different views run at the same time.
 * Curves: 0 ease-in-out, 1 ease-in, 2 ease-out, 3 linear. Type 1 and above drop the view's
 * queued animations (without callbacks) and start from the current state.
 */
public class NativAnimation {
	/** Views that have queued animations; tickAll advances each of them. */
	static Vector<JavaView> animating = new Vector<JavaView>();
	public JavaView view;
	JvPoint center, centerAtCreation;
	Float alpha;
	boolean rotateScale;
	double scaleX, scaleY, rotate;
	long duration;
	int delay, curve, type;
	NativAnimation followOn;
	boolean destroyAfterAnim;
	HashMap<String, Object> properties = new HashMap<String, Object>();
	boolean immediate, started, finished;
	long step;
	int waited;
	JvPoint fromCenter;
	float fromAlpha;
	double fromScaleX, fromScaleY, fromRotate;

	public NativAnimation(JavaView v) {
		view = v;
		centerAtCreation = v.getCenter();
	}

	public void setCenter(int x, int y) {
		center = new JvPoint(x, y);
	}

	public void setCenter(JvPoint p) {
		setCenter(p.x, p.y);
	}

	/** The target centre, else the view's centre when this animation was made. */
	public JvPoint getCenter() {
		return new JvPoint(center != null ? center : centerAtCreation);
	}

	public void setAlpha(float a) {
		alpha = a;
	}

	public void setRotateScale(double sx, double sy, double deg) {
		rotateScale = true;
		scaleX = sx;
		scaleY = sy;
		rotate = deg;
	}

	public void setDuration(long ticks) {
		duration = ticks;
	}

	public void setDelay(int ticks) {
		delay = ticks;
	}

	public void setCurve(int c) {
		curve = c;
	}

	public void setType(int t) {
		type = t;
	}

	/** next starts when this one finishes; it is queued then unless it is queued already. */
	public void setFollowOnAnimation(NativAnimation next) {
		followOn = next;
	}

	public void setDestroyAfterAnim(boolean d) {
		destroyAfterAnim = d;
	}

	/** "startSoundFx"/"stopSoundFx" name a sound played when the animation starts/ends. */
	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void animationFinished() {
		view.animationFinished(this);
	}

	static void enqueue(NativAnimation a, boolean immediate) {
		JavaView v = a.view;
		if (a.type >= 1)
			v.queue.clear();
		if (v.queue.contains(a))
			return;
		a.immediate = immediate;
		a.started = a.finished = false;
		a.step = a.waited = 0;
		v.queue.add(a);
		if (!animating.contains(v))
			animating.add(v);
	}

	/** Advances every view's animation queue by one tick. */
	public static void tickAll() {
		for (JavaView v : animating.toArray(new JavaView[0])) {
			if (!v.queue.isEmpty())
				v.queue.get(0).tick();
			if (v.queue.isEmpty())
				animating.remove(v);
		}
	}

	void tick() {
		if (immediate) {
			finish();
		} else if (waited < delay) {
			waited++;
		} else {
			if (!started)
				begin();
			if (++step >= duration)
				finish();
			else
				apply(ease((double) step / duration));
		}
	}

	void begin() {
		started = true;
		fromCenter = view.getCenter();
		fromAlpha = view.getAlpha();
		fromScaleX = view.getScaleX();
		fromScaleY = view.getScaleY();
		fromRotate = view.getRotate();
		sound("startSoundFx");
	}

	double ease(double t) {
		switch (curve) {
		case 1:
			return t * t;
		case 2:
			return t * (2 - t);
		case 3:
			return t;
		default:
			return t * t * (3 - 2 * t);
		}
	}

	void apply(double f) {
		if (center != null)
			view.setCenter((int) Math.round(fromCenter.x + (center.x - fromCenter.x) * f),
					(int) Math.round(fromCenter.y + (center.y - fromCenter.y) * f));
		if (rotateScale)
			view.setRotateScale(fromScaleX + (scaleX - fromScaleX) * f, fromScaleY + (scaleY - fromScaleY) * f,
					fromRotate + (rotate - fromRotate) * f);
		if (alpha != null)
			view.setAlpha((float) (fromAlpha + (alpha - fromAlpha) * f));
	}

	void finish() {
		if (!started)
			begin();
		apply(1);
		view.queue.remove(this);
		finished = true;
		sound("stopSoundFx");
		animationFinished();
		if (followOn != null && !followOn.finished && !followOn.view.queue.contains(followOn))
			followOn.view.addAnimation(followOn);
		if (destroyAfterAnim)
			view.destroy();
	}

	void sound(String key) {
		Object s = properties.get(key);
		if (s instanceof String)
			MenuMaster.playSoundFX((String) s);
	}
}
