/*
 * Records the nodes changed by a chain of turns, keyed by position. Each Diff holds the two nodes
 * of one turn and an unmodifiable map that merges its parent's map with these two entries. The
 * newest Diff therefore answers lookups for every change since the base board without walking up
 * the chain. chooseNode returns the changed node for a position, or else the given node.
 */
package de.nornelin.game.ki.axiomodel.board;

import de.nornelin.game.ki.axiomodel.graph.Node;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Diff {

    public final Node<AxioNodeAttributes> centerDiffNode;
    public final Node<AxioNodeAttributes> neighbourDiffNode;
    public final Diff parent;
    public final Map<NodePosition, Node<AxioNodeAttributes>> diffMap;


    /**
     * Root of a chain with no parent; if both nodes had the same position, the second put would
     * leave a single entry.
     */
    public Diff(Node<AxioNodeAttributes> centerDiffNode, Node<AxioNodeAttributes> neighbourDiffNode) {
        this.centerDiffNode = centerDiffNode;
        this.neighbourDiffNode = neighbourDiffNode;
        this.parent = null;

        Map<NodePosition, Node<AxioNodeAttributes>> tmpMap = new LinkedHashMap<>(2);
        tmpMap.put(centerDiffNode.getAttribute().position, centerDiffNode);
        tmpMap.put(neighbourDiffNode.getAttribute().position, neighbourDiffNode);
        this.diffMap = Collections.unmodifiableMap(tmpMap);
    }

    /**
     * parent must not be null, because prepareDiffMap reads parent.diffMap.
     */
    public Diff(Node<AxioNodeAttributes> centerDiffNode, Node<AxioNodeAttributes> neighbourDiffNode, Diff parent) {
        this.centerDiffNode = centerDiffNode;
        this.neighbourDiffNode = neighbourDiffNode;
        this.parent = parent;

        this.diffMap = prepareDiffMap();
    }

    public boolean contains(NodePosition pos){
        return this.diffMap.containsKey(pos);
    }

    public Node<AxioNodeAttributes> getNode(NodePosition pos){
        return this.diffMap.get(pos);
    }

    private Map<NodePosition, Node<AxioNodeAttributes>> prepareDiffMap(){
        // Sized for the parent's entries plus the two new ones; the parent map is copied, not
        // shared.
        Map<NodePosition, Node<AxioNodeAttributes>> map = new LinkedHashMap<>(parent.diffMap.size() + 2);
        for(Map.Entry<NodePosition, Node<AxioNodeAttributes>> entry : parent.diffMap.entrySet()){
            map.put(entry.getKey(), entry.getValue());
        }
        // A turn may not touch a position that an earlier turn in the chain already changed;
        // center and neighbour are only checked against the parent entries, not against each
        // other.
        if(map.containsKey(centerDiffNode.getAttribute().position) || map.containsKey(neighbourDiffNode.getAttribute().position)){
            throw new IllegalArgumentException("center or neighbour node already in Diffmap");
        }
        map.put(centerDiffNode.getAttribute().position, centerDiffNode);
        map.put(neighbourDiffNode.getAttribute().position, neighbourDiffNode);

        return Collections.unmodifiableMap(map);
    }

    public Node<AxioNodeAttributes> chooseNode(Node<AxioNodeAttributes> node){
        // Falls back to the node passed in when its position has not been changed.
        return this.diffMap.containsKey(node.getAttribute().position) ? this.diffMap.get(node.getAttribute().position) : node;
    }
}
