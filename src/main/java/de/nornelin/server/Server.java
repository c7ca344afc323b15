package de.nornelin.server;

import de.nornelin.game.BaseBoard;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MUser;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The local game server: it holds the game (localGame) and its board (localBoard), seats the
 * players, passes board actions to the game and the game's data to the board. In modus 5 the
 * game runs online (asyncGame) and this server only relays.
 */
public class Server {
	/**
	 * 7670 would be the central game server; a local one has any other number.
	 */
	public static int port;

	public SpielInformer localGame;
	public BaseBoard localBoard;
	/**
	 * The seats' players, indexed by seat.
	 */
	public Vector<ServerThread> player = new Vector<ServerThread>();
	/**
	 * 0 local, 1 one device passed around, 5 online (asynchronous).
	 */
	public int modus;

	public AsyncGame asyncGame;
	public MUser asyncUser;
	public String asyncNotificationId;
	/**
	 * When (ms) to ask the online game for news next; 0 asks at once.
	 */
	public long nextAsyncPeek;
	/**
	 * The local user's seat in the online game.
	 */
	public ServerThread onlinePlayer;

	/**
	 * Creates the game and then its board. MenuMaster.server must already be this server (the
	 * board reads the game's seat count from there) and AXIOBoard.imgs must be loaded.
	 */
	public void init() {
		localGame = Factory.createInformer(modus);
		localGame.construct(port);
		localBoard = Factory.createBoard(modus);
	}

	/**
	 * Called right before each new game: the previous game is reset and its seats are cleared.
	 */
	public void setModus(int m) {
		modus = m;
		localGame.reset();
		player.clear();
	}

	/**
	 * Creates the player of the given Factory type and seats it at seat.
	 */
	public boolean addPlayer(MUser user, int typ, int seat) {
		ServerThread st = Factory.createPlayer(typ, user);
		if (st == null) {
			return false;
		}
		st.playing = seat;
		while (player.size() <= seat) {
			player.add(null);
		}
		player.set(seat, st);
		localGame.register(st);
		localGame.join(st);
		return true;
	}

	/**
	 * Starts the seated game. The options named in the game's option string are switched on, all
	 * others off ("!team" names none).
	 */
	public void start(MSpiel spiel) {
		List<String> on = Arrays.asList(String.valueOf(spiel.getOptionsString()).split("[ ,;]+"));
		for (SpielOption o : localGame.options) {
			o.enabled = on.contains(o.name);
		}
		localBoard.construct(spiel);
		localGame.spielStart();
	}

	/**
	 * Hook for subclasses that set up their helpers after a start.
	 */
	public void initRestart(MSpiel spiel) {
	}

	/**
	 * Once a tick: the board applies received data; an online game is asked for news every 30 s.
	 */
	public void rundo() {
		localBoard.rundo();
		if (modus == 5 && asyncGame != null && System.currentTimeMillis() >= nextAsyncPeek) {
			nextAsyncPeek = System.currentTimeMillis() + 30000;
			asyncGame.peek(this);
		}
	}

	public void runFast() {
		localBoard.runFast();
	}

	/**
	 * The player seated at pos, or null.
	 */
	public ServerThread getPlayerAtPos(int pos) {
		for (ServerThread st : player) {
			if (st != null && st.playing == pos) {
				return st;
			}
		}
		return null;
	}

	public void dataToBoard(int playing, int cmd, Data d) {
		localBoard.getNioData(playing, cmd, d);
	}

	/**
	 * An action of the board at seat playing: online it goes to the online game, locally to the
	 * game as the action of that seat's player.
	 */
	public void dataToGame(int playing, int cmd, Data d) {
		if (modus == 5) {
			asyncGame.sendAction(cmd, d);
			return;
		}
		ServerThread st = getPlayerAtPos(playing);
		if (st != null) {
			localGame.doAnswer(cmd, st, d);
		}
	}

	/**
	 * Opens the online game g for user u, who plays it here; the other seats play elsewhere.
	 */
	public void startAsyncGame(AsyncGame g, MUser u) {
		asyncGame = g;
		// The board and its score views read the players from MenuData.spiel.
		MUser[] users = new MUser[g.spieler.length];
		for (int i = 0; i < users.length; i++) {
			users[i] = i == g.iAmId ? u : Factory.createMuser();
			if (i != g.iAmId) users[i].name = users[i].onlineName = g.spieler[i];
		}
		MenuData.spiel = Factory.createMSpiel();
		MenuData.spiel.setModus(5);
		MenuData.spiel.setAnzSpieler(users.length);
		MenuData.spiel.setPlayer(users);
		onlinePlayer = Factory.createPlayer(0, u);
		onlinePlayer.playing = onlinePlayer.position = g.iAmId;
		player.add(onlinePlayer);
		nextAsyncPeek = 0;
	}

	/**
	 * The dialog to show when the connection is lost, -1 for none.
	 */
	public int getConnectionLostDialog() {
		return -1;
	}
}
