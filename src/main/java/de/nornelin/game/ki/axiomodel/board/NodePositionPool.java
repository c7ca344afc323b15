/*
 * Pre-builds one NodePosition per cell of a zeilen by spalten grid, so each lookup returns the
 * same shared instance for a cell, and any coordinate outside the grid yields the single INVALID
 * position (-1, -1).
 */
package de.nornelin.game.ki.axiomodel.board;

import java.io.Serializable;

public class NodePositionPool implements Serializable {
	public final NodePosition INVALID = new NodePosition(-1, -1);
	private final int zeilen;
	private final int spalten;
	private final NodePosition[][] positions;
	
	public NodePositionPool(int zeilen, int spalten) {
		this.zeilen = zeilen; this.spalten = spalten;
		positions = new NodePosition[zeilen][spalten];
		for (int i = 0; i < zeilen; i++) {
            for (int j = 0; j < spalten; j++) {
            	positions[i][j] = new NodePosition(i, j);
            }
		}
	}
	
	public NodePosition getNodePosition(int zeile, int spalte) {
		if (zeile < 0 || spalte < 0 || zeile >= zeilen || spalte >= spalten) return INVALID;
		return positions[zeile][spalte];
	}
	
}
