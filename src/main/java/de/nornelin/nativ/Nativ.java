/*
 * Bridges the portable game code to desktop Java: drawing on Graphics2D, fonts and images, data
 * files, Swing fields laid over text views, and binary web sockets. Fonts, loaded images and
 * off-screen buffers sit in static maps filled on first use. Work from other threads, such as web
 * socket callbacks, waits in jobs and runs only when runJobs is called on the UI tick, so game
 * code sees it on that thread. Text fields need textLayer and a call to placeTextFields each tick,
 * and create and release share one stack of saved states, so they must be called in nested pairs.
 */
package de.nornelin.nativ;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;
import javax.swing.JLayeredPane;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;
import de.nornelin.gen.TextView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.Data;

/**
 * The platform bridge for the desktop Simulator (Java SE, Swing, Java2D). Drawing calls take
 * the Graphics2D handed down by the view tree as Object gr. Files live in the folder named by
 * the system property axio.dataDir (default ./axiodata); resources come from the classpath.
 */
public final class Nativ {
	/**
	 * Defaults for the window content; Simulator.main overwrites them from axio.width and
	 * axio.height before the game starts.
	 */
	public static int screenDimensionWidth = 1280, screenDimensionHeight = 800;
	/** The Simulator window's layer for text fields; null when there is no window. */
	static JLayeredPane textLayer;
	/**
	 * Runnables added from any thread; only runJobs takes them out.
	 */
	static ConcurrentLinkedQueue<Runnable> jobs = new ConcurrentLinkedQueue<Runnable>();
	/**
	 * Every peer made by createTextField, until placeTextFields finds its view destroyed.
	 */
	static Vector<TextPeer> textPeers = new Vector<TextPeer>();
	/**
	 * Keys are either a bare font name, holding the size-1 base font, or "name/size", holding the
	 * derived font.
	 */
	static Hashtable<String, Font> fonts = new Hashtable<String, Font>();
	/**
	 * Buffers registered by storeOffScreen; loadPixels looks here before the classpath.
	 */
	static Hashtable<String, BufferedImage> offScreens = new Hashtable<String, BufferedImage>();
	static Hashtable<String, BufferedImage> loadedImages = new Hashtable<String, BufferedImage>();
	/**
	 * Set by createOffScreen and read by storeOffScreen, so another createOffScreen between the
	 * two would register the wrong buffer.
	 */
	static BufferedImage currentOffScreen;
	/**
	 * Stack of {transform, clip} pairs pushed by create and popped by release.
	 */
	static ArrayDeque<Object[]> saved = new ArrayDeque<Object[]>();
	/**
	 * A 1x1 graphics with the same hints as drawing, used by getStringWidth to measure text
	 * outside any draw.
	 */
	static Graphics2D measure = prepare(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics());
	/**
	 * Made on the first connectWebsocket and shared by all sockets after that.
	 */
	static HttpClient http;

	private Nativ() {
	}

	// ---- drawing

	/** Antialiasing and smooth image scaling for g. */
	static Graphics2D prepare(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Bilinear interpolation smooths images drawn at another size; scaled relies on it for its
		// copies.
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		return g;
	}

	/**
	 * The top byte of rgb is masked off, so this colour is always opaque.
	 */
	public static void setColor(Object gr, int rgb) {
		((Graphics2D) gr).setColor(new Color(rgb & 0xffffff));
	}

	/** alpha 0-255. */
	public static void setColor(Object gr, int rgb, int alpha) {
		((Graphics2D) gr).setColor(new Color(rgb & 0xffffff | (alpha & 0xff) << 24, true));
	}

	/** Sets the line width; style is not used. */
	public static void setLineStyle(Object gr, int style, double width) {
		((Graphics2D) gr).setStroke(new BasicStroke((float) width));
	}

	public static void fillRect(Object gr, int x, int y, int w, int h) {
		((Graphics2D) gr).fillRect(x, y, w, h);
	}

	/** r is the corner radius. */
	public static void fillRoundRect(Object gr, int x, int y, int w, int h, int r) {
		((Graphics2D) gr).fillRoundRect(x, y, w, h, 2 * r, 2 * r);
	}

