/*
 * Checks HashContainer equality. The same stone colours on equal positions give equal containers
 * and equal hash codes, while swapping the stone's colours or the two positions gives a different
 * container.
 */
package de.nornelin.game.ki.axiomodel.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.Stone;

import org.junit.Test;

public class HashContainerTest {
	@Test
	public void theSameStoneOnTheSamePositionsIsOneTurnButTurnedRoundIsAnother() {
		NodePosition p = new NodePosition(3, 4), q = new NodePosition(3, 5);
		HashContainer one = new HashContainer(new Stone(AxioColor.BLUE, AxioColor.GREEN), p, q);

		// A new NodePosition(3, 4) must match p, so positions are compared by value, not by
		// identity.
		assertEquals(one, new HashContainer(new Stone(AxioColor.BLUE, AxioColor.GREEN), new NodePosition(3, 4), q));
		assertEquals(one.hashCode(), new HashContainer(new Stone(AxioColor.BLUE, AxioColor.GREEN), p, q).hashCode());
		assertNotEquals(one, new HashContainer(new Stone(AxioColor.GREEN, AxioColor.BLUE), p, q));
		assertNotEquals(one, new HashContainer(new Stone(AxioColor.BLUE, AxioColor.GREEN), q, p));
	}
}
