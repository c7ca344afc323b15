/*
 * Provides static graph algorithms over Graph and Node: Dijkstra distances, straight-line "star"
 * traversals that keep following one edge index outwards from a node, point-counting variants of
 * those traversals for Axio boards, and breadth- and depth-first searches. Neighbours are read
 * through the edge arrays or getOutgoingEdge(graph, i), and null entries count as missing
 * neighbours. Dijkstra and the searches size their arrays by graph.getNodes().size() and index
 * them by getNodeId(), so ids must lie in 0..size-1. The nested visitor types receive each visited
 * node and decide when a line or a search stops.
 */
package de.nornelin.game.ki.axiomodel.graph;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.board.AxioNodeAttributes;
import de.nornelin.game.ki.axiomodel.board.KiAxioBoard;
import de.nornelin.game.ki.axiomodel.board.NodePosition;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

public class GraphAlgorithms {

    /** Computes the shortest distances from the start node to every node of the graph, indexed by node id.*/
    public static <T> double[] dijkstra(Graph<T> graph, Node<T> startNode) {
        checkArgumentsDijkstra(graph, startNode);
        // This array is shared with the queue's comparator, so queue order follows whatever
        // distances are stored at the moment of insertion and removal.
        double[] distance = new double[graph.getNodes().size()];
        PriorityQueue<Node<T>> q = new PriorityQueue(10, new NodeComparator(distance));

        distance[startNode.getNodeId()] = 0;
        q.add(startNode);

        Collection<Node<T>> nodes = graph.getNodes();
        Set<Node<T>> visited = new HashSet<>();

        // The start node keeps 0 and every other node starts at infinity; nodes that cannot be
        // reached keep infinity in the result.
        for (Node<T> node : nodes) {
            if (node != startNode) {
                distance[node.getNodeId()] = Double.POSITIVE_INFINITY;
            }
        }

        // A node can be queued several times, once per improvement of its distance; the visited
        // set makes only its first removal count and skips later, stale copies.
        while (!q.isEmpty()) {
            Node<T> u = q.remove();
            if (visited.contains(u)) {
                continue;
            }

            visited.add(u);
            for (Node<T> v : u.getOutgoingEdges(graph)) {
                if (v == null || visited.contains(v)) {
                    continue;
                }
                // Relaxation: with A→B weight 2, A→C weight 5 and B→C weight 1, C first gets 5
                // from A, then 3 from B, and is queued again with the smaller value.
                if (distance[v.getNodeId()] > distance[u.getNodeId()] + u.getWeightOfOutgoingEdge(graph, v)) {
                    distance[v.getNodeId()] = distance[u.getNodeId()] + u.getWeightOfOutgoingEdge(graph, v);
                    q.add(v);
                }
            }
        }
        return distance;
    }

    public static <T, R> R starTraverse(Graph<T> graph, Node<T> startNode, LineTraverseVisitor<T, R> visitor, boolean callTraverseStartAndFinish) {
        // The cast selects the void overload; without it, overload resolution would pick this more
        // specific method again and recurse without end.
        starTraverse(graph, startNode, (VoidLineTraverseVisitor<T>) visitor, callTraverseStartAndFinish);
        return visitor.getResult();
    }

    public static <T> void starTraverse(Graph<T> graph, Node<T> startNode, VoidLineTraverseVisitor<T> visitor, boolean callTraverseStartAndFinish) {
        checkArgumentsStarTraverse(graph, startNode, visitor);
        visitor.beforeTraverse();
        // One line is walked per index of the start node's edge array, including indices whose
        // neighbour is null, which then simply visit nothing.
        int edgePluralCount = startNode.getOutgoingEdges(graph).length;
        for (int i = 0; i < edgePluralCount; i++) {
            lineTraverse(graph, startNode, i, visitor, callTraverseStartAndFinish);
        }
        visitor.afterTraverse();

    }