	/**
	 * Java2D takes arc diameters, hence 2*r: r=10 gives 20x20 corner arcs, the same corners
	 * fillRoundRect makes.
	 */
	public static void drawRoundRect(Object gr, int x, int y, int w, int h, int r) {
		((Graphics2D) gr).drawRoundRect(x, y, w, h, 2 * r, 2 * r);
	}

	/** At the image's size; nothing if it did not load. */
	public static void drawImage(Object gr, Image img, int x, int y) {
		// An image whose load failed is skipped without a message, leaving a gap where it would
		// be.
		if (img.loadedSuccessfull && img.pixels != null)
			((Graphics2D) gr).drawImage((BufferedImage) img.pixels, x, y, null);
	}

	public static void drawImage(Object gr, Image img, int x, int y, int w, int h) {
		if (img.loadedSuccessfull && img.pixels != null)
			((Graphics2D) gr).drawImage((BufferedImage) img.pixels, x, y, w, h, null);
	}

	/** An image registered by loadImage. */
	public static void drawImage(Object gr, String name, int x, int y, int w, int h) {
		// A name never loaded by loadImage, or removed by unloadImage, draws nothing.
		BufferedImage b = loadedImages.get(name);
		if (b != null)
			((Graphics2D) gr).drawImage(b, x, y, w, h, null);
	}

	public static void drawString(Object gr, String font, int size, String text, int x, int y, int w, int h) {
		// Align 1 centres each line in the box.
		drawString(gr, font, size, text, x, y, w, h, 1);
	}

	/**
	 * (x,y) is the top of the first line; lines wrap at w (with a tenth to spare) and are placed in
	 * [x,x+w] by align: 0 left, 1 centre, 2 right. h does not clip.
	 */
	public static void drawString(Object gr, String font, int size, String text, int x, int y, int w, int h, int align) {
		Graphics2D g = (Graphics2D) gr;
		// font() caches per name and size, so repeated draws reuse one Font.
		Font f = font(font, size);
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics(f);
		// Lines may be a tenth wider than w: for w=300 up to 330, so a long line can pass x+w, and
		// centred it starts left of x (lw=320 gives x-10).
		for (String line : TextView.wrap(font, size, text, w + w / 10)) {
			int lw = fm.stringWidth(line);
			// Graphics draws at the baseline, so the ascent is added to turn the top y into a
			// baseline.
			g.drawString(line, align == 0 ? x : align == 2 ? x + w - lw : x + (w - lw) / 2, y + fm.getAscent());
			// Line pitch is six fifths of the size in integer maths: size 20 steps 24 px, size 13
			// steps 15.
			y += size * 6 / 5;
		}
	}

	public static int getStringWidth(String font, int size, String text) {
		// Measured on the shared 1x1 graphics, so widths can be asked for before anything is
		// drawn.
		return measure.getFontMetrics(font(font, size)).stringWidth(text);
	}

	/** Classpath /fonts/<name>.ttf, else SansSerif (bold for *Black and *Bold names). */
	static Font font(String name, int size) {
		String key = name + "/" + size;
		Font f = fonts.get(key);
		if (f == null) {
			Font base = fonts.get(name);
			if (base == null) {
				// Any failure to read or parse the bundled font lands in the catch, including a
				// missing resource.
				try (InputStream in = Nativ.class.getResourceAsStream("/fonts/" + name + ".ttf")) {
					base = Font.createFont(Font.TRUETYPE_FONT, in);
				} catch (Exception ex) {
					d("Font " + name + " not bundled: " + ex);
					// Bold when the name contains Black or Bold anywhere, e.g. "TitleBold"; size 1
					// because deriveFont sets the real size next.
					base = new Font(Font.SANS_SERIF, name.matches(".*(Black|Bold).*") ? Font.BOLD : Font.PLAIN, 1);
				}
				// The fallback is cached under the name as well, so a missing font is searched for
				// and logged once per name.
				fonts.put(name, base);
			}
			// A float argument to deriveFont sets the point size, e.g. "Title" at 24 is stored
			// under "Title/24".
			f = base.deriveFont((float) size);
			fonts.put(key, f);
		}
		return f;
	}

