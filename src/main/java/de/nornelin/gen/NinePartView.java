package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

/**
 * Draws a frame from nine tiles: 0 top-left, 1 top, 2 top-right, 3 right, 4 bottom-right,
 * 5 bottom, 6 bottom-left, 7 left, 8 centre. Corners keep their size, edges stretch along
 * their side and the centre fills the rest.
 */
public class NinePartView extends JavaView {
	Image[] parts;

	public NinePartView(Image[] parts) {
		this.parts = parts;
	}

	@Override
	public void draw(Object gr) {
		int c = parts[0].getImgWidth(), w = getWidth(), h = getHeight(), mw = w - 2 * c, mh = h - 2 * c;
		int[][] boxes = { { 0, 0, c, c }, { c, 0, mw, c }, { w - c, 0, c, c }, { w - c, c, c, mh }, { w - c, h - c, c, c },
				{ c, h - c, mw, c }, { 0, h - c, c, c }, { 0, c, c, mh }, { c, c, mw, mh } };
		for (int i = 0; i < 9; i++)
			Nativ.drawImage(gr, parts[i], boxes[i][0], boxes[i][1], boxes[i][2], boxes[i][3]);
	}
}
