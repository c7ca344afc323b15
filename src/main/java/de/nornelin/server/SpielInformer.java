package de.nornelin.server;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

/**
 * The rules engine of one game (the informer). It seats players, keeps the registered receivers
 * and sends them the game's messages. Subclasses implement the game; this base keeps seats,
 * options and the running flag. The whole object is saved with a local game, so every field
 * must be Serializable.
 */
public class SpielInformer implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Seats, getMinMaxPlayer()&0xff of them, allocated by construct.
	 */
	public ServerThread[] spieler;
	public String[] spielerName;
	/**
	 * Number of occupied seats; join keeps it current until the game starts.
	 */
	public int anzMitSpieler;
	public int currentPlayer = -1;
	public boolean laufendesSpiel;
	public Random randGen = new Random();
	/**
	 * The registered receivers of this game's messages.
	 */
	public Vector<ServerThread> player = new Vector<ServerThread>();
	Vector<SpielOption> options = new Vector<SpielOption>();

	/**
	 * Prepares an empty table; nr is the table number.
	 */
	public void construct(int nr) {
		int max = getMinMaxPlayer() & 0xff;
		spieler = new ServerThread[max];
		spielerName = new String[max];
		anzMitSpieler = 0;
		currentPlayer = -1;
		laufendesSpiel = false;
	}

	public int getSpielID() {
		return 0;
	}

	/**
	 * (minimum players << 16) | maximum players.
	 */
	public int getMinMaxPlayer() {
		return (1 << 16) | 4;
	}

	public int getEloModifier() {
		return 0;
	}

	public String getSpielClient() {
		return "";
	}

	public void addOption(SpielOption o) {
		options.add(o);
	}

	public SpielOption getOption(String name) {
		for (SpielOption o : options) {
			if (o.name.equals(name)) {
				return o;
			}
		}
		return null;
	}

	public boolean isOptionEnabled(String name) {
		SpielOption o = getOption(name);
		return o != null && o.enabled;
	}

	public void register(ServerThread st) {
		if (!player.contains(st)) {
			player.add(st);
		}
	}

	/**
	 * Removes st from the receivers and empties its seat; a running game keeps its names and player
	 * count.
	 */
	public void deregister(ServerThread st) {
		player.remove(st);
		for (int k = 0; k < spieler.length; k++) {
			if (spieler[k] == st) {
				spieler[k] = null;
			}
		}
	}

	/**
	 * Seats st at st.playing if that is a seat, otherwise at the first free seat, so players
	 * joined one after another sit at 0, 1, 2, ... Returns false if no seat is free.
	 */
	public boolean join(ServerThread st) {
		int k = st.playing;
		if (k < 0 || k >= spieler.length) {
			k = 0;
			while (k < spieler.length && spieler[k] != null) {
				k++;
			}
			if (k == spieler.length) {
				return false;
			}
		}
		spieler[k] = st;
		spielerName[k] = st.getPName();
		st.playing = k;
		st.kiebitz = false;
		if (!laufendesSpiel) {
			anzMitSpieler = 0;
			for (ServerThread s : spieler) {
				if (s != null) {
					anzMitSpieler++;
				}
			}
		}
		return true;
	}

	/**
	 * A copy of the receivers, so a caller may deregister while it walks through it.
	 */
	public GameReceiver[] getReceiverArray() {
		return player.toArray(new GameReceiver[0]);
	}

	/**
	 * Marks the game as running. Subclasses deal and send the start state themselves.
	 */
	public void spielStart() {
		laufendesSpiel = true;
	}

	public void spielEnde() {
		laufendesSpiel = false;
	}

	/**
	 * Stops the game and empties the seats; subclasses reset their own state first.
	 */
	public void reset() {
		laufendesSpiel = false;
		Arrays.fill(spieler, null);
		Arrays.fill(spielerName, null);
	}

	/**
	 * An action from a seat's board.
	 */
	public void doAnswer(int cmd, ServerThread st, Data d) {
	}

	/**
	 * Sends the whole game state to every receiver.
	 */
	public void sendComplete() {
	}

	public void sendComplete(GameReceiver r) {
	}

	/**
	 * A sound of the game's set: the board plays nr for values above 1000.
	 */
	public void sendSound(String soundSet, int nr) {
		sendSound(1000 + nr);
	}

	public void sendSound(int nr) {
		for (GameReceiver r : getReceiverArray()) {
			Data d = r.makeData(19, getSpielClient());
			d.v.addElement(Integer.valueOf(nr));
			r.sendDataObject(d);
		}
	}

	/**
	 * An info line about the game; it is logged.
	 */
	public void sendString(String s) {
		System.out.println(s);
	}

	/**
	 * Stores a result on the central game server; a local game has none.
	 */
	public void insertGame(int spielId, int[] punkte, int[] platz) {
	}
}
