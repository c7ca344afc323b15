/*
 * Models a game board as a graph whose nodes carry a colour and a position, and derives figures
 * from it for the AI: per-colour point potentials, ways to gain points, estimated and exact turns
 * left, and candidate turns for a player. The costly figures are wrapped in Lazzy values that the
 * constructor creates, so nothing is computed until a getter asks for it, and
 * boardInformation.parallel is passed to each of them. The map of connected empty components is
 * either built from scratch or derived from a predecessor board plus the turn that led here. The
 * exact turns-left count then sums the remaining turns of those components. Subclasses supply node
 * storage and lookup and the board that follows a turn, while edges here are resolved through each
 * node's neighbour positions.
 */
package de.nornelin.game.ki.axiomodel.board;

import com.google.j2objc.annotations.Weak;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.Player;
import de.nornelin.game.ki.axiomodel.Stone;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.graph.Graph;
import de.nornelin.game.ki.axiomodel.graph.GraphAlgorithms;
import de.nornelin.game.ki.axiomodel.graph.Node;
import de.nornelin.game.ki.axiomodel.util.lazy.LazyValue;
import de.nornelin.game.ki.axiomodel.util.lazy.Lazzy;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Edges are symmetric: every incoming-edge query is answered with the matching outgoing one, and a
 * node's neighbours come from its list of neighbour positions, indexed by direction.
 */
public abstract class KiAxioBoard implements Graph<AxioNodeAttributes> {

    /**
     * Shared layout data: the length of nachbarn gives the number of directions and decides how
     * placement edges are built; it also holds the team flag, node and start-field counts,
     * maxPoints, the parallel flag and the switch for the turn-generation heuristic.
     */
    protected final BoardInformation boardInformation;

    /**
     * Gibt die Variante des Spielbrettes auf Basis der Nachbaranzahl und des Teammodus zurück
     *
     * @return Board Variante
     */
    public Variant getBoardVariant() {
        // The variant found here also fixes which regular colours receive keys in every per-colour
        // map and which indices the array comparisons visit.
        return Variant.getByLength(boardInformation.nachbarn.length, boardInformation.team);
    }

    /**
     * Only when both oldBoard and turn are non-null are the components derived incrementally; if
     * either is null, the full computation over all empty nodes is used instead.
     */
    public KiAxioBoard(BoardInformation boardInformation, KiAxioBoard oldBoard, Turn turn) {
        this.boardInformation = boardInformation;
        if (oldBoard != null && turn != null) {
            // This lazy keeps references to the old board and the turn until its value is first
            // computed.
            components = Lazzy.lazyOf(new EmptyConnectedComponentsFromTurnLazy(oldBoard, turn), boardInformation.parallel);
        } else {
            components = Lazzy.lazyOf(new EmptyConnectedComponentsInitLazy(), boardInformation.parallel);
        }

        doubleColorPointPotential = Lazzy.lazyOf(new DoubleColorPointPotentialLazy(), boardInformation.parallel);
        singleColorPointPotential = Lazzy.lazyOf(new SingleColorPointPotentialLazy(), boardInformation.parallel);
        starTraverseBasedIndicators = Lazzy.lazyOf(new StarBasedIndicatorLazy(), boardInformation.parallel);
        turnsLeft = Lazzy.lazyOf(new TurnsLeftLazy(), boardInformation.parallel);
    }

    /**
     * Only the component holding both turn positions can change, so every other component object
     * is reused as is, and the affected one is replaced by the pieces that
     * getEmptyConnectedComponentsAfterTurn returns.
     */
    private Map<Node<AxioNodeAttributes>, ConnectedComponent> generateConnectedComponentsFromTurn(KiAxioBoard oldBoard,
                                                                                                  Turn turn) {
        Map<Node<AxioNodeAttributes>, ConnectedComponent> oldComps = oldBoard.components.getValue();
        Set<ConnectedComponent> cmp = new HashSet<ConnectedComponent>();
        for (Map.Entry<Node<AxioNodeAttributes>, ConnectedComponent> entry : oldComps.entrySet()) {
            if (!cmp.contains(entry.getValue())) {
                cmp.add(entry.getValue());
            }
        }

        // hol das passende Set aus den Komponten
        Node<AxioNodeAttributes> center = oldBoard.getNode(turn.centerPosition);
        Node<AxioNodeAttributes> neighbour = oldBoard.getNode(turn.neighbourPosition);

        ConnectedComponent comp = oldComps.get(center);
        // Components are compared by reference, which works because one component object is stored
        // under each of its nodes; a turn whose two fields lie in different components is rejected
        // with IllegalArgumentException.
        if (comp != oldComps.get(neighbour)) {
            throw new IllegalArgumentException("Turn positions not in same component");
        }
        // baue die neuen Komponenten aus dem gefundenen Set
        List<ConnectedComponent> newComps = comp.getEmptyConnectedComponentsAfterTurn(turn, center, neighbour);
        // The capacity is an estimate built from the old entry count and the number of new pieces,
        // doubled to leave room under HashMap's default load factor.
        Map<Node<AxioNodeAttributes>, ConnectedComponent> newCompMap =
                new HashMap<Node<AxioNodeAttributes>, ConnectedComponent>((oldComps.size() - 1 + newComps.size()) * 2);

        // Copies every node whose component is not the replaced one, again by identity.
        for (Map.Entry<Node<AxioNodeAttributes>, ConnectedComponent> entry : oldComps.entrySet()) {
            if (entry.getValue() != comp) {
                newCompMap.put(entry.getKey(), entry.getValue());
            }
        }

        // Each node of each new piece is mapped to that piece; nodes of the old component that
        // belong to no new piece drop out of the result.
        for (ConnectedComponent newComp : newComps) {
            for (Node<AxioNodeAttributes> node : newComp.nodes) {
                newCompMap.put(node, newComp);
            }
        }
        // Returned unmodifiable because the map may be shared with boards derived later.
        return Collections.unmodifiableMap(newCompMap);
    }

