/*
 * Immutable row/column pair used as a map key for board positions. The hash is computed once in
 * the constructor, and equals compares both coordinates. calculateNeighbourPositions turns offset
 * pairs into pooled positions.
 */
package de.nornelin.game.ki.axiomodel.board;

import java.io.Serializable;

public class NodePosition implements Serializable {

    /**
     * Spaltennummer
     */
    public final int spalte;
    /**
     * Zeilennummer
     */
    public final int zeile;

    private final int hash;

    public NodePosition(int zeile, int spalte) {
        this.spalte = spalte;
        this.zeile = zeile;

        this.hash = this.calcHash();
    }

    /**
     * Each nachbarn[i] is a {row offset, column offset} pair, added to this position; the result
     * keeps the order of nachbarn.
     */
    public NodePosition[] calculateNeighbourPositions(final int[][] nachbarn, NodePositionPool nodePositionPool){
        NodePosition[] neighbourPositions = new NodePosition[nachbarn.length];
        for (int i = 0; i < nachbarn.length; i++) {
            neighbourPositions[i] = nodePositionPool.getNodePosition(
                    zeile + nachbarn[i][0], spalte + nachbarn[i][1]
            );
        }
        return neighbourPositions;
    }

    private int calcHash(){
        // For zeile 2, spalte 3 this gives (31+3)*31+2 = 1056. Different positions can share a
        // value: zeile 31, spalte 0 and zeile 0, spalte 1 both give 992.
        return (31 + this.spalte) * 31 + this.zeile;
    }

    @Override
    public int hashCode() {
        //schlechter haschode wg wertebereich ..
        return this.hash;
    }

    /**
     * Compares hashes only, so the two positions from the calcHash example count as equal here,
     * unlike with equals.
     */
    public boolean hashEquals(NodePosition position){
        return position != null && this.hash == position.hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class comparison means an instance of a subclass is never equal to a plain
        // NodePosition.
        if (getClass() != obj.getClass())
            return false;
        NodePosition other = (NodePosition) obj;
        if (this.spalte != other.spalte)
            return false;
        if (this.zeile != other.zeile)
            return false;
        return true;
    }

    @Override
    public String toString(){
        return "Position{ zeile: " + zeile + " spalte: " + spalte + "}";
    }
}