	/** Saves the state of gr, translates it to (x,y) and clips to (0,0,w,h). */
	public static void create(Object gr, int x, int y, int w, int h) {
		Graphics2D g = (Graphics2D) gr;
		// Saved before anything changes, so release puts back exactly this state whatever the
		// caller drew in between.
		saved.push(new Object[] { g.getTransform(), g.getClip() });
		g.translate(x, y);
		// clipRect intersects with the current clip, so a child is never drawn outside its
		// parent's clip.
		g.clipRect(0, 0, w, h);
	}

	/** Restores what create saved. */
	public static void release(Object gr, int x, int y) {
		// Pops the latest create; x and y are not used. A release with no matching create finds
		// the stack empty and ArrayDeque.pop throws NoSuchElementException.
		Object[] s = saved.pop();
		((Graphics2D) gr).setTransform((AffineTransform) s[0]);
		((Graphics2D) gr).setClip((Shape) s[1]);
	}

	/** A new transparent buffer becomes the current one; returns its graphics. */
	public static Object createOffScreen(int w, int h) {
		// BufferedImage rejects zero or negative sizes, so each side is at least 1 pixel.
		currentOffScreen = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
		return prepare(currentOffScreen.createGraphics());
	}

	/** Registers the current buffer as the image name. */
	public static void storeOffScreen(String name) {
		// Registers whatever createOffScreen made last; reusing a name replaces the earlier
		// buffer.
		offScreens.put(name, currentOffScreen);
	}

	/** Loads the classpath resource /path, scaled, for drawImage(gr,path,...). */
	public static void loadImage(String path, double scale) {
		// Stored under path without the leading slash, the same string drawImage(gr,name,...) is
		// later called with.
		BufferedImage b = read("/" + path, scale);
		// A failed load keeps any image already stored under that path.
		if (b != null)
			loadedImages.put(path, b);
	}

	public static void unloadImage(String path) {
		loadedImages.remove(path);
	}

	/** The pixels of image name: a stored off-screen buffer, else classpath /pics/name; or null. */
	public static Object loadPixels(String name, double scale) {
		// A stored buffer shadows a /pics resource of the same name; at scale 1 the stored buffer
		// itself is returned, otherwise a scaled copy.
		BufferedImage b = offScreens.get(name);
		return b != null ? scaled(b, scale) : read("/pics/" + name, scale);
	}

	static BufferedImage read(String resource, double scale) {
		// A missing resource gives a null stream, which falls through to the "missing" log below.
		try (InputStream in = Nativ.class.getResourceAsStream(resource)) {
			// ImageIO.read returns null for a format it cannot read, and scaled passes null
			// through, so that case returns null without any log.
			if (in != null)
				return scaled(ImageIO.read(in), scale);
		} catch (Exception ex) {
			w("Image " + resource + ": " + ex);
		}
		// Also reached after the catch, so a failed read logs both a warning and this line.
		d("Image missing: " + resource);
		return null;
	}