    /**
     * A board without a predecessor builds its components from scratch when they are first
     * requested.
     */
    public KiAxioBoard(BoardInformation boardInformation) {
        this(boardInformation, null, null);
    }

    /**
     * Keeps a per-colour running maximum over the variant's regular colours only; indices are enum
     * ordinals, so both arrays must span AxioColor.values().length. Example: a max of 3 and a new
     * value of 5 for one colour leave 5.
     */
    private void checkPointsBetter(int[] currentMax, int[] newPotential) {
        for (AxioColor color : AxioColor.getRegularColors(getBoardVariant())) {
            int index = color.ordinal();
            if (currentMax[index] < newPotential[index]) {
                currentMax[index] = newPotential[index];
            }
        }
    }

    /**
     * Map form of the running maximum: a colour is updated only when both maps hold it, so a
     * missing key leaves the current value untouched.
     */
    private void checkPointsBetter(Map<AxioColor, Double> currentMax, Map<AxioColor, Double> newPotential) {
        for (AxioColor color : AxioColor.getRegularColors(getBoardVariant())) {
            if (currentMax.containsKey(color) && newPotential.containsKey(color) && currentMax.get(color) < newPotential.get(color)) {
                currentMax.put(color, newPotential.get(color));
            }
        }
    }

    /**
     * Adds the star values of the two fields a stone would cover and keeps the larger total.
     * Example: the centre gives 2 for a colour and the neighbour gives 3, against a max of 4, so
     * the max becomes 5.
     */
    private void checkPointsBetter(int[] currentMax, int[] newPotentialMaxCenter, int[] newPotentialMaxNeighbour) {
        for (AxioColor color : AxioColor.getRegularColors(getBoardVariant())) {
            int index = color.ordinal();
            int sum = newPotentialMaxCenter[index] + newPotentialMaxNeighbour[index];
            if (sum > currentMax[index]) {
                currentMax[index] = sum;
            }
        }
    }

    /**
     * Map form of the two-field sum; colours missing from any of the three maps are skipped.
     */
    private void checkPointsBetter(Map<AxioColor, Double> currentMax, Map<AxioColor, Double> newPotentialMaxCenter,
                                   Map<AxioColor, Double> newPotentialMaxNeighbour) {
        for (AxioColor color : AxioColor.getRegularColors(getBoardVariant())) {
            if (currentMax.containsKey(color) && newPotentialMaxCenter.containsKey(color) && newPotentialMaxNeighbour.containsKey(color)) {
                double sum = newPotentialMaxCenter.get(color) + newPotentialMaxNeighbour.get(color);
                if (sum > currentMax.get(color)) {
                    currentMax.put(color, sum);
                }
            }
        }
    }

    /**
     * gibt die Hälfte der nicht als Startfeld belegten Felder auf dem Brett zurück
     *
     * @return turn left
     */
    public int approximateMaxTurnsLeft() {
        // Each turn fills two fields, and integer division rounds down. Example: 91 nodes and 6
        // start fields give 85 / 2 = 42.
        return (this.boardInformation.nodeCount - this.boardInformation.startFields) / 2;
    }

    /**
     * schätzt die verbleibenden Züge anhand der leeren Felder mit mindestens einem leeren Nachbarn
     *
     * @return geschätzte Anzahl verbleibender Züge
     */
    public int approximateTurnsLeft() {
        // Counts the empty fields that still have at least one empty placement neighbour, i.e.
        // fields a two-field stone could still use, and halves that count. Example: 7 such fields
        // give 3.
        int sum = 0;
        for (Node<AxioNodeAttributes> node : getNodes()) {
            if (node.getAttribute().color == AxioColor.EMPTY) {
                boolean hasEmptyNeighbour = false;

                Node<AxioNodeAttributes>[] neighbours = node.getOutgoingPlacementEdges(this);


                // The loop stops at the first empty neighbour, so each field adds at most 1 to the
                // sum.
                for (int i = 0; i < neighbours.length && !hasEmptyNeighbour; i++) {
                    if (neighbours[i] != null && neighbours[i].getAttribute().color == AxioColor.EMPTY) {
                        hasEmptyNeighbour = true;
                        sum++;
                    }
                }
            }
        }

        return sum / 2;
    }

