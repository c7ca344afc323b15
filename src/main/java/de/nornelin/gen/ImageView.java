package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

/** Shows an image stretched over its frame; the frame starts at the image's size. */
public class ImageView extends JavaView {
	public Image img;
	/** The image size. */
	public Dimension size = new Dimension();

	public ImageView(String name) {
		this(MenuMaster.getImageLocal(name));
	}

	public ImageView(String name, double scale) {
		this(MenuMaster.getImageLocal(name, scale));
	}

	public ImageView(Image img) {
		super(new Rectangle(0, 0, img.getImgWidth(), img.getImgHeight()));
		this.img = img;
		size.setSize(img.getImgWidth(), img.getImgHeight());
	}

	/** Takes the new image and its size, keeping the centre. */
	public void setImage(Image img) {
		this.img = img;
		size.setSize(img.getImgWidth(), img.getImgHeight());
		width = size.width;
		height = size.height;
	}

	@Override
	public void draw(Object gr) {
		Nativ.drawImage(gr, img, 0, 0, getWidth(), getHeight());
	}
}