    public static <T> void lineTraverse(Graph<T> graph, Node<T> startNode, int edgeIndex, VoidLineTraverseVisitor<T> visitor, boolean callTraverstStartAndFinish) {
        if (callTraverstStartAndFinish) {
            visitor.lineTraverseStart(edgeIndex);
        }
        // The start node itself is never passed to visit; following the same index from each
        // reached node keeps the walk on one straight line.
        Node<T> currentNode = startNode.getOutgoingEdge(graph, edgeIndex);
        while (currentNode != null) {
            if (!visitor.visit(currentNode)) {
                break;
            }
            currentNode = currentNode.getOutgoingEdge(graph, edgeIndex);
        }

        // Runs whether the line ended at a null neighbour or because visit returned false.
        if (callTraverstStartAndFinish) {
            visitor.lineTraverseFinished(edgeIndex);
        }
    }

    /**
     * Calculates The points that can be obtained by all colors. For the NodePosition that is given as argument is not a source for the points.
     */
    public static int[] starTraverseForPointPotentialIntVariant(KiAxioBoard graph, Node<AxioNodeAttributes> startNode, int colorAmount) {
        // Counts are indexed by AxioColor.ordinal(), so colorAmount must be larger than the
        // ordinal of every colour met on the lines, otherwise the increment throws.
        int[] currentPoints = new int[colorAmount];
        int edgePluralCount = startNode.getOutgoingEdges(graph).length;

        for (int i = 0; i < edgePluralCount; i++) {
            AxioColor currentobtainableColor = null;
            Node<AxioNodeAttributes> currentNode = startNode.getOutgoingEdge(graph, i);

            while (currentNode != null) {
                // The first neighbour on each line fixes the colour counted for that line; an
                // empty first neighbour makes the line worth nothing. Example: neighbours red,
                // red, blue, red give red 2.
                if (currentobtainableColor == null) {
                    currentobtainableColor = currentNode.getAttribute().color;
                    if (currentobtainableColor == AxioColor.EMPTY) {
                        break;
                    }
                }
                if (currentNode.getAttribute().color != currentobtainableColor) {
                    break;
                }
                currentPoints[currentobtainableColor.ordinal()]++;
                currentNode = currentNode.getOutgoingEdge(graph, i);
            }
        }

        return currentPoints;
    }

    public static int starTraverseForNewPoints(Turn turnTocheckFor, AxioColor currentColorToScore, Graph<AxioNodeAttributes> graph, Node<AxioNodeAttributes> startNode) {
        int edgePluralCount = startNode.getOutgoingEdges(graph).length;
        int currentPoints = 0;

        for (int i = 0; i < edgePluralCount; i++) {
            Node<AxioNodeAttributes> currentNode = startNode.getOutgoingEdge(graph, i);
            // Each line stops before the turn's own centre or neighbour position and at the first
            // node of another colour, so only already placed pieces of the scored colour directly
            // in a row are counted.
            while (currentNode != null) {
                NodePosition position = currentNode.getAttribute().position;
                if (position.equals(turnTocheckFor.centerPosition)) {
                    break;
                }
                if (position.equals(turnTocheckFor.neighbourPosition)) {
                    break;
                }

                // Unlike the potential variants, the first neighbour must already have the scored
                // colour, or the line adds 0.
                if (currentNode.getAttribute().color != currentColorToScore) {
                    break;
                }
                currentPoints++;
                currentNode = currentNode.getOutgoingEdge(graph, i);
            }
        }
        return currentPoints;
    }

