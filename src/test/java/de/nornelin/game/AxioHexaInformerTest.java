/*
 * Tests AxioHexaInformer's rules with two seats that record messages instead of passing them on.
 * Before each test, the game is built, both seats are registered and joined, and the game is
 * started. Each test then calls execAction, nachziehen or weiter, or edits the game's arrays, and
 * checks the result through the last message of each type that a seat received.
 */
package de.nornelin.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The game rules the local server and the AI testers rest on, played by two recording seats.
 */
public class AxioHexaInformerTest {
	/**
	 * Overriding sendDataObject keeps every message in got, so none goes to MenuMaster.server's
	 * board.
	 */
	static class Seat extends ServerThread {
		final List<Data> got = new ArrayList<Data>();

		@Override
		public void sendDataObject(Data d) {
			got.add(d);
		}

		/**
		 * Later matches overwrite found, so this returns the newest Data of typ, or null if none
		 * arrived.
		 */
		Data last(int typ) {
			Data found = null;
			for (Data d : got) {
				if (d.typ == typ) {
					found = d;
				}
			}
			return found;
		}
	}

	final AxioHexaInformer game = new AxioHexaInformer();
	final Seat a = new Seat(), b = new Seat();

	@Before
	public void start() {
		game.construct(0);
		// Both seats start with playing -1, so join puts a at the first free seat (0) and b at
		// seat 1.
		for (Seat s : new Seat[] {a, b}) {
			game.register(s);
			game.join(s);
		}
		game.spielStart();
	}

	/**
	 * An action word for a legal placement of hand slot 0 next to a free start field.
	 */
	public static int firstMove(AxioHexaInformer g) {
		// Scans rows and columns 0 to 14 in six directions. The word packs the row into the low
		// six bits, the column from bit 6 and the direction from bit 12. For example, z=3, s=4,
		// r=2 gives 3 + 256 + 8192 = 8451.
		int[][] n = g.getNachbarn();
		for (int z = 0; z < 15; z++)
			for (int s = 0; s < 15; s++)
				for (int r = 0; r < 6; r++)
					if (g.feldLeer(z, s) && g.feldLeer(z + n[r][0], s + n[r][1])
							&& g.startFeld(new int[][] {{z, s}, {z + n[r][0], s + n[r][1]}}) > -1)
						return z | s << 6 | r << 12;
		throw new AssertionError("no start field left");
	}

	/**
	 * Places a tile and, if the game then offers a swap, draws instead.
	 */
	void play(int seat) {
		game.execAction(seat, firstMove(game));
		if (game.getPhase() == 1) {
			game.execAction(seat, 1 << 28);
		}
	}

	@Test
	public void seatsMoveInTurnAndOthersAreIgnored() {
		assertEquals(2, game.anzMitSpieler);
		assertEquals(1, (int) (Integer) b.last(4400).v.elementAt(4));
		assertEquals(6, ((byte[]) b.last(4400).v.elementAt(15)).length);
		assertEquals(0, game.currentPlayer());

		// It is seat 0's turn, so seat 1's placement changes nothing. After that, seat 0 and seat
		// 1 each move in turn.
		play(1);
		assertEquals(0, game.currentPlayer());
		play(0);
		assertEquals(1, game.currentPlayer());
		play(1);
		assertEquals(0, game.currentPlayer());
	}

	@Test
	public void aRejectedFirstMoveIsAnsweredAndKeepsTheTurn() {
		// Word 0 means row 0, column 0, direction 0. Both seats get false and seat 0 keeps the
		// turn.
		game.execAction(0, 0);

		assertEquals(Boolean.FALSE, a.last(4404).v.elementAt(0));
		assertEquals(Boolean.FALSE, b.last(4404).v.elementAt(0));
		assertEquals(0, game.currentPlayer());
		assertEquals(0, game.getPhase());
	}

	@Test
	public void theOctagonalGameAlsoAnswersARejectedFirstMove() {
		AxioOctoInformer octo = new AxioOctoInformer();
		Seat c = new Seat(), d = new Seat();
		octo.construct(1);
		for (Seat s : new Seat[] {c, d}) {
			octo.register(s);
			octo.join(s);
		}
		octo.spielStart();

		octo.execAction(0, 0);

		assertEquals(Boolean.FALSE, c.last(4404).v.elementAt(0));
		assertEquals(0, octo.currentPlayer());
	}

	@Test
	public void aSwapSendsTheNewHandToTheSwapperOnly() {
		Arrays.fill(game.getPoints()[0], 5);
		game.getPoints()[0][0] = 0;
		// No tile holds colour 1, the lowest, so the hand may be swapped; one slot is empty
		// after the placement.
		game.getHand()[0] = new byte[] {0x32, 0x42, 0x52, 0x62, 0x33, 0};
		game.phase = 1;
		// The swap should take exactly one tile from the stack.
		int stack = game.getStapel().size();

		// Only the swapper gets the new hand, so b.last(4405) stays null.
		game.execAction(0, 2 << 28);

		assertArrayEquals(game.getHand()[0], (byte[]) a.last(4405).v.elementAt(0));
		assertEquals(null, b.last(4405));
		assertEquals(stack - 1, game.getStapel().size());
		assertEquals(1, game.currentPlayer());
	}

	@Test
	public void aDrawFromTheEmptyStackLeavesTheSlotEmpty() {
		game.getStapel().removeAllElements();
		game.getHand()[0][2] = 0;

		game.nachziehen(0);

		assertEquals(0, game.getHand()[0][2]);
	}

	@Test
	public void theGameEndsWhenAllColoursReachTheGoalAndRanksEverySeat() {
		// All of seat 0's colours are at 18, so weiter ends the game and both seats get the same
		// ranking.
		Arrays.fill(game.getPoints()[0], 18);

		game.weiter();

		assertArrayEquals(new int[] {1, 2}, (int[]) a.last(4406).v.elementAt(0));
		assertArrayEquals(new int[] {1, 2}, (int[]) b.last(4406).v.elementAt(0));
		assertFalse(game.laufendesSpiel);
	}
}
