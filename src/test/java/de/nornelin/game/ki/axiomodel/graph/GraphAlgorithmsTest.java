/*
 * Builds the board of a freshly constructed game and runs two traversals from node 0, a border
 * node with empty edge slots. Dijkstra must give 0 to the start and 1 to the neighbour in edge
 * slot 0. A depth-first traversal that never stops must reach as many nodes as the board has.
 */
package de.nornelin.game.ki.axiomodel.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.nornelin.game.AxioHexaInformer;
import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.board.AxioNodeAttributes;
import de.nornelin.game.ki.axiomodel.board.KiAxioBoard;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class GraphAlgorithmsTest {
	@Test
	public void traversalsFromABorderNodeSkipItsEmptyEdgeSlots() {
		AxioHexaInformer game = new AxioHexaInformer();
		game.construct(0);
		KiAxioBoard board = AxioState.constructAxioStateFromInformer(game, false, false).board;
		Node<AxioNodeAttributes> corner = board.getNodes().get(0);
		int size = board.getNodes().size();

		double[] distance = GraphAlgorithms.dijkstra(board, corner);
		assertEquals(0, distance[corner.getNodeId()], 0);
		assertEquals(1, distance[corner.getOutgoingEdge(board, 0).getNodeId()], 0);

		final Set<Integer> seen = new HashSet<>();
		assertNull(GraphAlgorithms.depthFirstTraversal(board, corner, new GraphAlgorithms.NodeVisitor<AxioNodeAttributes>() {
			@Override
			public boolean visitNode(Node<AxioNodeAttributes> node, Graph<AxioNodeAttributes> graph) {
				seen.add(node.getNodeId());
				// Returning false for every node keeps the traversal going, and the test then
				// expects null as its result.
				return false;
			}

			@Override
			public boolean preVisit(Node<AxioNodeAttributes> child, Node<AxioNodeAttributes> parent, Graph<AxioNodeAttributes> graph) {
				return true;
			}
		}, false));
		assertEquals(size, seen.size());
	}
}