	static BufferedImage scaled(BufferedImage b, double scale) {
		// At scale 1 the input itself comes back, not a copy.
		if (b == null || scale == 1)
			return b;
		// Rounded and at least 1 pixel: 200x100 at 0.5 gives 100x50, while 1x1 at 0.3 stays 1x1.
		BufferedImage s = new BufferedImage(Math.max(1, (int) Math.round(b.getWidth() * scale)),
				Math.max(1, (int) Math.round(b.getHeight() * scale)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = prepare(s.createGraphics());
		g.drawImage(b, 0, 0, s.getWidth(), s.getHeight(), null);
		// Disposes only the temporary graphics; the new image keeps its pixels.
		g.dispose();
		return s;
	}

	// ---- screen and system

	public static int getScreenWidth() {
		return screenDimensionWidth;
	}

	public static int getScreenHeight() {
		return screenDimensionHeight;
	}

	public static void setScreenStayAwake(boolean on) {
	}

	/** Dots per inch. */
	public static double getDensity() {
		// Without a display, asking the toolkit for the resolution throws HeadlessException, so
		// headless runs get 96.
		return GraphicsEnvironment.isHeadless() ? 96 : Toolkit.getDefaultToolkit().getScreenResolution();
	}

	public static String getSystem() {
		return "Simulator";
	}

	// ---- files

	static File file(String key) {
		File f = new File(key);
		// Absolute keys bypass the data folder.
		if (f.isAbsolute())
			return f;
		// Relative keys resolve under axio.dataDir, read on every call; the folder is created when
		// missing, but subfolders named in a key are not.
		File dir = new File(System.getProperty("axio.dataDir", "axiodata"));
		dir.mkdirs();
		return new File(dir, key);
	}

	/** The lines of the file, an empty Vector if it is missing. */
	public static Vector<String> readFile(String key) {
		Vector<String> v = new Vector<String>();
		File f = file(key);
		try {
			// A missing file is not an error; the Vector simply stays empty.
			if (f.exists())
				v.addAll(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
		} catch (Exception ex) {
			// readAllLines either returns every line or throws, so on error the Vector is still
			// empty and only the log tells it apart from a missing file.
			e("readFile " + key, ex);
		}
		return v;
	}

	public static boolean writeText(String key, Vector<String> lines) {
		try {
			// Replaces the whole file, writing each element with a line separator after it.
			Files.write(file(key).toPath(), lines, StandardCharsets.UTF_8);
			return true;
		} catch (Exception ex) {
			e("writeText " + key, ex);
			return false;
		}
	}

	/** null if the file is missing. */
	public static byte[] readBytes(String key) {
		File f = file(key);
		try {
			// Missing gives null but an empty file gives an empty array, so callers can tell the
			// two apart.
			return f.exists() ? Files.readAllBytes(f.toPath()) : null;
		} catch (Exception ex) {
			e("readBytes " + key, ex);
			return null;
		}
	}

	public static boolean writeBytes(String key, byte[] data) {
		try {
			Files.write(file(key).toPath(), data);
			return true;
		} catch (Exception ex) {
			e("writeBytes " + key, ex);
			return false;
		}
	}

	public static boolean fileExists(String key) {
		return file(key).exists();
	}

	public static boolean deleteFile(String key) {
		// False also when the file did not exist.
		return file(key).delete();
	}

	/** Classpath /name, else /name.txt, else /name.json, as UTF-8 lines; missing: empty. */
	public static Vector<String> readResourceFile(String name) {
		Vector<String> v = new Vector<String>();
		// Tried in this order and the first found wins, so /levels.txt is read for "levels" only
		// when /levels is absent.
		for (String res : new String[] { "/" + name, "/" + name + ".txt", "/" + name + ".json" }) {
			try (InputStream in = Nativ.class.getResourceAsStream(res)) {
				if (in != null) {
					// Handles both \n and \r\n endings; split drops trailing empty lines, and an
					// empty resource still yields one empty line.
					for (String l : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n"))
						v.add(l);
					break;
				}
			} catch (Exception ex) {
				// A failed read is logged and the next candidate name is tried.
				e("readResourceFile " + res, ex);
			}
		}
		return v;
	}

	// ---- native text fields

	/** The peer of a JavaView("TextField",...): a Swing field over the view in the window. */
	static class TextPeer {
		JavaView view;
		/**
		 * text holds the value while no Swing field exists, and keeps the typed text after the
		 * field is removed.
		 */
		String text = "", placeholder = "";
		/**
		 * quiet is true while setTextViewProp writes into the field, so that write fires no
		 * changeEdit.
		 */
		boolean password, quiet;
		TextInputListener listener;
		JPasswordField field;
	}

	public static Object createTextField(JavaView view) {
		TextPeer p = new TextPeer();
		p.view = view;
		// The peer is only a record until placeTextFields first shows its view and creates the
		// Swing field.
		textPeers.add(p);
		return p;
	}

	/** inputType 0 plain, 1 password. */
	public static void setTextViewProp(Object peer, String placeholder, String text, int inputType) {
		TextPeer p = (TextPeer) peer;
		// Null becomes "", so the placeholder check in paintComponent and getText never meet null.
		p.placeholder = placeholder == null ? "" : placeholder;
		p.text = text == null ? "" : text;
		// Every inputType other than 1 is plain.
		p.password = inputType == 1;
		if (p.field != null) {
			p.quiet = true;
			// setText fires a removal and an insertion on the document; quiet keeps both from
			// reaching the listener.
			p.field.setText(p.text);
			p.quiet = false;
			// Echo char 0 shows the typed characters as they are.
			p.field.setEchoChar(p.password ? '*' : 0);
			p.field.repaint();
		}
	}

	public static void setTextViewListener(Object peer, TextInputListener l) {
		((TextPeer) peer).listener = l;
	}

	/** Never null. */
	public static String getText(Object peer) {
		TextPeer p = (TextPeer) peer;
		// Before the field exists this is the last text set; JPasswordField hands its text out as
		// a char array even in plain mode.
		return p.field != null ? new String(p.field.getPassword()) : p.text;
	}

	/**
	 * Lays the Swing fields over their views' screen frames, shows those whose view is shown under
	 * root and hides the rest; fields of destroyed views are removed.
	 */
	static void placeTextFields(JavaView root) {
		// Iterates a copy because destroyed peers are removed from textPeers inside the loop.
		for (TextPeer p : textPeers.toArray(new TextPeer[0])) {
			if (p.view.isDestroyed()) {
				textPeers.remove(p);
				if (p.field != null) {
					// Keeps the typed text in the peer before the field is dropped.
					p.text = getText(p);
					p.field.setVisible(false);
					textLayer.remove(p.field);
				}
				continue;
			}
			JavaView v = p.view;
			// Climbs while each view is shown, meaning visible with alpha above 0.01, stopping at
			// the first hidden view or at the top.
			while (v.parentView != null && v.isVisible() && v.getAlpha() > 0.01f)
				v = v.parentView;
			// Shown only if the climb reached root itself and root is shown; a view under another
			// top view or under any hidden ancestor is hidden.
			boolean shown = v == root && v.isVisible() && v.getAlpha() > 0.01f;
			// Fields are made lazily at first show, and only when a window layer exists.
			if (shown && p.field == null && textLayer != null)
				createSwingField(p);
			if (p.field != null) {
				if (shown) {
					Rectangle r = p.view.getScreenFrame();
					p.field.setBounds(r.x, r.y, r.width, r.height);
					// The font follows the frame: a 40 px high field gets size 24, and no field
					// goes under 10.
					p.field.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(10, r.height * 3 / 5)));
				}
				// A hidden field stays in the layer and keeps its text for the next show.
				p.field.setVisible(shown);
			}
		}
	}

	static void createSwingField(TextPeer p) {
		JPasswordField f = new JPasswordField(p.text) {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// The grey placeholder shows only while the document is empty, roughly centred
				// vertically.
				if (getDocument().getLength() == 0 && !p.placeholder.isEmpty()) {
					g.setColor(Color.GRAY);
					g.drawString(p.placeholder, getInsets().left + 2, (getHeight() + g.getFontMetrics().getAscent()) / 2 - 2);
				}
			}
		};
		f.setEchoChar(p.password ? '*' : 0);
		((AbstractDocument) f.getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void replace(FilterBypass fb, int off, int len, String s, AttributeSet a) throws BadLocationException {
				// The maximum is asked of the listener on each edit; without a listener there is
				// no limit.
				int max = p.listener == null ? Integer.MAX_VALUE : p.listener.getMaxLength(p.view);
				// room is what may be added once the replaced span is gone: max 8, length 6,
				// replacing 2 gives room 4, so a 5-character paste keeps its first 4.
				int room = max - (fb.getDocument().getLength() - len);
				if (s != null && s.length() > room)
					s = s.substring(0, Math.max(0, room));
				super.replace(fb, off, len, s, a);
			}

			@Override
			public void insertString(FilterBypass fb, int off, String s, AttributeSet a) throws BadLocationException {
				// Routed through replace so typed and inserted text share the same length cap.
				replace(fb, off, 0, s, a);
			}
		});
		f.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent ev) {
				changed();
			}

