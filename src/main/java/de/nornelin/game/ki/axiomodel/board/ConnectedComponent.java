/*
 * Groups empty board nodes into components that are linked through placement edges, and estimates
 * how many two-node placements still fit into each component. The static
 * getEmptyConnectedComponents and the instance method getEmptyConnectedComponentsAfterTurn both do
 * a breadth-first traversal from each unmarked start node. They share one visitor and one marked
 * array indexed by node id, so nodes of a finished component are skipped afterwards. Each
 * component computes remainingTurns lazily through RemainingTurnsLazy. For up to ten nodes this
 * runs a backtracking search for the largest number of disjoint adjacent empty pairs; above ten it
 * returns only the size/2 bound.
 */
package de.nornelin.game.ki.axiomodel.board;

import com.google.j2objc.annotations.Weak;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.graph.Graph;
import de.nornelin.game.ki.axiomodel.graph.GraphAlgorithms;
import de.nornelin.game.ki.axiomodel.graph.Node;
import de.nornelin.game.ki.axiomodel.util.lazy.LazyValue;
import de.nornelin.game.ki.axiomodel.util.lazy.Lazzy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectedComponent {

    /**
     * Stored as passed in, without a copy; the order is the order in which the traversal visited
     * the nodes.
     */
    public final List<Node<AxioNodeAttributes>> nodes;
    /**
     * Board on which the component was found; calculateRemainingTurns uses it for neighbour
     * lookups and to size its used array from the node count.
     */
    @Weak
    private final Graph<AxioNodeAttributes> sourceGraph;

    /**
     * Computed on first access only; the parallel flag of the board's BoardInformation is handed
     * to Lazzy.lazyOf.
     */
    public final Lazzy<Integer> remainingTurns;

    public ConnectedComponent(List<Node<AxioNodeAttributes>> nodes, KiAxioBoard sourceGraph) {
        this.nodes = nodes; //wird derzeit nicht kopiert...

        // Keine defensive Kopie der ConnectedComponents als Resultat weil Immutability garantiert wird.
        // verändern der übergebenen liste hat keinen Einfluss auf diese Instanz und der innere Status des Systems
        // ändert sich ja nicht (keine mutable Objekte im Graphen).
        this.sourceGraph = sourceGraph;

        LazyValue<Integer> lazyValue = new RemainingTurnsLazy();
        this.remainingTurns = Lazzy.lazyOf(lazyValue, sourceGraph.boardInformation.parallel);
    }

    /**
     * Fewer than two nodes give 0 and exactly two give 1. Otherwise maxPossible is size/2 rounded
     * down, so 7 nodes give 3 and 8 give 4. Components with more than ten nodes skip the
     * exponential search and return that bound, so 12 nodes give 6.
     */
    private int calculateRemainingTurns(List<Node<AxioNodeAttributes>> componentNodes, Graph<AxioNodeAttributes> graph) {
        int size = componentNodes.size();
        if (size < 2) {
            return 0;
        } else if (size == 2) {
            return 1;
        }

        int maxPossible;
        if (size % 2 == 0) { //Gerade
            maxPossible = size / 2;
        } else {
            maxPossible = (size - 1) / 2;
        }

        if (size > 10) { // bei größeren Components nur die Obergrenze als Abschätzung
            return maxPossible;
        }

        // The exact search starts with 0 pairs and a used array covering every node id of the
        // graph, not just this component.
        return calculateRemainingTurns(componentNodes, graph, 0, maxPossible, new boolean[graph.getNodes().size()]);
    }

    /**
     * Splits this component after a turn has occupied originCenter and originNeighbour, evaluating
     * the colours on the board produced by the turn. The two placed nodes are dropped first, then
     * the remaining nodes are regrouped, because a placement can cut one component into several.
     */
    public List<ConnectedComponent> getEmptyConnectedComponentsAfterTurn(Turn turn, Node<AxioNodeAttributes> originCenter, Node<AxioNodeAttributes> originNeighbour) {
        KiAxioBoard graph = turn.getBoardAfterThisTurn();
        Node<AxioNodeAttributes> center = originCenter;
        Node<AxioNodeAttributes> neighbour = originNeighbour;


        // The capacity assumes both placed nodes belong to this component; with fewer than two
        // nodes the negative capacity makes ArrayList throw IllegalArgumentException.
        List<Node<AxioNodeAttributes>> newNodes = new ArrayList<>(this.nodes.size() - 2);
        for (Node<AxioNodeAttributes> node : this.nodes) {
            if (!node.fastEquals(center) && !node.fastEquals(neighbour)) {
                newNodes.add(node);
            }
        }

        // Indexed by node id on the new board, so it has to be sized from that board's node count.
        boolean[] marked = new boolean[graph.getNodes().size()];

        List<ConnectedComponent> components = new ArrayList<>(4);

        // Created with a null list; reset must supply a fresh list before every traversal,
        // otherwise visitNode would add to null.
        ConnectedComponentNodeVisitor visitor = new ConnectedComponentNodeVisitor(null, marked);


        for (int i = 0; i < newNodes.size(); i++) {
            // A start node already placed in an earlier component is skipped, so no component is
            // built twice.
            if (!marked[newNodes.get(i).getNodeId()]) {

                List<Node<AxioNodeAttributes>> currentComponent = new ArrayList<>(16);

                visitor.reset(currentComponent);
                GraphAlgorithms.breadthFirstTraversal(graph, newNodes.get(i), visitor, true);

                ConnectedComponent comp = new ConnectedComponent(currentComponent, graph);

                // Marking only after the traversal is what makes later preVisit calls and the
                // outer loop ignore these nodes.
                for (Node<AxioNodeAttributes> node : comp.nodes) {
                    marked[node.getNodeId()] = true;
                }

                if (!components.contains(comp)) {
                    components.add(comp);
                }
            }
        }

        return components;
    }

    /**
     * Maps every node of every empty component to its shared ConnectedComponent instance, so a
     * caller can look up a node's component directly. Start nodes are taken in list order; nodes
     * already marked are skipped.
     */
    public static Map<Node<AxioNodeAttributes>, ConnectedComponent> getEmptyConnectedComponents(List<Node<AxioNodeAttributes>> emptyNodes, KiAxioBoard graph) {

        boolean[] marked = new boolean[graph.getNodes().size()];

        // geschätzte leere knoten plus reichlich reserve
        Map<Node<AxioNodeAttributes>, ConnectedComponent> componentMap = new HashMap<>(emptyNodes.size() * 2, 0.75f);

        ConnectedComponentNodeVisitor visitor = new ConnectedComponentNodeVisitor(null, marked);

        for (int i = 0; i < emptyNodes.size(); i++) {
            if (!marked[emptyNodes.get(i).getNodeId()]) {

                List<Node<AxioNodeAttributes>> currentComponent = new ArrayList<>(16);

                visitor.reset(currentComponent);
                GraphAlgorithms.breadthFirstTraversal(graph, emptyNodes.get(i), visitor, true);

                ConnectedComponent comp = new ConnectedComponent(currentComponent, graph);

                // marken der knoten dieser Component
                for (Node<AxioNodeAttributes> node : comp.nodes) {
                    // All nodes of one component map to the same instance, so its lazy
                    // remainingTurns is computed at most once per component.
                    componentMap.put(node, comp);
                    marked[node.getNodeId()] = true;
                }
            }
        }

        return componentMap;
    }

    /**
     * @param nodes  Alle noch nicht besetzten Knoten dieses zusammenhängenden Components
     * @param graph  Graph, in dem die Nachbarschaften der Knoten gesucht werden
     * @param matchCount Anzahl der bisher gebildeten Paare (Start 0)
     * @param maxPossible Obergrenze der möglichen Paare dieses Components
     * @param used bereits belegte Knoten, nach Knoten-Id
     * @return Maximal erreichbare Anzahl an Zügen in diesem Component
     */
    private int calculateRemainingTurns(List<Node<AxioNodeAttributes>> nodes, Graph<AxioNodeAttributes> graph, int matchCount, final int maxPossible, final boolean[] used) {
        // Tries every unused node together with each empty, unused placement neighbour as a pair.
        // It recurses on a copy of used with both nodes marked and keeps the best result. Example:
        // for the path a-b-c with maxPossible 1, pairing a-b recurses; there c finds no free
        // neighbour and returns matchCount 1, which reaches the bound and ends the search.
        boolean foundPair = false;
        int currentMax = matchCount;
        // -1 means that no pair has been evaluated yet; foundPair decides below whether this value
        // or matchCount is returned.
        int foundMax = -1; // -1 solange noch kein Paar gefunden wurde
        for (int i = 0; i < nodes.size(); i++) {
            // Once a branch has reached the bound, the remaining start nodes cannot improve it.
            if(foundMax >= maxPossible){
                currentMax = foundMax;
                break;
            }

            if(!used[nodes.get(i).getNodeId()]) {
                Node<AxioNodeAttributes> nodeA = nodes.get(i);
                for (Node<AxioNodeAttributes> nodeB : nodeA.getOutgoingPlacementEdges(graph)) {
                    // Neighbour lookups may yield null, for example outside the board.
                    if (nodeB != null) {
                        if (nodeB.getAttribute().color == AxioColor.EMPTY) {

                            if (!used[nodeB.getNodeId()]) {
                                foundPair = true;

                                // Each pair gets its own copy, so sibling branches do not see each
                                // other's marks; sharing one array would block nodes that are free
                                // in the other branch.
                                boolean[] copyUsed = Arrays.copyOf(used, used.length); //Kopie innerhalb der Schleife (es sollten nur gemachte nachbarschaften markiert werden)
                                copyUsed[nodeA.getNodeId()] = true;
                                copyUsed[nodeB.getNodeId()] = true;
                                int subMax = calculateRemainingTurns(nodes, graph, matchCount + 1, maxPossible, copyUsed);
                                if (subMax > foundMax) {
                                    foundMax = subMax;
                                    if (foundMax == maxPossible) { // Obergrenze erreicht, mehr geht nicht
                                        currentMax = foundMax;
                                        break;
                                    } else if (foundMax > maxPossible) {
                                        throw new IllegalStateException("foudMax bigger than maxPossible");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Without any further pair, the pairs formed along this path (matchCount) are the result.
        if (foundPair) {
            currentMax = foundMax;
        }

        return currentMax;
    }

    /**
     * Reads the outer instance's nodes and sourceGraph, so the value always refers to this
     * component's own board.
     */
    private final class RemainingTurnsLazy implements LazyValue<Integer>{


        @Override
        public Integer computeValue() {
            return calculateRemainingTurns(nodes, sourceGraph);
        }
    }

    /**
     * Collects the visited nodes into the list set by reset and decides in preVisit which
     * neighbours the traversal may expand.
     */
    private static class ConnectedComponentNodeVisitor implements GraphAlgorithms.NodeVisitor<AxioNodeAttributes> {

        private List<Node<AxioNodeAttributes>> currentComponent;
        private final boolean[] marked;

        public ConnectedComponentNodeVisitor(List<Node<AxioNodeAttributes>> currentComponent, boolean[] marked) {
            this.currentComponent = currentComponent;
            this.marked = marked;
        }

        @Override
        public boolean visitNode(Node<AxioNodeAttributes> currentNode, Graph<AxioNodeAttributes> graph) {
            currentComponent.add(currentNode);
            return false;
        }

        public void reset(List<Node<AxioNodeAttributes>> component) {
            this.currentComponent = component;

        }

        @Override
        public boolean preVisit(Node<AxioNodeAttributes> preVisitNode, Node<AxioNodeAttributes> expandedNode, Graph<AxioNodeAttributes> graph) {
            // A neighbour is admitted only if it is empty, is not part of an earlier component and
            // is connected to the expanded node by a placement edge.
            return preVisitNode.getAttribute().color == AxioColor.EMPTY
                    && !marked[preVisitNode.getNodeId()]
                    && preVisitNode.isPlacementEdge(expandedNode);
        }
    }

}