    /**
     * Calculates The points that can be obtained by all colors. For the NodePosition that is given as argument is not a source for the points.
     */
    public static Map<AxioColor, Double> starTraverseForPointPotential(KiAxioBoard graph, Node<AxioNodeAttributes> startNode) {
        Map<AxioColor, Double> currentPoints = new EnumMap<>(AxioColor.class);

        // Every regular colour of the board variant is present in the result, with 0.0 if no line
        // starts with it.
        for (AxioColor color : AxioColor.getRegularColors(graph.getBoardVariant())) {
            currentPoints.put(color, 0.0);
        }

        int edgePluralCount = startNode.getOutgoingEdges(graph).length;

        for (int i = 0; i < edgePluralCount; i++) {
            AxioColor currentobtainableColor = null;
            Node<AxioNodeAttributes> currentNode = startNode.getOutgoingEdge(graph, i);

            while (currentNode != null) {
                if (currentobtainableColor == null) {
                    currentobtainableColor = currentNode.getAttribute().color;
                    if (currentobtainableColor == AxioColor.EMPTY) {
                        break;
                    }
                }
                if (currentNode.getAttribute().color != currentobtainableColor) {
                    break;
                }
                // A non-empty colour outside the regular set is added with 1.0 on its first
                // occurrence instead of failing.
                if (currentPoints.containsKey(currentobtainableColor)) {
                    currentPoints.put(currentobtainableColor, currentPoints.get(currentobtainableColor) + 1);
                }
                else {
                    currentPoints.put(currentobtainableColor, 1.0);
                }
                currentNode = currentNode.getOutgoingEdge(graph, i);
            }
        }

        // Callers get a read-only view and cannot change the counts.
        return Collections.unmodifiableMap(currentPoints);
    }

    private static class NodeComparator<T> implements Comparator<Node<T>> {

        /**
         * Holds the same array that dijkstra updates, not a copy, so comparisons see live
         * distances.
         */
        public final double[] distance;

        public NodeComparator(double[] distance) {
            this.distance = distance;
        }

        @Override
        public int compare(Node<T> a, Node<T> b) {
            return Double.compare(distance[a.getNodeId()], distance[b.getNodeId()]);
        }
    }

    private static <T> void checkArgumentsStarTraverse(Graph<T> graph, Node<T> startNode, VoidLineTraverseVisitor<T> visitor) {
        if (graph == null) {
            throw new NullPointerException("Graph is null");
        }
        if (startNode == null) {
            throw new NullPointerException("Startnode is null");
        }
        if (!graph.contains(startNode)) {
            graph.contains(startNode);
            throw new IllegalArgumentException("Node needs to be part of the graph");
        }
        if (visitor == null) {
            throw new NullPointerException("visitor is null");
        }
    }

    private static <T> void checkArgumentsDijkstra(Graph<T> graph, Node<T> startNode) {
        if (graph == null) {
            throw new NullPointerException("Graph is null");
        }
        if (startNode == null) {
            throw new NullPointerException("Startnode is null");
        }
        if (!graph.contains(startNode)) {
            throw new IllegalArgumentException("Node needs to be part of the graph");
        }
    }

    /**if onlyUsePlacementEdges is true, only placement edges will be traversed*/
    public static <T> Node<T> breadthFirstTraversal(Graph<T> graph, Node<T> startNode, NodeVisitor<T> visitor, boolean onlyUsePlacementEdges) {
        checkBFSArguments(graph, startNode, visitor);
        // Marks nodes when they are first reached rather than when they are dequeued, so each node
        // enters the queue at most once.
        boolean[] visited = new boolean[graph.getNodes().size()];

        for (int i = 0; i < visited.length; i++) {
            visited[i] = false;
        }
        visited[startNode.getNodeId()] = true;
        Queue<Node<T>> queue = new LinkedList<>();
        queue.add(startNode);

        while (!queue.isEmpty()) {
            Node<T> node = queue.remove();
            // visitNode sees the start node first; returning true ends the search and returns that
            // node, and null is returned when every reachable node was visited without a hit.
            if (visitor.visitNode(node, graph)) {
                return node;
            }
            for (Node<T> child : onlyUsePlacementEdges ? node.getOutgoingPlacementEdges(graph) : node.getOutgoingEdges(graph)) {
                if (child == null) {
                    continue;
                }
                if (!visited[child.getNodeId()]) {
                    // The child is marked visited even if preVisit rejects it, so a rejected node
                    // is not offered again through another parent.
                    if (visitor.preVisit(child, node, graph)) {
                        queue.add(child);
                    }
                    visited[child.getNodeId()] = true;
                }
            }
        }
        return null;
    }

