/*
 * Mutable width and height pair; ImageView keeps its image's size here.
 */
package de.nornelin.gen;

public class Dimension {
	public int width, height;

	public void setSize(int width, int height) {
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
