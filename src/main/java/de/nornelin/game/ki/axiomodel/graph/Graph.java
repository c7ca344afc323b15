/*
 * Declares the read access to a graph whose nodes carry attributes of type T. Nodes can be looked
 * up by position, by coordinates or in batches, and their neighbours are reached through edge
 * arrays or by edge index, with placement edges as a separate set.
 */
package de.nornelin.game.ki.axiomodel.graph;

import de.nornelin.game.ki.axiomodel.board.AxioNodeAttributes;
import de.nornelin.game.ki.axiomodel.board.NodePosition;

import java.util.List;

public interface Graph<T> {

    List<Node<T>> getNodes();

    Node<T> getNode(NodePosition nodePosition);

    /**
     * This overload and the array variant at the end return nodes typed with AxioNodeAttributes
     * whatever T is.
     */
    Node<AxioNodeAttributes> getNode(int x, int y);

    Node<T> getIncomingEdge(Node<T> srcNodeAsNode, int edgeIndex);

    Node<T> getOutgoingEdge(Node<T> srcNodeAsNode, int edgeIndex);

    boolean contains(Node<T> node);

    Node<T>[] getIncomingEdgesForNode(Node<T> node);

    Node<T>[] getOutgoingEdgesForNode(Node<T> node);

    Node<T>[] getOutgoingPlacementEdgesForNode(Node<T> node);

    Node<T>[] getIncomingPlacementEdgesForNode(Node<T> node);

    Node<T>[] getNodes(NodePosition[] nodePositions);

    Node<AxioNodeAttributes>[] getNodes(int[] xPositions, int[] yPositions);
}