    private static <T> void checkBFSArguments(Graph<T> graph, Node<T> startNode, NodeVisitor<T> visitor) {
        if (graph == null) {
            throw new NullPointerException("Graph is null");
        }
        if (startNode == null) {
            throw new NullPointerException("Startnode is null");
        }
        if (!graph.contains(startNode)) {
            throw new IllegalArgumentException("Node needs to be part of the graph");
        }
        if (visitor == null) {
            throw new NullPointerException("Visitor is null");
        }
    }

    /**if onlyPlacementEdges is true, only placement edges will be traversed*/
    public static <T> Node<T> depthFirstTraversal(Graph<T> graph, Node<T> startNode, NodeVisitor<T> visitor, boolean onlyPlacementEdges) {
        checkDFSArguments(graph, startNode, visitor);

        // Unlike the breadth-first search, nodes are marked only when popped, so a node can sit on
        // the stack several times.
        boolean[] visited = new boolean[graph.getNodes().size()];

        for (int i = 0; i < visited.length; i++) {
            visited[i] = false;
        }

        Deque<Node<T>> stack = new ArrayDeque<>();

        stack.push(startNode);

        while (!stack.isEmpty()) {
            Node<T> node = stack.pop();
            // visitNode runs on every pop, before the visited check, so a node pushed through
            // several parents can be passed to visitNode more than once; only its expansion is
            // limited to once.
            if (visitor.visitNode(node, graph)) {
                return node;
            }
            if (!visited[node.getNodeId()]) {
                visited[node.getNodeId()] = true;
                for (Node<T> child : onlyPlacementEdges ? node.getOutgoingPlacementEdges(graph) : node.getOutgoingEdges(graph)) {
                    // Null entries of the edge array and children rejected by preVisit are never
                    // pushed.
                    if (child != null && visitor.preVisit(child, node, graph)) {
                        stack.push(child);
                    }
                }
            }
        }
        return null;
    }

    private static <T> void checkDFSArguments(Graph<T> graph, Node<T> startNode, NodeVisitor<T> visitor) {
        if (graph == null) {
            throw new NullPointerException("Graph is null");
        }
        if (startNode == null) {
            throw new NullPointerException("Startnode is null");
        }
        if (!graph.contains(startNode)) {
            throw new IllegalArgumentException("Node needs to be part of the graph");
        }
        if (visitor == null) {
            throw new NullPointerException("Visitor is null");
        }
    }

    /**
     * Adds a result that the returning starTraverse overload reads after afterTraverse has run.
     */
    public static abstract class LineTraverseVisitor<T, R> extends VoidLineTraverseVisitor<T> {

        public abstract R getResult();
    }

    /**
     * Call order in starTraverse: beforeTraverse, then for each line lineTraverseStart, visit for
     * each node until false or the line ends, and lineTraverseFinished, and finally afterTraverse.
     * The start and finish hooks are skipped when the traversal is called with
     * callTraverseStartAndFinish false.
     */
    public static abstract class VoidLineTraverseVisitor<T> {

        public void beforeTraverse() {
        }

        public void lineTraverseStart(int lineIndex) {
        }

        /**
         *  Called if the line traverse has finished (or is terminated) indipendently from the reason.
         */
        public void lineTraverseFinished(int lineIndex) {

        }

        public void afterTraverse() {

        }

        /**
         * Visits the given node.
         * @param node Node to visit
         * @return false if the traversal is to be stopped
         */
        public abstract boolean visit(Node<T> node);
    }
    
   public interface NodeVisitor<T> {

        /**
         * Called, when a node is visited.
         * @param node node that was visited.
         * @param graph graph that contains node.
         * @result true, if the visit should be aborted.
         */
        boolean visitNode(Node<T> node, Graph<T> graph);
        
        /**
         * Called once per newly reached child during the searches; returning false keeps that
         * child out of the queue or stack, so its subtree is not explored from this parent.
         */
        boolean preVisit(Node<T> child, Node<T> parent, Graph<T> graph);
    }
}
