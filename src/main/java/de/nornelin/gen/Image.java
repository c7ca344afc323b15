package de.nornelin.gen;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import de.nornelin.nativ.Nativ;

/**
 * A bitmap. By name it comes from the Nativ off-screen store or from the classpath under
 * /pics/; a failed load keeps loadedSuccessfull false and reports 64x64.
 */
public class Image {
	public boolean loadedSuccessfull;
	/** The pixels Nativ draws (a BufferedImage), null when loading failed. */
	public Object pixels;
	String name;

	public Image(String name) {
		this(name, 1);
	}

	public Image(String name, double scale) {
		this.name = name;
		pixels = Nativ.loadPixels(name, scale);
		loadedSuccessfull = pixels != null;
	}

	/** Decodes PNG/JPEG bytes fetched from url; never throws. */
	public Image(String url, byte[] data) {
		name = url;
		try {
			pixels = ImageIO.read(new ByteArrayInputStream(data));
		} catch (Exception ex) {
			Nativ.w("Image " + url + ": " + ex);
		}
		loadedSuccessfull = pixels != null;
	}

	public int getImgWidth() {
		return pixels == null ? 64 : ((BufferedImage) pixels).getWidth();
	}

	public int getImgHeight() {
		return pixels == null ? 64 : ((BufferedImage) pixels).getHeight();
	}

	public String getName() {
		return name;
	}
}
