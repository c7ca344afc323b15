package de.nornelin.portal;

import de.nornelin.game.AxioHexaInformer;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in of the game portal (see Portal): one online game, run by the project's own
 * informer. Each player sits at a Seat that keeps every Data the informer sends to it; a client
 * fetches the ones it has not seen yet.
 */
class PortalGame {
    final String id;
    final String name;
    final String[] spieler;
    final long createDate;
    long lastMove;
    final AxioHexaInformer informer = new AxioHexaInformer();
    final Seat[] seats;
    /** The players who have fetched the end of the game; when all have, the game is dropped. */
    final Set<String> endSeen = new HashSet<>();

    PortalGame(String id, String name, List<String> players, int nr) {
        this.id = id;
        this.name = name;
        spieler = players.toArray(new String[0]);
        createDate = lastMove = System.currentTimeMillis();
        informer.construct(nr);
        seats = new Seat[spieler.length];
        for (int i = 0; i < spieler.length; i++) {
            seats[i] = new Seat(spieler[i]);
            informer.register(seats[i]);
            informer.join(seats[i]);
        }
        informer.spielStart();
    }

    int seat(String nick) {
        for (int i = 0; i < spieler.length; i++) {
            if (spieler[i].equals(nick)) {
                return i;
            }
        }
        return -1;
    }

    boolean ended() {
        return !informer.laufendesSpiel;
    }

    /** The player's action, handed to the informer as the board would hand it to a local game. */
    void action(String nick, int cmd, Data d) {
        try {
            informer.doAnswer(cmd, seats[seat(nick)], d);
        } catch (RuntimeException e) {
            System.err.println("Portal: game " + id + ": action " + cmd + " of " + nick + ": " + e);
        }
        lastMove = System.currentTimeMillis();
    }

    /**
     * The seat's Data from index from on, as AsyncGame reads them. From 0 (or a from the seat never
     * reached) the informer first sends the seat its full state, and the end if the game is over,
     * and only those are answered.
     */
    byte[] fetch(String nick, int from) throws IOException {
        Seat st = seats[seat(nick)];
        if (from <= 0 || from > st.log.size()) {
            from = st.log.size();
            informer.sendComplete(st);
            int end = st.typs.lastIndexOf(4406);
            if (end > -1) {
                st.typs.add(4406);
                st.log.add(st.log.get(end));
            }
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(st.log.size());
        out.writeInt(st.log.size() - from);
        for (int i = from; i < st.log.size(); i++) {
            out.writeInt(st.log.get(i).length);
            out.write(st.log.get(i));
            if (st.typs.get(i) == 4406) {
                endSeen.add(nick);
            }
        }
        return bo.toByteArray();
    }

    /** The game as the active-games list shows it. */
    JSONObject element() {
        int cells = 0;
        for (byte[] row : informer.getFeld()) {
            for (byte b : row) {
                cells += b > 0 ? 1 : 0;
            }
        }
        int cur = informer.currentPlayer();
        JSONObject jo = new JSONObject();
        jo.put("type", "RUNNING_GAME");
        jo.put("name", name);
        jo.put("spielId", id);
        jo.put("spieler", new JSONArray(spieler));
        jo.put("currentPlayer", cur);
        jo.put("lastMove", lastMove);
        jo.put("createDate", createDate);
        // tiles placed (the six start colours are not tiles), phase, whose turn
        jo.put("rest", new JSONArray(new String[] {"" + (cells - 6) / 2, "" + informer.getPhase(), cur < 0 ? "" : spieler[cur]}));
        return jo;
    }

    /** A player's seat: keeps each Data it gets, serialized at once (the informer reuses its arrays). */
    static class Seat extends ServerThread {
        final List<Integer> typs = new ArrayList<>();
        final List<byte[]> log = new ArrayList<>();

        Seat(String nick) {
            setPName(nick);
        }

        @Override
        public void sendDataObject(Data d) {
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                ObjectOutputStream oo = new ObjectOutputStream(bo);
                oo.writeObject(d);
                oo.close();
                typs.add(d.typ);
                log.add(bo.toByteArray());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
