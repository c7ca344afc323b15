package de.nornelin.server;

import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An online game on the portal. The portal runs the game and keeps, for each seat, the list of
 * Data the game sent to it. peek fetches the Data this client has not seen yet; sendAction hands
 * an action to the game and fetches the same way. The answer is binary: int next (the number of
 * Data the seat got so far), int n, then n times int length and a Java-serialized Data.
 */
public class AsyncGame {
    /** One thread for every game's requests, so actions reach the portal in the order sent. */
    private static final ExecutorService requests = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AsyncGame");
        t.setDaemon(true);
        return t;
    });

    public String gameId;
    String[] spieler;
    int iAmId;
    /** The number of Data fetched so far; 0 makes the portal send the full state first. */
    int next = 0;

    public AsyncGame(String gameId, String[] spieler, int iAmId, int unused, String unused1, String unused2, String unused3) {
        this.gameId = gameId;
        this.spieler = spieler;
        this.iAmId = iAmId;
    }

    public void peek(final Server s) {
        requests.execute(() -> exchange(s, "gamepeek", 0, null));
    }

    public void sendAction(final int cmd, final Data d) {
        final Server s = MenuMaster.server;
        requests.execute(() -> exchange(s, "gameaction", cmd, d));
    }

    void exchange(Server s, String what, int cmd, Data d) {
        MUser u = s.asyncUser;
        if (u == null || u.async == null) {
            Nativ.w("No online user for game " + gameId);
            return;
        }
        try {
            byte[] post = null;
            if (d != null) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                ObjectOutputStream oo = new ObjectOutputStream(bo);
                oo.writeObject(d);
                oo.close();
                post = bo.toByteArray();
            }
            byte[] ret = Async.request(u.async.url(what, "&" + Async.enc(gameId) + "&" + next + "&" + cmd), post);
            if (ret == null) {
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(ret));
            int newNext = in.readInt();
            Vector<Data> list = new Vector<>();
            for (int i = in.readInt(); i > 0; i--) {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                list.add((Data) new ObjectInputStream(new ByteArrayInputStream(b)).readObject());
            }
            next = newNext;
            Nativ.runOnUIThread(AsyncGame.class.getMethod("deliver", Server.class, Vector.class), this, s, list);
        } catch (Exception e) {
            Nativ.e("Game request failed for game " + gameId, e);
        }
    }

    /** Runs on the UI thread: hands the Data to this player's board while this game is open. */
    public void deliver(Server s, Vector<Data> list) {
        if (s.asyncGame != this) {
            return;
        }
        for (Data d : list) {
            s.dataToBoard(s.onlinePlayer.position, d.typ, d);
        }
    }
}