			public void removeUpdate(DocumentEvent ev) {
				changed();
			}

			public void changedUpdate(DocumentEvent ev) {
			}

			void changed() {
				// Each user insertion or removal reports 1; focus loss below reports 0.
				if (!p.quiet && p.listener != null)
					p.listener.changeEdit(p.view, 1);
			}
		});
		// Fired when Enter is pressed in the field.
		f.addActionListener(ev -> {
			if (p.listener != null)
				p.listener.shouldReturn(p.view);
		});
		f.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent ev) {
				if (p.listener != null)
					p.listener.changeEdit(p.view, 0);
			}
		});
		p.field = f;
		// PALETTE_LAYER lies above the DEFAULT_LAYER canvas, so the field covers the view drawn
		// beneath it.
		textLayer.add(f, JLayeredPane.PALETTE_LAYER);
	}

	// ---- web

	/** A web socket handle; messages are single binary frames of a serialized Data. */
	static class Ws {
		String url;
		/**
		 * volatile because it is set on the UI thread and read on HttpClient threads.
		 */
		volatile boolean closed;
		/**
		 * Starts as the connect future and is replaced by each send's future, so it always ends
		 * with the latest operation.
		 */
		CompletableFuture<WebSocket> socket;
		/**
		 * Collects the frames of one message until the last one arrives.
		 */
		ByteArrayOutputStream incoming = new ByteArrayOutputStream();
	}

	public static Object createWebsocket(String url) {
		Ws ws = new Ws();
		ws.url = url;
		return ws;
	}

	/** Connects in the background; MenuMaster.bswWeb hears of it on the UI thread. */
	public static void connectWebsocket(Object handle) {
		Ws ws = (Ws) handle;
		// Each handle connects at most once; after a close a new handle is needed.
		if (ws.socket != null || ws.closed)
			return;
		if (http == null)
			http = HttpClient.newHttpClient();
		ws.socket = http.newWebSocketBuilder().buildAsync(URI.create(ws.url), new WebSocket.Listener() {
			@Override
			public void onOpen(WebSocket s) {
				// The JDK socket delivers nothing until request is called; one message is asked
				// for here and one more after each received frame.
				s.request(1);
				post(ws, () -> MenuMaster.bswWeb.websocketOpened());
			}

			@Override
			public CompletionStage<?> onBinary(WebSocket s, ByteBuffer data, boolean last) {
				byte[] b = new byte[data.remaining()];
				data.get(b);
				// A message split over several frames is appended here until last is true.
				ws.incoming.write(b, 0, b.length);
				if (last) {
					try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(ws.incoming.toByteArray()))) {
						// The whole message must deserialize to a Data; anything else is logged
						// and dropped.
						Data d = (Data) in.readObject();
						post(ws, () -> MenuMaster.bswWeb.receiveData(d));
					} catch (Exception ex) {
						e("Websocket message", ex);
					}
					// Reset after success or failure, so the next message starts empty.
					ws.incoming.reset();
				}
				s.request(1);
				return null;
			}

			@Override
			public CompletionStage<?> onClose(WebSocket s, int code, String reason) {
				// Close and error both go through closed, which tells bswWeb at most once.
				closed(ws);
				return null;
			}

			@Override
			public void onError(WebSocket s, Throwable err) {
				w("Websocket " + ws.url + ": " + err);
				closed(ws);
			}
		});
		// If disconnectWebsocket ran while the connection was being made, the socket is closed as
		// soon as it exists.
		ws.socket.whenComplete((s, err) -> {
			if (err != null) {
				w("Websocket " + ws.url + ": " + err);
				closed(ws);
			} else if (ws.closed) {
				s.sendClose(WebSocket.NORMAL_CLOSURE, "");
			}
		});
	}

	static void post(Ws ws, Runnable r) {
		// Runs on the tick and only if the socket is not closed by then, so nothing reaches bswWeb
		// after a disconnect.
		jobs.add(() -> {
			if (!ws.closed)
				r.run();
		});
	}

	static void closed(Ws ws) {
		post(ws, () -> {
			// The wrapping post checks closed first, so a second closed call, or one after
			// disconnectWebsocket, skips websocketClosed.
			ws.closed = true;
			MenuMaster.bswWeb.websocketClosed();
		});
	}

	/** Closes without telling bswWeb. */
	public static void disconnectWebsocket(Object handle) {
		Ws ws = (Ws) handle;
		ws.closed = true;
		// A close frame is sent here only when ws.socket has completed normally; a connect still
		// in progress is closed by the whenComplete in connectWebsocket.
		if (ws.socket != null && ws.socket.isDone() && !ws.socket.isCompletedExceptionally())
			ws.socket.join().sendClose(WebSocket.NORMAL_CLOSURE, "");
	}

	public static void sendWebsocket(Object handle, Data d) {
		Ws ws = (Ws) handle;
		if (ws.socket == null || ws.closed) {
			w("Websocket not open, message dropped: " + d.typ);
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// One serialized object per message, the form onBinary reads back.
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(d);
			}
			ByteBuffer buf = ByteBuffer.wrap(bytes.toByteArray());
			// The JDK socket allows one send in progress at a time, so thenCompose queues each
			// send after the previous one; sendBinary's future yields the socket for the next
			// link.
			ws.socket = ws.socket.thenCompose(s -> s.sendBinary(buf, true));
		} catch (Exception ex) {
			e("sendWebsocket", ex);
		}
	}

	public static void openBrowser(String url) {
		try {
			// Without a desktop browser the URL is only logged.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception ex) {
			w("openBrowser " + url + ": " + ex);
		}
		i("Open in a browser: " + url);
	}

	/** Lowercase hex SHA-1 of the UTF-8 bytes. */
	public static String sha1(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			// %02x pads each byte to two digits, so the 20 digest bytes always give 40 characters.
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception ex) {
			// Every Java platform must provide SHA-1, so this only wraps the checked exception.
			throw new IllegalStateException(ex);
		}
	}

	// ---- threading and utilities

	/** Queues m.invoke(target,args) for the UI thread. */
	public static void runOnUIThread(Method m, Object target, Object... args) {
		jobs.add(() -> {
			try {
				// Failures inside m are logged, not rethrown; unlike post there is no closed
				// check.
				m.invoke(target, args);
			} catch (Exception ex) {
				e("runOnUIThread " + m.getName(), ex);
			}
		});
	}

	/** Runs the jobs queued so far (called once per tick on the UI thread). */
	static void runJobs() {
		// Runs only the jobs queued when it starts, so jobs added by a running job wait for the
		// next tick.
		for (int n = jobs.size(); n > 0; n--)
			jobs.poll().run();
	}

	public static int toInt(String s) {
		// Surrounding spaces are allowed; anything else unparsable throws NumberFormatException.
		return Integer.parseInt(s.trim());
	}

	public static double toDouble(String s) {
		return Double.parseDouble(s.trim());
	}

	public static Serializable castSerializable(Object o) {
		// Throws ClassCastException when o is not Serializable.
		return (Serializable) o;
	}

	/** Inline code for the iOS translation; nothing here. */
	public static void j2oc(String code) {
	}

	/** No store here: nothing is bought. */
	public static void buyInAppBillingProduct(String id) {
		i("In-app purchase not available in the Simulator: " + id);
	}

	/** No store here: nothing is restored. */
	public static void restoreInAppBillingState() {
		i("In-app purchases: nothing to restore in the Simulator");
	}

	// ---- logging to stderr

	public static void d(String s) {
		log("D", s, null);
	}

	public static void d(String s, Throwable t) {
		log("D", s, t);
	}

	public static void i(String s) {
		log("I", s, null);
	}

	public static void i(String s, Throwable t) {
		log("I", s, t);
	}

	public static void w(String s) {
		log("W", s, null);
	}

	public static void e(String s) {
		log("E", s, null);
	}

	public static void e(String s, Throwable t) {
		log("E", s, t);
	}

	static void log(String level, String s, Throwable t) {
		// One stderr line per call, such as "W/Nativ: text", followed by the stack trace when one
		// is given.
		System.err.println(level + "/Nativ: " + s);
		if (t != null)
			t.printStackTrace();
	}
}
