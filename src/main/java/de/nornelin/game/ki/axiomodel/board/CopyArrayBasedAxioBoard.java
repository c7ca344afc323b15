/*
 * Holds a board as a row-by-column node array plus a flat array indexed by node id. Each turn
 * produces a new board that shares unchanged row arrays with its predecessor and copies only the
 * one or two rows the turn touches, then replaces the two placed nodes. generateBoardAfterTurn
 * checks the turn and calls the copy constructor. Coordinate lookups return null outside the
 * rows/cols range.
 */
package de.nornelin.game.ki.axiomodel.board;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.graph.Node;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CopyArrayBasedAxioBoard extends KiAxioBoard {

    /**
     * Indexed [zeile][spalte]; cells can be null, which contains and compareCheck allow for.
     */
    private final Node<AxioNodeAttributes>[][] nodes;
    /**
     * Slot i holds the node with id i, as set up by the initial constructor.
     */
    private final Node<AxioNodeAttributes>[] nodesFlat;

    /**
     * Column count from BoardInformation, used as the upper bound for spalte in every lookup.
     */
    private final int innerLen;

    public CopyArrayBasedAxioBoard(final CopyArrayBasedAxioBoard old, final Turn turn) {
        super(old.boardInformation, old, turn);
        final NodePosition centerPos = turn.centerPosition;
        final NodePosition neighbourPos = turn.neighbourPosition;

        this.nodes = new BoardNode[this.boardInformation.rows][];
        int len = old.nodes.length;
        innerLen = this.boardInformation.cols;


        // Copies only the row references; these rows stay shared with the old board until they are
        // replaced below.
        System.arraycopy(old.nodes, 0, this.nodes, 0, len);

        // nur die veränderten Zeilen werden kopiert, die übrigen werden geteilt
        if (centerPos.zeile == neighbourPos.zeile) {
            final int zeile = centerPos.zeile;
            this.nodes[zeile] = new BoardNode[innerLen];
            System.arraycopy(old.nodes[zeile], 0, this.nodes[zeile], 0, innerLen);
        } else {
            final int cz = centerPos.zeile;
            final int nz = neighbourPos.zeile;
            this.nodes[cz] = new BoardNode[innerLen];
            System.arraycopy(old.nodes[cz], 0, this.nodes[cz], 0, innerLen);

            this.nodes[nz] = new BoardNode[innerLen];
            System.arraycopy(old.nodes[nz], 0, this.nodes[nz], 0, innerLen);
        }

        // beide belegten Positionen müssen vorher leer sein und bekommen neue Knoten mit der Steinfarbe
        Node<AxioNodeAttributes> oldCenterNode = old.nodes[centerPos.zeile][centerPos.spalte];
        // Placing onto an occupied position is rejected, because both target cells must still be
        // EMPTY.
        if(oldCenterNode.getAttribute().color != AxioColor.EMPTY){
            throw new IllegalStateException();
        }
        // The new node takes the stone's positionColor; the neighbour node below takes
        // neighbourColor.
        Node<AxioNodeAttributes> newCenterNode = oldCenterNode.changeAttribute(new AxioNodeAttributes(turn.stone.positionColor, centerPos,
                this.boardInformation.nachbarn,
                this.boardInformation.nodePositionPool, this.boardInformation.team
        )
        );
        this.nodes[centerPos.zeile][centerPos.spalte] = newCenterNode;

        Node<AxioNodeAttributes> oldNeighbourNode = old.nodes[neighbourPos.zeile][neighbourPos.spalte];
        if(oldNeighbourNode.getAttribute().color != AxioColor.EMPTY){
            throw new IllegalStateException();
        }
        Node<AxioNodeAttributes> newNeighbourNode = oldNeighbourNode.changeAttribute(new AxioNodeAttributes(turn.stone.neighbourColor, neighbourPos,
                this.boardInformation.nachbarn, this.boardInformation.nodePositionPool, this.boardInformation.team
        )
        );
        this.nodes[neighbourPos.zeile][neighbourPos.spalte] = newNeighbourNode;

        // copy flat array
        this.nodesFlat = new BoardNode[old.nodesFlat.length];
        // The flat array is copied in full, and then only the two entries of the placed nodes are
        // overwritten, so that it matches the 2D view.
        System.arraycopy(old.nodesFlat, 0, this.nodesFlat, 0, this.nodesFlat.length);



        nodesFlat[newCenterNode.getNodeId()] = newCenterNode;
        nodesFlat[newNeighbourNode.getNodeId()] = newNeighbourNode;
    }

    /**
     * Counts cells whose colour differs between this board and old. It throws once more than
     * maxColorDiff cells differ, or when a differing cell holds a node with another id.
     */
    private void compareCheck(int maxColorDiff, CopyArrayBasedAxioBoard old){
        int errCounter = 0;

        for (int i = 0; i < old.nodes.length; i++) {
            for (int j = 0; j < this.nodes[i].length; j++) {
                if(this.nodes[i][j] == null && old.nodes[i][j] == null){
                    //bothNull == ok
                    continue;
                }
                if(this.nodes[i][j].getAttribute().color != old.nodes[i][j].getAttribute().color){
                    errCounter++;
                    if(errCounter > maxColorDiff){
                        throw new IllegalStateException();
                    }
                    if(this.nodes[i][j].getNodeId() != old.nodes[i][j].getNodeId()){
                        throw new IllegalStateException();
                    }
                }
            }
        }
    }

    @Override
    public boolean contains(Node<AxioNodeAttributes> node) {
        // Looks up the cell at the node's own position and compares with equals, so whether a node
        // from another board counts depends on equals.
        NodePosition pos = node.getAttribute().position;
        Node<AxioNodeAttributes> internalNode = this.nodes[pos.zeile][pos.spalte];
        return internalNode != null && node.equals(internalNode);
    }

    /**
     * Node i gets id i, colour colorValues[i] and position positionValues[i]; both arrays need at
     * least nodeCount entries.
     */
    CopyArrayBasedAxioBoard(int nodeCount, AxioColor[] colorValues, NodePosition[] positionValues, BoardInformation information) {
        super(information);
        this.nodes = new BoardNode[information.rows][information.cols];
        this.innerLen = information.cols;
        this.nodesFlat = new BoardNode[nodeCount];

        for (int i = 0; i < nodeCount; i++) {
            NodePosition pos = positionValues[i];
            BoardNode node = new BoardNode(i, new AxioNodeAttributes(colorValues[i], positionValues[i],
                    information.nachbarn,
                    information.nodePositionPool, information.team));

            this.nodes[pos.zeile][pos.spalte] = node;
            this.nodesFlat[i] = node;
        }
    }

    @Override
    public KiAxioBoard generateBoardAfterTurn(Turn turn) {
        if (!turn.isValid()) {
            throw new IllegalArgumentException("Cant generate new Board from invalid Turn");
        }

        return new CopyArrayBasedAxioBoard(this, turn);
    }

    @Override
    public Node<AxioNodeAttributes> getNode(final int z, final int s) {
        // Returns null for coordinates outside the grid, and also for cells inside it that hold no
        // node.
        return (z < 0 || z >= this.nodes.length || s < 0) || (s >= this.innerLen) ? null : this.nodes[z][s];
    }

    @Override
    public Node<AxioNodeAttributes> getNode(final NodePosition position) {
        int z = position.zeile;
        int s = position.spalte;
        return (z < 0 || z >= this.nodes.length || s < 0) || (s >= this.innerLen) ? null : this.nodes[z][s];
    }


    @Override
    public List<Node<AxioNodeAttributes>> getNodes() {
        // Arrays.asList gives a fixed-size view backed by nodesFlat, so calling set on the list
        // would write into this board.
        return Arrays.asList(this.nodesFlat);
    }

    @Override
    public Node<AxioNodeAttributes>[] getNodes(final int[] zeilen, final int[] spalten) {
        // Entries out of range stay null, so result[i] always belongs to input index i.
        final int l = zeilen.length;
        final Node<AxioNodeAttributes>[] result = new BoardNode[l];

        for (int i = 0; i < l; i++) {
            int z = zeilen[i];
            int s = spalten[i];
            if (z < 0 || z >= this.nodes.length || s < 0) {
                continue;
            }
            if (s >= this.innerLen) {
                continue;
            }
            result[i] = this.nodes[z][s];
        }

        return result;
    }

    @Override
    public Node<AxioNodeAttributes>[] getNodes(final NodePosition[] positions) {
        final int l = positions.length;
        final Node<AxioNodeAttributes>[] result = new BoardNode[l];

        for (int i = 0; i < l; i++) {
            NodePosition position = positions[i];
            int z = position.zeile;
            int s = position.spalte;
            if (z < 0 || z >= this.nodes.length || s < 0) {
                continue;
            }
            if (s >= this.innerLen) {
                continue;
            }
            result[i] = this.nodes[z][s];
        }

        return result;
    }

    @Override
    public Set<Node<AxioNodeAttributes>> getNodeSet() {
        // A LinkedHashSet keeps the node id order of getNodes.
        return new LinkedHashSet<>(getNodes());
    }
}