    /**
     * Integer counterpart of the map-based potentials: in one pass it builds the single-field
     * maximum, the two-field maximum and the ways-to-point count, all indexed by colour ordinal.
     * The node-id arrays require ids from 0 to nodes.size() - 1.
     */
    private StarTraverseBasedIndicators determineStarTraverseBasedIndicatorsIntegerBased() {
        List<Node<AxioNodeAttributes>> nodes = getNodes();
        final int colorSize = AxioColor.values().length;
        int[] currentDoubleMax = new int[colorSize];
        int[] currentSingleMax = new int[colorSize];
        // Star results stored by node id, so a field's lines are walked only once even when it is
        // met both as a centre and as someone's neighbour.
        int[][] cache = new int[nodes.size()][];
        int[] waysToPoint = new int[colorSize];
        // Marks fields already used as the first half of a counted placement, so the same empty
        // pair is not counted again from the other side.
        boolean[] assignedEmptyNodes = new boolean[nodes.size()];

        for (Node<AxioNodeAttributes> node : nodes) {

            // Autorelease-Pool für die Objective-C-Übersetzung
            Nativ.j2oc("@autoreleasepool {");

            if (node.getAttribute().color == AxioColor.EMPTY) {

                // All outgoing edges are used here: a coloured neighbour may lie in any direction,
                // while the empty-neighbour tests also require isPlacementEdge.
                Node<AxioNodeAttributes>[] neighbours = node.getOutgoingEdges(this);
                boolean hasEmptyNeighbour = false;
                boolean hasColorNeighbour = false;
                boolean hasUnassignedEmptyNeighbour = false;


                // Each flag stays true once set; the else branches run only while a flag is still
                // false, so they leave it false.
                for (int i = 0; i < neighbours.length; i++) {
                    if (neighbours[i] != null) {
                        if (!hasEmptyNeighbour && node.isPlacementEdge(neighbours[i])) {
                            if (neighbours[i].getAttribute().color == AxioColor.EMPTY) {
                                hasEmptyNeighbour = true;
                            } else {
                                hasEmptyNeighbour = false;
                            }
                        }
                        // An empty placement neighbour counts here only if it has not yet been
                        // marked as assigned.
                        if (!hasUnassignedEmptyNeighbour && !assignedEmptyNodes[neighbours[i].getNodeId()] && node.isPlacementEdge(neighbours[i])) {

                            if (neighbours[i].getAttribute().color == AxioColor.EMPTY) {
                                hasUnassignedEmptyNeighbour = true;
                            } else {
                                hasUnassignedEmptyNeighbour = false;
                            }
                        }
                        if (!hasColorNeighbour) {
                            if (neighbours[i].getAttribute().color != AxioColor.EMPTY) {
                                hasColorNeighbour = true;
                            } else {
                                hasColorNeighbour = false;
                            }
                        }
                    }
                }

                // Only empty fields that touch a coloured stone and also have an empty placement
                // neighbour, and so could take a stone, contribute.
                if (hasEmptyNeighbour && hasColorNeighbour) {

                    // The field is marked only if it still had an unassigned empty neighbour.
                    // Example: empty A and B are adjacent and both touch red; A is met first, sees
                    // B unassigned, is marked and adds 1 for red; at B the only empty neighbour A
                    // is already marked, so nothing more is counted.
                    assignedEmptyNodes[node.getNodeId()] = hasUnassignedEmptyNeighbour;
                    boolean[] colorsAlreadyScoredForField = new boolean[colorSize];
                    int[] chosenNodeResult;
                    if (cache[node.getNodeId()] != null) {
                        chosenNodeResult = cache[node.getNodeId()];
                    } else {
                        int[] currentPoints = new int[colorSize];
                        // Direction i is followed by asking each visited node for its own edge
                        // with the same index, so the walk keeps a straight line.
                        int directionCount = node.getOutgoingEdges(this).length;

                        // For each direction, walk outward while stones keep the colour of the
                        // first stone met; an empty first field adds nothing. Example: red, red,
                        // blue in one direction adds 2 to red.
                        for (int i = 0; i < directionCount; i++) {
                            AxioColor currentColor = null;
                            Node<AxioNodeAttributes> current = node.getOutgoingEdge(this, i);
                            // A null node ends the walk.
                            while (current != null) {
                                if (currentColor == null) {
                                    currentColor = current.getAttribute().color;
                                    if (currentColor == AxioColor.EMPTY) {
                                        break;
                                    }
                                }
                                if (current.getAttribute().color == currentColor) {
                                    currentPoints[currentColor.ordinal()]++;
                                    current = current.getOutgoingEdge(this, i);
                                } else {
                                    break;
                                }
                            }
                        }
                        chosenNodeResult = currentPoints;
                        cache[node.getNodeId()] = chosenNodeResult;
                    }
                    // The single potential is the best star of any one qualifying field.
                    checkPointsBetter(currentSingleMax, chosenNodeResult);
                    for (int i = 0; i < neighbours.length; i++) {
                        if (neighbours[i] != null) {
                            AxioColor color = neighbours[i].getAttribute().color;
                            // A colour counts at most once per field, and only when the field
                            // still had an unassigned empty neighbour.
                            if (hasUnassignedEmptyNeighbour && color != AxioColor.EMPTY && !colorsAlreadyScoredForField[color.ordinal()]) {
                                colorsAlreadyScoredForField[color.ordinal()] = true;
                                waysToPoint[color.ordinal()]++;
                            }
                            // The field and an empty placement neighbour form one possible stone
                            // position, and their two stars are summed for the double potential.
                            if (neighbours[i].getAttribute().color == AxioColor.EMPTY && node.isPlacementEdge(neighbours[i])) {
                                int[] neighbourResult;
                                if (cache[neighbours[i].getNodeId()] != null) {
                                    neighbourResult = cache[neighbours[i].getNodeId()];
                                } else {
                                    // The same straight-line walk, run from the neighbour and
                                    // cached under its id.
                                    Node<AxioNodeAttributes> start = neighbours[i];
                                    int[] currentPoints = new int[colorSize];
                                    int directionCount = start.getOutgoingEdges(this).length;
                                    for (int i1 = 0; i1 < directionCount; i1++) {
                                        AxioColor currentColor = null;
                                        Node<AxioNodeAttributes> current = start.getOutgoingEdge(this, i1);
                                        while (current != null) {
                                            if (currentColor == null) {
                                                currentColor = current.getAttribute().color;
                                                if (currentColor == AxioColor.EMPTY) {
                                                    break;
                                                }
                                            }
                                            if (current.getAttribute().color == currentColor) {
                                                currentPoints[currentColor.ordinal()]++;
                                                current = current.getOutgoingEdge(this, i1);
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                    neighbourResult = currentPoints;
                                    cache[neighbours[i].getNodeId()] = neighbourResult;
                                }
                                checkPointsBetter(currentDoubleMax, chosenNodeResult, neighbourResult);
                            }
                        }
                    }
                }
            }

            Nativ.j2oc("}");

        }
        // The ways count is handed over as waysToPlace.
        return new StarTraverseBasedIndicators(currentSingleMax, currentDoubleMax, waysToPoint);
    }

    /**
     * Gibt die Anzahl der Punktmöglichkeiten für den Spieler zurück
     *
     * @return map with for each color the double value of the ways to get points
     */
    public Map<AxioColor, Double> determineWaysToGainPoints() {
        // Map-based ways count, different from the integer one: a neighbour already in
        // assignedNodes is not treated as empty, and every qualifying field is added to the set.
        // Example: adjacent empty A and B next to red give red 1, because at B its only empty
        // neighbour A is already assigned.
        List<Node<AxioNodeAttributes>> nodes = getNodes();
        Map<AxioColor, Double> waysToPoint = new EnumMap<AxioColor, Double>(AxioColor.class);
        for (AxioColor color : AxioColor.getRegularColors(getBoardVariant())) {
            waysToPoint.put(color, 0d);
        }
        // The size is only an initial capacity guess.
        Set<Node<AxioNodeAttributes>> assignedNodes = new HashSet<Node<AxioNodeAttributes>>(nodes.size() / 2 + 10);
        // One set is reused and cleared for each field, so each colour is counted at most once per
        // field.
        Set<AxioColor> colorsAlreadyScoredForField = EnumSet.noneOf(AxioColor.class);
        for (Node<AxioNodeAttributes> node : nodes) {
            if (node.getAttribute().color == AxioColor.EMPTY) {
                boolean hasEmptyNeighbour = false;
                boolean hasColorNeighbour = false;
                Node<AxioNodeAttributes>[] neighbours = node.getOutgoingEdges(this);
                for (int i = 0; i < neighbours.length; i++) {
                    if (neighbours[i] != null) {
                        if (!hasEmptyNeighbour && !assignedNodes.contains(neighbours[i])
                                && node.isPlacementEdge(neighbours[i])) {
                            if (neighbours[i].getAttribute().color == AxioColor.EMPTY) {
                                hasEmptyNeighbour = true;
                            } else {
                                hasEmptyNeighbour = false;
                            }
                        }
                        if (!hasColorNeighbour) {
                            if (neighbours[i].getAttribute().color != AxioColor.EMPTY) {
                                hasColorNeighbour = true;
                            } else {
                                hasColorNeighbour = false;
                            }
                        }
                    }
                }
                if (hasEmptyNeighbour && hasColorNeighbour) {
                    assignedNodes.add(node);
                    colorsAlreadyScoredForField.clear();
                    for (int i = 0; i < neighbours.length; i++) {
                        if (neighbours[i] != null) {
                            AxioColor color = neighbours[i].getAttribute().color;
                            if (color != AxioColor.EMPTY && !colorsAlreadyScoredForField.contains(color)) {
                                colorsAlreadyScoredForField.add(color);
                                // Relies on the colour already having a key, which the initial
                                // fill provides for every regular colour of the variant.
                                waysToPoint.put(color, waysToPoint.get(color) + 1);
                            }
                        }
                    }
                }
            }
        }
        // Returned read-only.
        return Collections.unmodifiableMap(waysToPoint);
    }

    /**
     * guessedSize only sets the initial list capacity; every empty node is collected regardless.
     */
    private List<Node<AxioNodeAttributes>> getEmptyNodes(int guessedSize) {
        List<Node<AxioNodeAttributes>> nodes = getNodes();
        List<Node<AxioNodeAttributes>> emptyNodes = new ArrayList<Node<AxioNodeAttributes>>(guessedSize);
        for (Node<AxioNodeAttributes> node : nodes) {
            if (node.getAttribute().color == AxioColor.EMPTY) {
                emptyNodes.add(node);
            }
        }
        return emptyNodes;
    }

    private Map<Node<AxioNodeAttributes>, ConnectedComponent> getEmptyConnectedComponents() {
        // Full computation over all empty nodes, used when no predecessor board is available.
        return ConnectedComponent.getEmptyConnectedComponents(getEmptyNodes(16), this);
    }

    /**
     * Berechnet einen genauen Wert nur wenn die geschätzte Menge an Runden unter einem boundary ist
     *
     * @param guessLimit Grenze, bis zu der genau gerechnet wird
     * @param isBonusTurn bei einem Bonuszug wird nur geschätzt
     * @return genaue oder geschätzte Anzahl verbleibender Züge
     */
    public int calcTurnsOrGuess(int guessLimit, boolean isBonusTurn) {
        // Only when not in a bonus turn and the estimate is at or below the limit is the exact,
        // component-based count used. Example: with a limit of 12, an estimate of 9 returns the
        // exact value, while an estimate of 15 returns 15.
        int guessed = approximateTurnsLeft();
        if (!isBonusTurn && guessed <= guessLimit) {
            return turnsLeft.getValue();
        }
        return guessed;
    }

    /**
     * The map holds one entry per node, so the distinct components are gathered first. Single-node
     * components are dropped because a two-field stone cannot fit in them, and the remaining turns
     * of the rest are summed.
     */
    private int calcTurnsLeft() {
        List<ConnectedComponent> comps = new ArrayList<ConnectedComponent>();

        for (Map.Entry<Node<AxioNodeAttributes>, ConnectedComponent> entry : components.getValue().entrySet()) {
            ConnectedComponent value = entry.getValue();
            if (value.nodes.size() > 1 && !comps.contains(value)) {
                comps.add(value);
            }
        }
        int sum = 0;
        for (ConnectedComponent comp : comps) {
            sum += comp.remainingTurns.getValue();
        }
        return sum;
    }

    /**
     * Map-based double potential: only placement neighbours are checked, and results are cached
     * per node so each field's star is traversed at most once.
     */
    private Map<AxioColor, Double> determineDoubleColorPointPotential() {
        List<Node<AxioNodeAttributes>> nodes = getNodes();
        Map<AxioColor, Double> potentials = new EnumMap<AxioColor, Double>(AxioColor.class);
        Map<Node<AxioNodeAttributes>, Map<AxioColor, Double>> cache = new HashMap<Node<AxioNodeAttributes>, Map<AxioColor, Double>>(
                nodes.size());
        for (AxioColor color : AxioColor.getRegularColors(getBoardVariant())) {
            potentials.put(color, 0d);
        }

        // One visitor serves every traversal: beforeTraverse builds a fresh map and getResult
        // hands it out and drops it, so each cached result is a separate map.
        PointPotentialVisitor visitor = new PointPotentialVisitor();
        for (Node<AxioNodeAttributes> node : nodes) {
            if (node.getAttribute().color == AxioColor.EMPTY) {
                Node<AxioNodeAttributes>[] neighbours = node.getOutgoingPlacementEdges(this);
                boolean hasEmptyNeighbour = false;
                boolean hasColorNeighbour = false;
                for (int i = 0; i < neighbours.length; i++) {
                    if (neighbours[i] != null) {
                        if (!hasEmptyNeighbour) {
                            if (neighbours[i].getAttribute().color == AxioColor.EMPTY) {
                                hasEmptyNeighbour = true;
                            } else {
                                hasEmptyNeighbour = false;
                            }
                        }
                        if (!hasColorNeighbour) {
                            if (neighbours[i].getAttribute().color != AxioColor.EMPTY) {
                                hasColorNeighbour = true;
                            } else {
                                hasColorNeighbour = false;
                            }
                        }
                    }
                }
                if (hasEmptyNeighbour && hasColorNeighbour) {
                    Map<AxioColor, Double> chosenNodeResult;
                    if (cache.containsKey(node)) {
                        chosenNodeResult = cache.get(node);
                    } else {
                        chosenNodeResult = GraphAlgorithms.starTraverse(this, node, visitor, true);
                        cache.put(node, chosenNodeResult);
                    }
                    for (int i = 0; i < neighbours.length; i++) {
                        // Each empty placement neighbour pairs with this field as one possible
                        // stone position.
                        if (neighbours[i] != null && neighbours[i].getAttribute().color == AxioColor.EMPTY) {
                            Map<AxioColor, Double> neighbourResult;
                            if (cache.containsKey(neighbours[i])) {
                                neighbourResult = cache.get(neighbours[i]);
                            } else {
                                neighbourResult = GraphAlgorithms.starTraverse(this, neighbours[i], visitor, true);
                                cache.put(neighbours[i], neighbourResult);
                            }

                            checkPointsBetter(potentials, chosenNodeResult, neighbourResult);
                        }
                    }
                }
            }
        }

        return Collections.unmodifiableMap(potentials);
    }

    /**
     * Same field filter as the double potential, but only the field's own star counts, so no cache
     * is needed.
     */
    private Map<AxioColor, Double> determineSingleColorPointPotential() {
        List<Node<AxioNodeAttributes>> nodes = getNodes();
        Map<AxioColor, Double> currentMax = new EnumMap<AxioColor, Double>(AxioColor.class);
        for (AxioColor color : AxioColor.getRegularColors(getBoardVariant())) {
            currentMax.put(color, 0d);
        }

        PointPotentialVisitor visitor = new PointPotentialVisitor();
        for (Node<AxioNodeAttributes> node : nodes) {
            if (node.getAttribute().color == AxioColor.EMPTY) {
                Node<AxioNodeAttributes>[] neighbours = node.getOutgoingPlacementEdges(this);
                boolean hasEmptyNeighbour = false;
                boolean hasColorNeighbour = false;
                for (int i = 0; i < neighbours.length; i++) {
                    if (neighbours[i] != null) {
                        if (!hasEmptyNeighbour) {
                            if (neighbours[i].getAttribute().color == AxioColor.EMPTY) {
                                hasEmptyNeighbour = true;
                            } else {
                                hasEmptyNeighbour = false;
                            }
                        }
                        if (!hasColorNeighbour) {
                            if (neighbours[i].getAttribute().color != AxioColor.EMPTY) {
                                hasColorNeighbour = true;
                            } else {
                                hasColorNeighbour = false;
                            }
                        }
                    }
                }
                if (hasEmptyNeighbour && hasColorNeighbour) {
                    // Each qualifying field is traversed once, and its star is compared against
                    // the running maximum.
                    Map<AxioColor, Double> newPotentialMax = GraphAlgorithms.starTraverse(this, node, visitor, true);
                    checkPointsBetter(currentMax, newPotentialMax);
                }
            }
        }
        return Collections.unmodifiableMap(currentMax);
    }

    /**
     * Gibt die Anzahl an Start nodes zurück
     *
     * @return Anzahl der Start nodes
     */
    public int numberOfStartNodes() {
        return boardInformation.startFields;
    }

    /**
     * Gibt die Summe an Punkten zurück bei denen der Sieg garantiert ist.
     *
     * @return the Summe an Punkte
     */
    public int getMaxPoints() {
        return boardInformation.maxPoints;
    }

    /**
     * Appends to result and returns that same list. Each stone from the given list is tried on
     * every empty node paired with every empty placement neighbour; unknown or empty stones are
     * skipped, and only turns that report themselves valid are kept.
     */
    public List<Turn> generatePossibleTurnsFromStones(List<Stone> stones, List<Turn> result,
                                                      List<Node<AxioNodeAttributes>> nodes, Player player, boolean isFirstMove,
                                                      boolean ignoreWithoutColoredNeighbour, boolean isBonusTurn) {
        List<Turn> turns = result;
        // Records stone and position combinations that already produced a valid Turn, so they are
        // not built again for another copy of the stone.
        Set<HashContainer> usedCombinations = new HashSet<HashContainer>();
        for (Stone stone : stones) {
            if (stone.isUnknown() || stone.isEmpty()) {
                continue;
            }

            for (Node<AxioNodeAttributes> node : nodes) {

                if (node.getAttribute().color != AxioColor.EMPTY) {
                    continue;
                }

                for (Node<AxioNodeAttributes> neighbour : node.getOutgoingPlacementEdges(this)) {

                    // The neighbour must be empty. When filtering is on, the node must also have a
                    // neighbour matching the stone's position colour, or the neighbour one
                    // matching its neighbour colour.
                    if (neighbour != null && (neighbour.getAttribute().color == AxioColor.EMPTY
                            && (!ignoreWithoutColoredNeighbour
                            || (node.getAttribute().hasMatchingColoredNeighbour(this, stone.positionColor))
                            || neighbour.getAttribute().hasMatchingColoredNeighbour(this, stone.neighbourColor)))) {
                        HashContainer container = new HashContainer(stone, node.getAttribute().position,
                                neighbour.getAttribute().position);

                        if (!usedCombinations.contains(container)) {

                            Turn turn = new Turn(
                                    node.getAttribute().position,
                                    neighbour.getAttribute().position,
                                    isFirstMove, player, stone, this, this.boardInformation, isBonusTurn);

                            // A combination is recorded only after its turn proves valid.
                            if (turn.isValid()) {
                                usedCombinations.add(container);
                                turns.add(turn);
                            }
                        }
                    }

                }

            }
        }

        return turns;
    }

    /**
     * A bonus turn offers only the lowest-valued stone, unfiltered. Otherwise the whole hand is
     * tried, filtered only when the heuristic is enabled and more than 10 turns are estimated; if
     * that yields nothing, the lowest-valued stone is retried without the filter.
     */
    public List<Turn> generatePossibleTurns(Player player, boolean isFirstMove, boolean isBonusTurn) {
        List<Turn> turns;
        if (isBonusTurn) {
            List<Node<AxioNodeAttributes>> nodes = getNodes();
            Stone currentMin = null;
            int currentMinValue = -1;
            // Lowest value by player.getPointSum; on a tie the earlier stone is kept because the
            // comparison is strict.
            for (Stone stone : player.hand) {
                int value = player.getPointSum(stone);
                if (currentMin == null || currentMinValue > value) {
                    currentMin = stone;
                    currentMinValue = value;
                }
            }


            List<Stone> s = new ArrayList<Stone>(1);
            s.add(currentMin);
            turns =
                    generatePossibleTurnsFromStones(s, new ArrayList<Turn>(), nodes, player, isFirstMove, false,
                            isBonusTurn);
        } else {
            List<Turn> turns1 = new ArrayList<Turn>();
            List<Node<AxioNodeAttributes>> nodes = getNodes();
            boolean ignoreWithoutColoredNeighbour;
            // Filtering only while many turns remain keeps the search narrow early and complete
            // near the end.
            if (approximateTurnsLeft() > 10) {
                ignoreWithoutColoredNeighbour = true;
            } else {
                ignoreWithoutColoredNeighbour = false;
            }
            turns = generatePossibleTurnsFromStones(player.hand, turns1, nodes, player, isFirstMove,
                    boardInformation.useTurnGenerationHeuristic && ignoreWithoutColoredNeighbour, isBonusTurn);

            // The fallback appends to the same, still empty, list.
            if (turns.size() == 0) {
                Stone currentMin = null;
                int currentMinValue = -1;
                for (Stone stone : player.hand) {
                    int value = player.getPointSum(stone);
                    if (currentMin == null || currentMinValue > value) {
                        currentMin = stone;
                        currentMinValue = value;
                    }
                }


                List<Stone> s = new ArrayList<Stone>(1);
                s.add(currentMin);
                turns =
                        generatePossibleTurnsFromStones(s, turns, nodes, player, isFirstMove, false, isBonusTurn);
            }
        }
        return turns;
    }

    /**
     * Adapter so the integer indicators are computed on first request.
     */
    private class StarBasedIndicatorLazy implements LazyValue<StarTraverseBasedIndicators> {

        @Override
        public StarTraverseBasedIndicators computeValue() {
            return determineStarTraverseBasedIndicatorsIntegerBased();
        }
    }

    /**
     * Three per-colour arrays indexed by AxioColor ordinal: best single-field potential, best
     * two-field potential and the ways-to-point count.
     */
    public static class StarTraverseBasedIndicators {
        public int[] singleColorPointPotential;
        public int[] doubleColorPointPotential;
        public final int[] waysToPlace;

        public StarTraverseBasedIndicators(int[] singleColorPointPotential,
                                           int[] doubleColorPointPotential,
                                           int[] waysToPlace) {
            this.singleColorPointPotential = singleColorPointPotential;
            this.doubleColorPointPotential = doubleColorPointPotential;
            this.waysToPlace = waysToPlace;
        }

        /**
         * Element-wise difference, this minus old, for every colour ordinal. Example: a single
         * potential of 5 now against 3 before gives 2. Both objects need arrays at least colorSize
         * long.
         */
        public StarTraverseBasedIndicators combineByDifference(StarTraverseBasedIndicators old) {
            final int colorSize = AxioColor.values().length;
            int[] combinedSingleColorPointPotential = new int[colorSize];
            int[] combinedDoubleColorPointPotential = new int[colorSize];
            int[] combinedWaysToPoint = new int[colorSize];

            for (int i = 0; i < colorSize; i++) {
                combinedSingleColorPointPotential[i] = this.singleColorPointPotential[i] - old.singleColorPointPotential
                        [i];
                combinedDoubleColorPointPotential[i] = this.doubleColorPointPotential[i] - old.doubleColorPointPotential
                        [i];
                combinedWaysToPoint[i] = this.waysToPlace[i] - old.waysToPlace[i];
            }
            return new StarTraverseBasedIndicators(combinedSingleColorPointPotential, combinedDoubleColorPointPotential
                    , combinedWaysToPoint);
        }
    }

    /**
     * Adapter for the map-based double potential.
     */
    private class DoubleColorPointPotentialLazy implements LazyValue<Map<AxioColor, Double>> {
        @Override
        public Map<AxioColor, Double> computeValue() {
            return determineDoubleColorPointPotential();
        }
    }

    /**
     * Adapter for the map-based single potential.
     */
    private class SingleColorPointPotentialLazy implements LazyValue<Map<AxioColor, Double>> {

        @Override
        public Map<AxioColor, Double> computeValue() {
            return determineSingleColorPointPotential();
        }
    }

    /**
     * Same run counting as the integer walk: per line it counts stones matching the first colour
     * met and returns false to end the line at an empty first field or a colour change.
     */
    private class PointPotentialVisitor extends GraphAlgorithms.LineTraverseVisitor<AxioNodeAttributes, Map<AxioColor
            , Double>> {

        private Map<AxioColor, Double> currentPoints = null;
        private AxioColor currentColor = null;

        public PointPotentialVisitor() {}

        @Override
        public void beforeTraverse() {
            // Generiere neue Map
            currentPoints = new EnumMap<AxioColor, Double>(AxioColor.class);

            for (AxioColor color : AxioColor.getRegularColors(getBoardVariant())) {
                currentPoints.put(color, 0d);
            }
            currentColor = null;
        }

        @Override
        public Map<AxioColor, Double> getResult() {
            // Speichere und generiere neu für nächste Berechnung
            Map<AxioColor, Double> ret = Collections.unmodifiableMap(currentPoints);
            // Because the map is dropped, the next traversal has to begin with beforeTraverse.
            currentPoints = null;
            return ret;
        }

        @Override
        public void lineTraverseStart(int directionIndex) {
            // Resetting per direction lets each line take its own colour from its first stone.
            currentColor = null;
        }

        @Override
        public boolean visit(Node<AxioNodeAttributes> node) {
            if (currentColor == null) {
                currentColor = node.getAttribute().color;

                if (currentColor == AxioColor.EMPTY) {
                    return false;
                }
            }

            if (node.getAttribute().color == currentColor) {
                // A colour without a key, i.e. one outside the variant's regular set, starts at 1.
                if (currentPoints.containsKey(currentColor)) {
                    currentPoints.put(currentColor, currentPoints.get(currentColor) + 1);
                } else {
                    currentPoints.put(currentColor, (double) 1);
                }
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Adapter for the full component computation.
     */
    private class EmptyConnectedComponentsInitLazy
            implements LazyValue<Map<Node<AxioNodeAttributes>, ConnectedComponent>> {

        @Override
        public Map<Node<AxioNodeAttributes>, ConnectedComponent> computeValue() {
            return getEmptyConnectedComponents();
        }
    }

    /**
     * Berechnet die neuen Komponenten aus den bestehenden ohne Neuberechnung des ganzen Graphen.
     */
    private class EmptyConnectedComponentsFromTurnLazy
            implements LazyValue<Map<Node<AxioNodeAttributes>, ConnectedComponent>> {

        private final KiAxioBoard board;
        @Weak
        private final Turn turn;

        public EmptyConnectedComponentsFromTurnLazy(KiAxioBoard oldBoard, Turn turn) {
            this.board = oldBoard;
            this.turn = turn;
        }

        @Override
        public Map<Node<AxioNodeAttributes>, ConnectedComponent> computeValue() {
            return generateConnectedComponentsFromTurn(board, turn);
        }
    }

    /**
     * Adapter for the exact component-based turn count.
     */
    private class TurnsLeftLazy implements LazyValue<Integer> {
        @Override
        public Integer computeValue() {
            return calcTurnsLeft();
        }
    }

    // ist unmodifiable map
    public final Lazzy<Map<Node<AxioNodeAttributes>, ConnectedComponent>> components;
    /**
     * Each lazy is created in the constructor and read through the getters.
     */
    private final Lazzy<Map<AxioColor, Double>> doubleColorPointPotential;
    private final Lazzy<Map<AxioColor, Double>> singleColorPointPotential;
    private final Lazzy<StarTraverseBasedIndicators> starTraverseBasedIndicators;
    private final Lazzy<Integer> turnsLeft;

    /**
     * Computes the integer indicators on first call.
     */
    public StarTraverseBasedIndicators getStarTraverseBasedIndicators() {
        return this.starTraverseBasedIndicators.getValue();
    }

    public Map<AxioColor, Double> getDoubleColorPointPotential() {
        return doubleColorPointPotential.getValue();
    }


    // Implementation of Graph Interface
    @Override
    public final Node<AxioNodeAttributes> getIncomingEdge(Node<AxioNodeAttributes> node, int index) {
        // Edges are undirected, so incoming and outgoing agree for every index.
        return getOutgoingEdge(node, index);
    }

    /**
     * Gibt eine liste mit allen Incoming Edges (referenziert auf anderen Node) zurück.
     * In den meisten Fällen ist das Zurückgelieferte identisch mit getOutgoingEdgesForNode, aber nicht garantiert.
     *
     * @param node wessen Incoming Edges zurückgegeben werden sollen
     * @return array mit allen Nodes auf die eine Edge zeigt.
     */
    @Override
    public Node<AxioNodeAttributes>[] getIncomingEdgesForNode(Node<AxioNodeAttributes> node) {
        return getOutgoingEdgesForNode(node);
    }

    @Override
    public Node<AxioNodeAttributes> getOutgoingEdge(Node<AxioNodeAttributes> node, int index) {
        // index is a direction into the node's neighbour positions, and the position is resolved
        // on this board.
        NodePosition nodePosition = node.getAttribute().getNeighbourPositions()[index];
        int row = nodePosition.zeile;
        int column = nodePosition.spalte;
        return getNode(row, column);
    }


    @Override
    public Node<AxioNodeAttributes>[] getOutgoingEdgesForNode(Node<AxioNodeAttributes> node) {
        NodePosition[] neighbourPositions = node.getAttribute().getNeighbourPositions();
        return getNodes(neighbourPositions);
    }

    public Map<AxioColor, Double> getSingleColorPointPotential() {
        return singleColorPointPotential.getValue();
    }

    @Override
    public Node<AxioNodeAttributes>[] getIncomingPlacementEdgesForNode(Node<AxioNodeAttributes> node) {
        // Boards with 8 or more directions use only the first half of the directions for
        // placement, stored in a four-slot array; e.g. 8 directions fill all four slots. With
        // fewer than 8 directions every outgoing edge is a placement edge.
        if (this.boardInformation.nachbarn.length < 8) {
            return getOutgoingEdgesForNode(node);
        } else {
            int half = this.boardInformation.nachbarn.length / 2;
            Node<AxioNodeAttributes>[] nodes = new BoardNode[4];
            for (int i = 0; i < half; i++) {
                nodes[i] = getOutgoingEdge(node, i);
            }
            return nodes;
        }
    }

    @Override
    public Node<AxioNodeAttributes>[] getOutgoingPlacementEdgesForNode(Node<AxioNodeAttributes> node) {
        // Same split as the incoming variant, so placement edges stay symmetric.
        if (this.boardInformation.nachbarn.length < 8) {
            return getOutgoingEdgesForNode(node);
        } else {
            int half = this.boardInformation.nachbarn.length / 2;
            Node<AxioNodeAttributes>[] nodes = new BoardNode[4];
            for (int i = 0; i < half; i++) {
                nodes[i] = getOutgoingEdge(node, i);
            }
            return nodes;
        }
    }

    /**
     * Führt den übergebenen Zug durch und gibt ein neues Brett zurück
     *
     * @param turn Der Zug der durchgeführt werden soll
     * @return Das neue Board
     */
    public abstract KiAxioBoard generateBoardAfterTurn(Turn turn);

    /**
     * Gibt eine Kreation einer Node zurück falls diese noch nicht in der internen NodeList existiert
     *
     * @param nodePosition die Node die gesucht oder kreiert werden soll
     * @return die Node
     */
    @Override
    public abstract Node<AxioNodeAttributes> getNode(NodePosition nodePosition);

    /**
     * Implemented by subclasses over their node storage.
     */
    public abstract Set<Node<AxioNodeAttributes>> getNodeSet();

    /**
     * Gibt mehrere Nodes zurück
     *
     * @param nodePositions NodePositions
     * @return Array von Nodes
     */
    @Override
    public abstract Node<AxioNodeAttributes>[] getNodes(NodePosition[] nodePositions);

}
