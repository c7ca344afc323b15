/*
 * Exercises the view tree without a screen: layout and hit testing through nested views, and
 * coordinate conversion under scale and move. It also covers pointer capture until the finger
 * lifts, ticked animations with delay and follow-on, queue replacement, and the turned pinch view.
 * Probe views log what reaches them, and NativAnimation.tickAll advances every running animation
 * one step.
 */
package de.nornelin.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JavaViewTest {
	/** Records the events it gets and how often layout reached it. */
	static class Probe extends JavaView {
		List<String> log = new ArrayList<String>();

		Probe(int x, int y, int w, int h) {
			super(new Rectangle(x, y, w, h));
		}

		@Override
		public void layout() {
			log.add("layout");
		}

		@Override
		public void motionEvent(GeneralMotionEvent e) {
			log.add(e.lastAction + ":" + e.lastX + "," + e.lastY);
		}

		@Override
		public void animationFinished(NativAnimation a) {
			log.add("finished");
		}
	}

	/**
	 * Sends a single-pointer event with equal first and current positions and time 0 through root,
	 * so hit testing starts at the top. The action codes used here, 0, 2 and 1, follow Android's
	 * down, move and up.
	 */
	static void touch(JavaView root, int action, int x, int y) {
		GeneralMotionEvent e = new GeneralMotionEvent();
		e.event(0, x, y, x, y, action, 0);
		root.dispatchMotionEvent(e);
	}

	@Test
	public void layoutReachesDescendantsAndZOrderDecidesTheHit() {
		JavaView root = new JavaView(new Rectangle(0, 0, 800, 600));
		JavaView page = new JavaView(new Rectangle(0, 0, 800, 600));
		Probe high = new Probe(100, 100, 50, 50), a = new Probe(100, 100, 50, 50), b = new Probe(100, 100, 50, 50);
		root.addView(page);
		high.setZ(1);
		page.addView(high);
		page.addView(a);
		page.addView(b);
		root.layout();
		assertEquals("[layout]", a.log.toString());
		// z 1 stays in front of later z 0 views; setZ(1);setZ(0) brings a to the front of z 0
		assertEquals(List.of(a, b, high), page.childs);
		high.setIgnoreEvent(true);
		a.setZ(1);
		a.setZ(0);
		// Local coordinates are relative to the view's top-left corner, 120 - 100 = 20. Only the
		// front view a gets the event, and b keeps just its layout entry.
		touch(root, 0, 120, 120);
		assertEquals("[layout, 0:20,20]", a.log.toString());
		assertEquals(1, b.log.size());
	}

	@Test
	public void clickInScaledMovedViewIsLocalAndCapturedUntilUp() {
		JavaView root = new JavaView(new Rectangle(0, 0, 800, 600));
		JavaView box = new JavaView(new Rectangle(0, 0, 100, 100));
		Probe child = new Probe(40, 40, 10, 10);
		root.addView(box);
		box.addView(child);
		box.setCenter(400, 300);
		box.setScale(2);
		// box spans 300..500 x 200..400 on screen, the child 380..400 x 280..300
		touch(root, 0, 390, 290);
		box.setCenter(0, 0);
		// The box has moved away, but the move still reaches the child captured by the down and is
		// converted as before: (410 - 380) / 2 = 15.
		touch(root, 2, 410, 290);
		touch(root, 1, 410, 290);
		// The up ended the capture, so this move adds nothing to the child's log.
		touch(root, 2, 390, 290);
		assertEquals("[0:5,5, 2:15,5, 1:15,5]", child.log.toString());
	}

	@Test
	public void animationReachesItsEndValuesThenStartsItsFollowOn() {
		Probe v = new Probe(0, 0, 10, 10);
		v.setCenter(0, 0);
		NativAnimation first = new NativAnimation(v);
		first.setCenter(100, 50);
		first.setAlpha(0);
		first.setDelay(2);
		first.setDuration(4);
		NativAnimation next = new NativAnimation(v);
		next.setRotateScale(2, 2, 90);
		next.setDuration(2);
		first.setFollowOnAnimation(next);
		v.addAnimation(first);
		// These first two ticks use up the delay of 2, so the centre has not moved yet.
		NativAnimation.tickAll();
		NativAnimation.tickAll();
		assertEquals(new JvPoint(0, 0), v.getCenter());
		for (int i = 0; i < 4; i++)
			NativAnimation.tickAll();
		assertEquals(new JvPoint(100, 50), v.getCenter());
		assertEquals(0f, v.getAlpha(), 0);
		assertEquals(List.of(next), v.getQueue());
		NativAnimation.tickAll();
		NativAnimation.tickAll();
		assertEquals(2, v.getScaleX(), 0);
		assertEquals(90, v.getRotate(), 0);
		assertTrue(v.getQueue().isEmpty());
		assertEquals("[finished, finished]", v.log.toString());
	}

	@Test
	public void typedAnimationDropsTheQueueAndImmediateOneEndsNextTick() {
		Probe v = new Probe(0, 0, 10, 10);
		NativAnimation slow = new NativAnimation(v);
		slow.setCenter(500, 500);
		slow.setDuration(100);
		v.addAnimation(slow);
		NativAnimation.tickAll();
		NativAnimation now = new NativAnimation(v);
		now.setCenter(20, 30);
		now.setType(1);
		now.setDestroyAfterAnim(true);
		// Adding with true puts the typed animation at the head of the queue. The test expects the
		// unfinished slow one to be dropped without a finished callback.
		v.addAnimation(now, true);
		assertSame(now, v.getQueue().get(0));
		NativAnimation.tickAll();
		assertEquals(new JvPoint(20, 30), v.getCenter());
		assertEquals("[finished]", v.log.toString());
		assertTrue(v.isDestroyed());
	}

	@Test
	public void turnedPinchViewKeepsTheChildFillingTheFrameHeight() {
		JavaView child = new JavaView(new Rectangle(0, 0, 400, 200));
		PinchView p = new PinchView(child, 800, 600);
		p.changeOrientation();
		// turned at zoom 1.5 the child is 300 wide and 600 high: a drag down must leave no gap
		for (int a : new int[] { 0, 2 }) {
			GeneralMotionEvent e = new GeneralMotionEvent();
			e.event(0, 400, 300 + a * 50, 400, 300 + a * 50, a, 0);
			p.motionEvent(e);
		}
		assertEquals(new JvPoint(400, 300), child.getCenter());
	}
}
