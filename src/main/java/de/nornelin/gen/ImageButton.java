/*
 * Routes pointer-down events to an ActionReceiver with the button's action code; up, move and
 * cancel events are ignored.
 */
package de.nornelin.gen;

/** An ImageView that calls receiver.action(action) when a pointer goes down on it. */
public class ImageButton extends ImageView {
	public int action;
	protected ActionReceiver receiver;

	public ImageButton(String img, int action, ActionReceiver r) {
		super(img);
		this.action = action;
		receiver = r;
	}

	public ImageButton(String img, int action, ActionReceiver r, double scale) {
		super(img, scale);
		this.action = action;
		receiver = r;
	}

	/**
	 * Always true here; a subclass can override it to keep presses from reaching the receiver.
	 */
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void motionEvent(GeneralMotionEvent e) {
		if (e.lastAction == 0 && receiver != null && isEnabled())
			receiver.action(action);
	}
}
