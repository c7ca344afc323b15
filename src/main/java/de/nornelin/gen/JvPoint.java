/*
 * Mutable integer point for view centres and screen positions; equals and hashCode agree, so equal
 * points hash alike.
 */
package de.nornelin.gen;

/** An integer point; equal by value. */
public class JvPoint {
	public int x, y;

	public JvPoint() {
	}

	public JvPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public JvPoint(JvPoint p) {
		this(p.x, p.y);
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof JvPoint && ((JvPoint) o).x == x && ((JvPoint) o).y == y;
	}

	@Override
	public int hashCode() {
		// Example: (1,2) hashes to 1*31+2 = 33.
		return x * 31 + y;
	}
}
