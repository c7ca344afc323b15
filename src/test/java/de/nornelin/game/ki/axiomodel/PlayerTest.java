/*
 * Sets up a two-seat game and gives player 0 ten blue points and a single stone in hand. It then
 * converts the game to an AxioState and checks that a turn whose two fields have no blue-matching
 * neighbour leaves the blue score at 10.
 */
package de.nornelin.game.ki.axiomodel;

import static org.junit.Assert.assertEquals;

import de.nornelin.game.AxioHexaInformer;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

import org.junit.Test;

public class PlayerTest {
	@Test
	public void aStoneOfOneColourAddsItsPointsOnce() {
		AxioHexaInformer game = new AxioHexaInformer();
		game.construct(0);
		for (int i = 0; i < 2; i++) {
			// A seat whose sendDataObject discards everything, so register and join can run with
			// no client behind it.
			ServerThread seat = new ServerThread() {
				@Override
				public void sendDataObject(Data d) {
				}
			};
			game.register(seat);
			game.join(seat);
		}
		game.spielStart();
		// Blue (code 3) stands at 10; the hand holds one blue-blue stone.
		game.getPoints()[0][2] = 10;
		game.getHand()[0] = new byte[] {0x33, 0, 0, 0, 0, 0};
		AxioState state = AxioState.constructAxioStateFromInformer(game, false, false);

		// A turn away from the blue start field scores no new blue points.
		for (Turn turn : state.board.generatePossibleTurns(state.players.get(0), false, false))
			if (!state.board.getNode(turn.centerPosition).getAttribute().hasMatchingColoredNeighbour(state.board, AxioColor.BLUE)
					&& !state.board.getNode(turn.neighbourPosition).getAttribute().hasMatchingColoredNeighbour(state.board, AxioColor.BLUE)) {
				assertEquals(10, state.generateStateAfterTurn(turn).players.get(0).getPoints(AxioColor.BLUE));
				return;
			}
		// Reached only when every generated turn touches a blue neighbour, which leaves the test
		// with nothing to check.
		throw new AssertionError("no turn away from blue");
	}
}
