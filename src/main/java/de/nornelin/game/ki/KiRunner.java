/*
 * Runs queued AI events on one background thread. pushEvent appends GameEvents to a synchronized
 * Vector, and the run loop drains them one at a time through rundo, sleeping sleepTimeIdle
 * milliseconds whenever the queue is empty. rundo sends each event to the AxioKi in the event's
 * seat on an octagonal or hexagonal informer, but only if that seat is an AI and needsToAnswer.
 * The loop stops once quit is set or runThread no longer points to the running thread.
 */
package de.nornelin.game.ki;

import de.nornelin.game.AxioHexaInformer;
import de.nornelin.game.AxioOctoInformer;
import de.nornelin.server.SpielInformer;

import java.util.Vector;

/**
 *  thread to run all kis one after another
 *
 */
public class KiRunner implements Runnable {
    public static final long sleepTime = 100;
    public static final long sleepTimeIdle = 250;
    Vector<GameEvent> events = new Vector<GameEvent>();
    SpielInformer game = null;
    private boolean quit = false;
    private Thread runThread = null;
    int slowDown = 0;
    public boolean done = true;

    /**
     * Creates a thread only when none is running, so repeated calls just replace the game; it
     * always returns true.
     */
    public boolean start(final SpielInformer inf) {
        game = inf;
        quit = false;
        if (runThread == null) {
            quit = false;
            runThread = new Thread(this);
            runThread.start();
        }
        return true;
    }

    /**
     * Clearing runThread also ends the old loop if start is called again right away, because that
     * loop checks that runThread is its own thread.
     */
    public void stop() {
        if (runThread != null) {
            quit = true;
            runThread = null;
            game = null;
            events.removeAllElements();
        }
    }

    public void pushEvent(final int playing, final int i) {
        final GameEvent e = new GameEvent(playing, i);
        events.addElement(e);
    }

    @Override
    public void run() {
        while (!quit && runThread == Thread.currentThread()) {

            if (events.size() > 0) {
                rundo();
                continue;
            }
            try {
                Thread.sleep(sleepTimeIdle);
            } catch (final Exception x) {
                x.printStackTrace();
            }
        }
    }

    /**
     * done is false while an event is being handled; exceptions are printed and swallowed so one
     * failing event does not stop the runner.
     */
    public void rundo() {
        done = false;
        try {
            if (events.size() > 0) {
                // Removes from the head, so events are handled in the order they were pushed.
                final GameEvent e = events.remove(0);
                if (game instanceof AxioOctoInformer) {
                    final AxioOctoInformer agame = (AxioOctoInformer) game;
                    if (agame.isKi[e.pos]) {
                        final AxioKi ki = agame.kiPlayer[e.pos];
                        if (ki.needsToAnswer())
                            ki.gameEventSingleThread(e.eventType, e.pos);
                    }
                }
                if (game instanceof AxioHexaInformer) {
                    final AxioHexaInformer agame = (AxioHexaInformer) game;
                    if (agame.isKi[e.pos]) {
                        final AxioKi ki = agame.kiPlayer[e.pos];
                        if (ki.needsToAnswer())
                            ki.gameEventSingleThread(e.eventType, e.pos);
                    }
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        done = true;
    }

    public void setGame(final SpielInformer game) {
        this.game = game;
    }

    public int getSlowDown() {
        return slowDown;
    }

    public void setSlowDown(final int slowDown) {
        this.slowDown = slowDown;
    }

    public int incSlowDown() {
        slowDown++;
        return slowDown;
    }

}
