package de.nornelin.gen;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import de.nornelin.menu.MenuMaster;

/** An ImageView clipped to the circle (ellipse) inscribed in its frame. */
public class CircularImageView extends ImageView {

	public CircularImageView(Image img) {
		super(img);
	}

	public CircularImageView(String name) {
		this(MenuMaster.getImageLocal(name));
	}

	@Override
	public void draw(Object gr) {
		Graphics2D g = (Graphics2D) ((Graphics2D) gr).create();
		g.clip(new Ellipse2D.Double(0, 0, getWidth(), getHeight()));
		super.draw(g);
		g.dispose();
	}
}
