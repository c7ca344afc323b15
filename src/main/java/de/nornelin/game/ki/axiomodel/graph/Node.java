/*
 * Declares a graph node that carries an attribute of type T and resolves its incoming and outgoing
 * neighbours, edge weights and placement edges through the graph passed to each call.
 * GraphAlgorithms uses getNodeId() directly as an array index.
 */
package de.nornelin.game.ki.axiomodel.graph;

/**Node of the Graph*/
public interface Node<T> {

    Node<T> getIncomingEdge(Graph<T> graph, int edgeIndex);

    boolean fastEquals(Node<T> other);

    Node<T> getOutgoingEdge(Graph<T> graph, int edgeIndex);

    T getAttribute();
    
    /**
     * Returns a Node, so callers should use the returned value after changing an attribute.
     */
    Node<T> changeAttribute(T t);

    double getWeightOfOutgoingEdge(Graph<T> graph, Node<T> node);

    double getWeightOfIncomingEdge(Graph<T> graph, Node<T> node);
    
    boolean isPlacementEdge(Node<T> other);

    Node<T>[] getOutgoingEdges(Graph<T> axioBoard);
    Node<T>[] getIncomingEdges(Graph<T> axioBoard);

    Node<T>[] getIncomingPlacementEdges(Graph<T> graph);

    Node<T>[] getOutgoingPlacementEdges(Graph<T> graph);

    int getNodeId();
}
