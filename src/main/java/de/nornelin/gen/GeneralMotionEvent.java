package de.nornelin.gen;

/**
 * One pointer event. lastAction: 0 down, 1 up, 2 move, 3 cancel, 4 a click PinchView sends.
 * lastScreenX/Y are window pixels; lastX/Y are local to the view that receives the event.
 */
public class GeneralMotionEvent {
	public int lastAction;
	public long lastId;
	public int lastX, lastY, lastScreenX, lastScreenY;

	public void event(long id, int x, int y, int screenX, int screenY, int action, long timeMillis) {
		lastId = id;
		lastX = x;
		lastY = y;
		lastScreenX = screenX;
		lastScreenY = screenY;
		lastAction = action;
	}
}
