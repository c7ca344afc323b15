/*
 * Holds the geometry and settings of one board, shared by boards and turns: neighbour offsets,
 * dimensions, per-column row ranges, the trim margin per player count, the position pool and
 * flags. insideBoard is the single test for whether a cell is part of the playable area.
 */
package de.nornelin.game.ki.axiomodel.board;

public class BoardInformation {
    public final int[][] nachbarn;
    public final int      cols;
    public final int      rows;
    public final int[]    feldStart;
    public final int[]    anfang;
    public final int[]    ende;
    public final int      anzMitSpieler;
    public final int      nodeCount;
    public final int      startFields;
    public final int      maxPoints;
    public final boolean parallel;
    public final NodePositionPool nodePositionPool;
    public final boolean      useTurnGenerationHeuristic;
    public final boolean team;

    public BoardInformation(final int[][] nachbarn, final int cols,
            final int rows, final int[] feldStart, final int[] anfang,
            final int[] ende, final int anzMitSpieler, final int nodeCount,
            final int startFields, final int maxPoints,
            final boolean parallel, final boolean useTurnGenerationHeuristic,
            final NodePositionPool nodePositionPool, final boolean team) {
        this.nachbarn = nachbarn;
        this.cols = cols;
        this.rows = rows;
        this.feldStart = feldStart;
        this.anfang = anfang;
        this.ende = ende;
        this.anzMitSpieler = anzMitSpieler;
        this.nodeCount = nodeCount;
        this.startFields = startFields;

        this.maxPoints = maxPoints;
        this.parallel = parallel;
        this.nodePositionPool = nodePositionPool;
        this.useTurnGenerationHeuristic = useTurnGenerationHeuristic;
        this.team = team;
    }

    /**
     * The margin feldStart[anzMitSpieler] trims columns on both sides and rows at both ends of
     * each column; anfang and ende give each column's row range, both ends inclusive. Example:
     * margin 1, cols 10, column 4 with anfang 2 and ende 8 allows columns 1–8 and rows 3–7 in
     * column 4. The column tests run first, so anfang and ende are indexed only for columns 0 to
     * cols-1 when the margin is not negative.
     */
    public boolean insideBoard(final int zeile, final int spalte) {
        return spalte >= feldStart[anzMitSpieler]
                && spalte < cols - feldStart[anzMitSpieler]
                && zeile >= anfang[spalte] + feldStart[anzMitSpieler]
                && zeile <= ende[spalte] - feldStart[anzMitSpieler];
    }

    public boolean insideBoard(final NodePosition pos) {
        return insideBoard(pos.zeile, pos.spalte);
    }
}
