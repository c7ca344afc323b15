/*
 * Represents a board as an unmodifiable position-to-node map, built once and shared by every
 * derived board, plus a Diff chain holding the nodes changed by later turns. Each position lookup
 * checks the Diff first and falls back to the base map. generateBoardAfterTurn builds the
 * recoloured nodes from the current state and chains a new Diff. Lookups by row and column return
 * null.
 */
package de.nornelin.game.ki.axiomodel.board;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.graph.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class HashBasedAxioBoard extends KiAxioBoard {

    /**
     * Base nodes as built by the initial constructor; derived boards reuse this same map.
     */
    private final Map<NodePosition, Node<AxioNodeAttributes>> nodeMap;

    /**
     * Null on the base board; otherwise it holds every change since the base.
     */
    public final Diff difference;

    private HashBasedAxioBoard(final HashBasedAxioBoard old, final Diff difference, final Turn turn) {
        super(old.boardInformation, old, turn);

        // The base map is shared instead of copied, so a new board costs only the Diff.
        this.nodeMap = old.nodeMap;

        this.difference = difference;
    }

    HashBasedAxioBoard(int nodeCount, AxioColor[] colorValues, NodePosition[] positionValues, BoardInformation information) {
        super(information);
        Map<NodePosition, Node<AxioNodeAttributes>> tmpMap = new LinkedHashMap<>(nodeCount);
        for (int i = 0; i < nodeCount; i++) {
            // Node i gets id i; insertion order follows positionValues.
            tmpMap.put(positionValues[i], new BoardNode(i, new AxioNodeAttributes(colorValues[i], positionValues[i], information.nachbarn, information.nodePositionPool, information.team)));
        }
        this.nodeMap = Collections.unmodifiableMap(tmpMap);

        this.difference = null;
    }

    @Override
    public boolean contains(Node<AxioNodeAttributes> node) {
        // Only the position key is checked, so any node at a known position counts, whatever its
        // colour.
        return this.nodeMap.containsKey(node.getAttribute().position);
    }

    @Override
    public KiAxioBoard generateBoardAfterTurn(Turn turn) {
        if (!turn.isValid()) {
            throw new IllegalArgumentException("Cant generate new Board from invalid Turn");
        }

        // getNode already takes the Diff into account, so the recoloured node starts from the
        // current state of the cell.
        final Node<AxioNodeAttributes> originalCenterNode = this.getNode(turn.centerPosition);
        Node<AxioNodeAttributes> centerDiffNode
                = originalCenterNode.changeAttribute(
                        originalCenterNode.getAttribute()
                                .changeColor(
                                        turn.stone.positionColor
                                )
                );

        final Node<AxioNodeAttributes> originalNeighbourNode = this.getNode(turn.neighbourPosition);
        Node<AxioNodeAttributes> neighbourDiffNode = originalNeighbourNode.changeAttribute(originalNeighbourNode.getAttribute()
                .changeColor(
                        turn.stone.neighbourColor
                ));


        // Diff mit dem Diff des aktuellen Boards als parent verketten
        Diff diff = this.difference == null ? new Diff(centerDiffNode, neighbourDiffNode) :
                new Diff(centerDiffNode, neighbourDiffNode, this.difference);

        HashBasedAxioBoard newBoard = new HashBasedAxioBoard(this, diff, turn);

        return newBoard;
    }

    /**
     * @param position
     * @return Knoten mit dieser Position, oder null wenn nicht vorhanden
     */
    @Override
    public Node<AxioNodeAttributes> getNode(final NodePosition position) {


        // A position changed by any turn in the chain is answered from the Diff; otherwise the
        // base map gives the node, or null.
        return this.difference != null && this.difference.diffMap.containsKey(position)
               ? this.difference.diffMap.get(position) : this.nodeMap.get(position);
    }

    @Override
    public List<Node<AxioNodeAttributes>> getNodes() {
        // The order follows the base map's insertion order; changed nodes take the place of their
        // originals.
        List<Node<AxioNodeAttributes>> nodes = new ArrayList<>(this.nodeMap.size());
        for (Node<AxioNodeAttributes> node : this.nodeMap.values()) {
            if (this.difference != null) {
                nodes.add(this.difference.chooseNode(node));
            } else {
                nodes.add(node);
            }
        }
        return nodes;
    }

    @Override
    public Node<AxioNodeAttributes>[] getNodes(NodePosition[] positions) {
        Node<AxioNodeAttributes>[] result = new BoardNode[positions.length];
        if (this.difference == null) {
            for (int i = 0; i < positions.length; i++) {
                result[i] = this.nodeMap.get(positions[i]);
            }
        } else {
            for (int i = 0; i < positions.length; i++) {
                if (this.difference.contains(positions[i])) {
                    result[i] = this.difference.getNode(positions[i]);
                } else {
                    result[i] = this.nodeMap.get(positions[i]);
                }
            }
        }

        return result;
    }

    @Override
    public Set<Node<AxioNodeAttributes>> getNodeSet() {
        // A HashSet keeps no order, unlike the list from getNodes.
        Set<Node<AxioNodeAttributes>> nodes = new HashSet<>(this.nodeMap.size());
        for (Node<AxioNodeAttributes> node : this.nodeMap.values()) {
            if (this.difference != null) {
                nodes.add(this.difference.chooseNode(node));
            } else {
                nodes.add(node);
            }
        }
        return nodes;
    }

    @Override
    public Node<AxioNodeAttributes> getNode(int i, int j) {
        // Coordinate access always returns null; only the NodePosition lookups give nodes on this
        // board.
        return null;
    }

    @Override
    public Node<AxioNodeAttributes>[] getNodes(int[] zeilen, int[] spalten) {
        return null;
    }
}
