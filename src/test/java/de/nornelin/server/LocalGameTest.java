/*
 * Runs an AXIOServer with an AxioHexaInformer game and a BaseBoard directly, without any network,
 * for one human seat and one AI seat. Before each test, start builds a two-player MSpiel with
 * option !team and starts the server on it. board(typ) filters the Data the board buffered, and
 * act sends a 4400 action for a seat through dataToGame. The AI's turn is driven by calling
 * kirun.rundo directly.
 */
package de.nornelin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.nornelin.game.AxioHexaInformer;
import de.nornelin.game.AxioHexaInformerTest;
import de.nornelin.game.BaseBoard;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A local game of a human against an AI: board -> server -> game -> seats, the AI through
 * KiRunner.
 */
public class LocalGameTest {
	final AXIOServer server = new AXIOServer();
	AxioHexaInformer game;
	MSpiel spiel;

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void start() {
		MenuMaster.server = server;
		server.localGame = game = new AxioHexaInformer();
		game.construct(Server.port);
		server.localBoard = new BaseBoard();
		MUser human = Factory.createMuser(), ai = Factory.createMuser();
		human.name = "Ann";
		human.bot = -1;
		ai.name = "Bob";
		ai.bot = -2;
		spiel = Factory.createMSpiel();
		spiel.setPlayer(new MUser[] {human, ai});
		spiel.setAnzSpieler(2);
		spiel.setOptionsString("!team");
		server.start(spiel);
	}

	List<Data> board(int typ) {
		List<Data> got = new ArrayList<Data>();
		for (Data d : server.localBoard.dataBuffer) {
			if (d.typ == typ) {
				got.add(d);
			}
		}
		return got;
	}

	void act(int seat, int action) {
		Data d = server.localBoard.makeData(4400);
		d.v.addElement(action);
		server.dataToGame(seat, 4400, d);
	}

	@Test
	public void theBoardsMoveReachesTheGameAndTheAiAnswersThroughKiRunner() {
		assertEquals("Ann", board(4400).get(0).v.elementAt(0));
		act(0, AxioHexaInformerTest.firstMove(game));
		// A first move that leaves phase 1 needs the extra 1 << 28 action before seat 1 gets the
		// turn.
		if (game.getPhase() == 1) {
			act(0, 1 << 28);
		}
		assertEquals(1, game.currentPlayer());

		// At most five rundo steps; the loop stops as soon as seat 1 is no longer current.
		for (int i = 0; i < 5 && game.currentPlayer() == 1; i++) {
			game.kirun.rundo();
		}

		assertEquals(0, game.currentPlayer());
		List<Data> moves = board(4403);
		// Every message on the board is seat 0's, and each move is seen as it was made.
		for (Data d : board(4400)) {
			assertEquals(0, d.v.elementAt(4));
		}
		assertEquals(0, ((int[]) moves.get(1).v.elementAt(0))[4]);
		assertEquals(1, ((int[]) moves.get(moves.size() - 1).v.elementAt(0))[4]);
	}

	@Test
	public void aRejectedMoveIsAnsweredAndAnEmptySeatIsIgnored() {
		// Action 0 is refused: the board gets a 4404 whose v[0] is false.
		act(0, 0);
		assertEquals(Boolean.FALSE, board(4404).get(0).v.elementAt(0));
		int received = server.localBoard.dataBuffer.size();

		// A two-player game has no seat 3: the board gets nothing and seat 0 stays current.
		act(3, AxioHexaInformerTest.firstMove(game));

		assertEquals(received, server.localBoard.dataBuffer.size());
		assertEquals(0, game.currentPlayer());
	}

	@Test
	public void aSavedGameIsLoadedWithTheSameSeats() {
		System.setProperty("axio.dataDir", dir.getRoot().getPath());
		MenuData.spiel = spiel;
		server.saveLocalGame();

		assertTrue(server.loadLocalGame());

		assertEquals(0, server.getPlayerAtPos(0).type);
		assertEquals(4, server.getPlayerAtPos(1).type);
	}
}
