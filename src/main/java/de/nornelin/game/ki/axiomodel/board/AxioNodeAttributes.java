/*
 * Per-cell data of the board graph: colour, position, the neighbour positions worked out once from
 * the offsets, and the board variant. Instances are never changed. changeColor builds a new
 * instance that reuses the old position, neighbour array and variant. The neighbour queries look
 * up the cell's node in a given graph and scan its outgoing edges. Equality and hashing use only
 * colour and position.
 */
package de.nornelin.game.ki.axiomodel.board;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.graph.Graph;
import de.nornelin.game.ki.axiomodel.graph.Node;

public class AxioNodeAttributes {
    public final AxioColor    color;
    public final NodePosition position;
    private final NodePosition[] neighbourPositions;
    private final Variant variant;

    public AxioNodeAttributes(final AxioColor color, final NodePosition position, final int[][] nachbarn,
            final NodePositionPool nodePositionPool, final boolean team) {
        this.color = color;
        this.position = position;

        neighbourPositions = position.calculateNeighbourPositions(nachbarn, nodePositionPool);
        // Fewer than 8 neighbour offsets means a hexagonal board, otherwise octagonal; the team
        // flag picks the team form. For example, 6 offsets with team false gives HEXAGONAL.
        variant = nachbarn.length < 8 ? team ? Variant.HEXAGONAL_TEAM : Variant.HEXAGONAL
                : team ? Variant.OCTAGONAL_TEAM : Variant.OCTAGONAL;

    }

    /**
     * Returns the internal array itself, which every recoloured copy shares.
     */
    public NodePosition[] getNeighbourPositions() {
        return neighbourPositions;
    }

    /**
     * Null edge entries are skipped, and the scan stops at the first neighbour that is not EMPTY.
     */
    public boolean hasColoredNeighbours(final Graph<AxioNodeAttributes> board) {
        final Node<AxioNodeAttributes>[] nachbarn = board.getOutgoingEdgesForNode(board.getNode(position));
        for (final Node<AxioNodeAttributes> node : nachbarn) {
            if (node != null && node.getAttribute().color != AxioColor.EMPTY) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMatchingColoredNeighbour(final Graph<AxioNodeAttributes> board, final AxioColor color) {
        final Node<AxioNodeAttributes>[] nachbarn = board.getOutgoingEdgesForNode(board.getNode(position));
        for (final Node<AxioNodeAttributes> node : nachbarn) {
            if (node != null && node.getAttribute().color == color) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies references only, so the neighbour array is shared, not duplicated.
     */
    private AxioNodeAttributes(final AxioNodeAttributes old, final AxioColor newColor) {
        color = newColor;
        position = old.position;
        neighbourPositions = old.neighbourPositions;
        variant = old.variant;
    }

    public AxioNodeAttributes changeColor(final AxioColor newColor) {

        return new AxioNodeAttributes(this, newColor);

    }

    @Override
    public String toString() {

        return "Attributes{" +
                 "Color: " + color.toString() +
                " position: "+ position.toString() +
                 "}";

    }

    /**
     * neighbourPositions and variant are not part of the hash, matching equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (color == null ? 0 : color.hashCode());
        result = prime * result + (position != null ? position.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AxioNodeAttributes other = (AxioNodeAttributes) obj;
        if (color != other.color) {
            return false;
        }
        if (position == null) {
            if (other.position != null) {
                return false;
            }
        } else if (!position.equals(other.position)) {
            return false;
        }
        return true;
    }

    /**
     * Package-private; BoardNode.isPlacementEdge uses it to choose between the hexagonal and
     * octagonal rules.
     */
    Variant getVariant() {
        return variant;
    }

}
