/*
 * Graph node that pairs a numeric id with cell attributes. It never changes: changeAttribute
 * returns a new node. Every edge query is delegated to the graph passed in, so the same node can
 * be asked about its neighbours on different boards. isPlacementEdge decides whether an edge
 * counts for placing stones, based on the board variant stored in the attributes.
 */
package de.nornelin.game.ki.axiomodel.board;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.graph.Graph;
import de.nornelin.game.ki.axiomodel.graph.Node;
import de.nornelin.game.ki.axiomodel.util.ArrayUtil;

public class BoardNode implements Node<AxioNodeAttributes> {
    private final int             id;
    private final AxioNodeAttributes attributes;

    public BoardNode(final int id, final AxioNodeAttributes attributes) {
        this.id = id;
        this.attributes = attributes;
    }

    /**
     * Recolouring is allowed only from EMPTY or to the same colour; anything else throws
     * IllegalStateException. For example, EMPTY to RED or RED to RED works, but RED to EMPTY
     * throws.
     */
    @Override
    public BoardNode changeAttribute(final AxioNodeAttributes newAttributes) {
        if (attributes.color != newAttributes.color
                && attributes.color != AxioColor.EMPTY) {
            throw new IllegalStateException();
        }
        return new BoardNode(id, newAttributes);
    }

    @Override
    public AxioNodeAttributes getAttribute() {
        return attributes;
    }

    @Override
    public Node<AxioNodeAttributes>[] getIncomingEdges(
            final Graph<AxioNodeAttributes> graph) {

        return graph.getIncomingEdgesForNode(this);
    }

    @Override
    public int getNodeId() {

        return id;
    }

    @Override
    public Node<AxioNodeAttributes>[] getOutgoingEdges(
            final Graph<AxioNodeAttributes> graph) {
        return graph.getOutgoingEdgesForNode(this);
    }

    /**
     * All edge weights are 1, both incoming and outgoing, so weighted path lengths equal step
     * counts.
     */
    @Override
    public double getWeightOfIncomingEdge(
            final Graph<AxioNodeAttributes> graph,
            final Node<AxioNodeAttributes> other) {

        return 1;
    }

    @Override
    public double getWeightOfOutgoingEdge(
            final Graph<AxioNodeAttributes> graph,
            final Node<AxioNodeAttributes> other) {

        return 1;
    }

    @Override
    public String toString() {

        return "Node{" +
                "ID: " + id +
                " Attributes:" +attributes.toString()+
                 "}";

    }

    /**
     * Combines attributes and id, matching equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + (attributes == null ? 0 : attributes.hashCode());
        result = prime * result + id;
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
        final BoardNode other = (BoardNode) obj;
        if (attributes == null) {
            if (other.attributes != null) {
                return false;
            }
        } else if (!attributes.equals(other.attributes)) {
            return false;
        }
        if (id != other.id) {
            return false;
        }
        return true;
    }

    @Override
    public Node<AxioNodeAttributes> getOutgoingEdge(final Graph<AxioNodeAttributes> graph, final int index)
    {

        return graph.getOutgoingEdge(this, index);
    }

    @Override
    public Node<AxioNodeAttributes> getIncomingEdge(final Graph<AxioNodeAttributes> graph, final int index)
    {

        return graph.getIncomingEdge(this, index);
    }

    @Override
    public Node<AxioNodeAttributes>[] getOutgoingPlacementEdges(final Graph<AxioNodeAttributes> graph)
    {

        return graph.getOutgoingPlacementEdgesForNode(this);
    }

    @Override
    public Node<AxioNodeAttributes>[] getIncomingPlacementEdges(final Graph<AxioNodeAttributes> graph)
    {

        return graph.getIncomingPlacementEdgesForNode(this);
    }

    /**
     * On hexagonal boards every edge counts. On octagonal boards the edge counts only if this
     * node's position appears in the other node's neighbour list at an index below half of
     * Variant.OCTAGONAL.length. The variant checked is this node's, not the other node's.
     */
    @Override
    public boolean isPlacementEdge(final Node<AxioNodeAttributes> node)
    {
        final boolean result;
        if ((attributes.getVariant() == Variant.HEXAGONAL) || (attributes.getVariant() == Variant.HEXAGONAL_TEAM)) {
            result = true;
        }else {
            // A result of -1 means this position is not among the other node's neighbours, and the
            // edge is then rejected.
            final int index = (ArrayUtil.find(node.getAttribute().getNeighbourPositions(),getAttribute().position));
            result = index != -1  && index< (Variant.OCTAGONAL.length /2);
        }

        return result;
    }

    /**
     * Compares ids only, unlike equals, which also compares attributes.
     */
    @Override
    public boolean fastEquals(final Node<AxioNodeAttributes> other)
    {

        return other.getNodeId() == id;
    }

}
