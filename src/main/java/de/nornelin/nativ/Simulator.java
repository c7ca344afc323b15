/*
 * Opens the desktop window and drives the game from a 40 ms Swing timer. main stores the window
 * size and connect type in static settings, then start builds, on the Swing thread, a black canvas
 * inside a layered pane that also becomes Nativ's layer for text fields. The factory must be set
 * before MenuMaster is built and initialised. Mouse listeners only queue events, which tick hands
 * to the menu on the next beat after Nativ's queued jobs, so game code, field layout and painting
 * all run on the Swing thread.
 */
package de.nornelin.nativ;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.Factory;
import de.nornelin.menu.FactoryImpl;
import de.nornelin.menu.MenuMaster;

/**
 * Starts the game in a desktop window. System properties: axio.width/axio.height (window content,
 * default 1280x800), axio.connectType (FactoryImpl.ASYNC_CONNECT_TYPE, default 0), axio.dataDir
 * (the data folder). Every 40 ms on the Swing thread: queued jobs, mouse input (0 down, 2 move,
 * 1 up), rundo, runFast, animations, then a repaint.
 */
public class Simulator {
	/**
	 * Filled by the mouse listeners and drained by tick, so input reaches the menu at the tick,
	 * not at the event.
	 */
	static ConcurrentLinkedQueue<GeneralMotionEvent> input = new ConcurrentLinkedQueue<GeneralMotionEvent>();

	public static void main(String[] args) {
		int w = Integer.getInteger("axio.width", 1280), h = Integer.getInteger("axio.height", 800);
		// Set before the window and menu exist, so the factory and menu see the chosen size.
		Nativ.screenDimensionWidth = w;
		Nativ.screenDimensionHeight = h;
		FactoryImpl.ASYNC_CONNECT_TYPE = Integer.getInteger("axio.connectType", 0);
		SwingUtilities.invokeLater(() -> start(w, h));
	}

	static void start(int w, int h) {
		JFrame frame = new JFrame("Simulator");
		JLayeredPane layers = new JLayeredPane();
		layers.setPreferredSize(new java.awt.Dimension(w, h));
		JPanel canvas = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// Until init sets a base view, the canvas paints plain black.
				if (MenuMaster.baseJavaView != null)
					JavaView.paintTree(MenuMaster.baseJavaView, Nativ.prepare((Graphics2D) g));
			}
		};
		canvas.setBackground(Color.BLACK);
		canvas.setBounds(0, 0, w, h);
		canvas.setFocusable(true);
		layers.add(canvas, JLayeredPane.DEFAULT_LAYER);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Taking focus on a press makes an open Swing field lose it, which reports
				// changeEdit with 0.
				canvas.requestFocusInWindow();
				post(e, 0);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				post(e, 2);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				post(e, 1);
			}
		};
		canvas.addMouseListener(mouse);
		canvas.addMouseMotionListener(mouse);
		// Nativ adds text fields to this pane, above the canvas.
		Nativ.textLayer = layers;
		frame.setContentPane(layers);
		frame.setResizable(false);
		// Closing does nothing by itself, so windowClosing can pause the menu before the exit.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);

		Factory.setFactory(new FactoryImpl());
		MenuMaster mm = new MenuMaster();
		mm.init();
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				mm.pause();
				System.exit(0);
			}
		});
		// javax.swing.Timer fires on the Swing thread, about 25 times a second, so each tick runs
		// between Swing events, never alongside them.
		new Timer(40, e -> {
			tick(mm);
			// After tick, so fields follow the views as this tick left them.
			Nativ.placeTextFields(MenuMaster.baseJavaView);
			canvas.repaint();
		}).start();
	}

	static void post(MouseEvent e, int action) {
		GeneralMotionEvent ev = new GeneralMotionEvent();
		// Action codes: 0 press, 2 drag, 1 release.
		ev.event(0, e.getX(), e.getY(), e.getX(), e.getY(), action, e.getWhen());
		input.add(ev);
	}

	/** One tick without painting: queued jobs, input, rundo, runFast, animations. */
	public static void tick(MenuMaster mm) {
		// Queued jobs first, so network results from since the last tick reach the menu before
		// input.
		Nativ.runJobs();
		// Drains every queued event, including ones added while draining.
		for (GeneralMotionEvent e; (e = input.poll()) != null;)
			mm.motionEvent(e);
		mm.rundo();
		mm.runFast();
		NativAnimation.tickAll();
	}
}
