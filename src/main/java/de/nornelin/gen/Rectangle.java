/*
 * Mutable integer rectangle with top-left x,y; JavaView's constructor turns it into a frame with a
 * centre.
 */
package de.nornelin.gen;

public class Rectangle {
	public int x, y, width, height;

	public Rectangle() {
	}

	/**
	 * Placed at the origin.
	 */
	public Rectangle(int width, int height) {
		this(0, 0, width, height);
	}

	public Rectangle(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
