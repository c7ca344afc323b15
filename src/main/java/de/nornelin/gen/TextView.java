package de.nornelin.gen;

import java.util.Vector;

import de.nornelin.nativ.Nativ;

/**
 * A label that wraps its text at word boundaries and at '\n' and sizes its frame to the text
 * block (lines are 1.2 font sizes apart), keeping its centre.
 */
public class TextView extends JavaView {
	String text, font;
	int fontSize, wrapWidth, color, align, fullWidth = -1, maxHeight = -1, drawSize;
	double fraction;
	Vector<String> lines = new Vector<String>();

	public TextView(String text, String font, int fontSize, int maxWrapWidth) {
		this.text = text;
		this.font = font;
		this.fontSize = fontSize;
		wrapWidth = maxWrapWidth;
		measure();
	}

	public void setText(String text) {
		this.text = text;
		measure();
	}

	public void setFontSize(int size) {
		fontSize = size;
		measure();
	}

	public void setColor(int rgb) {
		color = rgb;
	}

	/** 0 left, 1 centre, 2 right. */
	public void setAlign(int align) {
		this.align = align;
	}

	/** The frame gets this width; the text wraps at width*fraction, centred in it. */
	public void setFullWidth(int width, double fraction) {
		fullWidth = width;
		this.fraction = fraction;
		measure();
	}

	/** The font shrinks until the wrapped text is at most h high. */
	public void setMaxHeight(int h) {
		maxHeight = h;
		measure();
	}

	int textWidth() {
		return fullWidth > 0 ? (int) (fullWidth * fraction) : wrapWidth;
	}

	void measure() {
		drawSize = fontSize;
		lines = wrap(font, drawSize, text, textWidth());
		while (maxHeight > 0 && drawSize > 1 && lines.size() * drawSize * 6 / 5 > maxHeight)
			lines = wrap(font, --drawSize, text, textWidth());
		int w = fullWidth;
		if (w <= 0) {
			w = 0;
			for (String l : lines)
				w = Math.max(w, Nativ.getStringWidth(font, drawSize, l));
		}
		setBounds(0, 0, w, lines.size() * drawSize * 6 / 5);
	}

	@Override
	public void draw(Object gr) {
		Nativ.setColor(gr, color);
		int w = fullWidth > 0 ? textWidth() : getWidth();
		int x = (getWidth() - w) / 2;
		for (int i = 0; i < lines.size(); i++)
			Nativ.drawString(gr, font, drawSize, lines.get(i), x, i * drawSize * 6 / 5, w, drawSize * 6 / 5, align);
	}

	/**
	 * Splits text into lines no wider than width (a word wider than width gets a line of its own).
	 * Nativ.drawString wraps with it too.
	 */
	public static Vector<String> wrap(String font, int size, String text, int width) {
		Vector<String> out = new Vector<String>();
		if (text == null)
			return out;
		for (String para : text.split("\n", -1)) {
			String line = "";
			for (String word : para.split(" ")) {
				String next = line.isEmpty() ? word : line + " " + word;
				if (!line.isEmpty() && Nativ.getStringWidth(font, size, next) > width) {
					out.add(line);
					line = word;
				} else {
					line = next;
				}
			}
			out.add(line);
		}
		return out;
	}
}
