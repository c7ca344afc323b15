/*
 * Builds board objects from a row-by-column byte grid. Both builders scan the grid, skip cells
 * outside the playable area with the same test as BoardInformation.insideBoard, and pack the
 * remaining cells into parallel colour and position arrays. They then build a BoardInformation
 * with the count of kept cells and pass everything to getNewByType. Only the COPY_ARRAY type
 * produces a board.
 */
package de.nornelin.game.ki.axiomodel.board;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.graph.Graph;

public class Boards {
    public enum Type {
        ARRAY, HASH_MAP, COPY_ARRAY
    }

    public static KiAxioBoard getNewByType(final Type type,
            final int nodeCount, final AxioColor[] colorValues,
            final NodePosition[] positionValues,
            final BoardInformation boardInformation) {
        // ARRAY and HASH_MAP fall through to default and throw IllegalArgumentException.
        switch (type) {
            case COPY_ARRAY :

                return new CopyArrayBasedAxioBoard(nodeCount, colorValues,
                        positionValues, boardInformation);

            default :
                throw new IllegalArgumentException("Unknown Type");
        }

    }

    /**
     * Same construction as getDefaultBoard, but the type is chosen by the caller and the result is
     * typed as a plain Graph.
     */
    public static Graph<AxioNodeAttributes> getNewFromInformerValuesByType(
            final Type type, final int rows, final int cols,
            final byte[][] field, final int[][] nachbarn,
            final int[] feldStart, final int[] anfang, final int[] ende,
            final int anzMitspieler, final int startNodes, final int maxPoints,
            final boolean parallel, final boolean useTurnGenerationHeuristic,
            final NodePositionPool nodePositionPool, final boolean team) {
        int nodeCount = 0;
        // rows * cols is an upper bound; only the first nodeCount entries get filled, and the rest
        // stay null.
        final AxioColor[] colorValues = new AxioColor[rows * cols];
        final NodePosition[] positionValues = new NodePosition[rows * cols];
        // Bounds come from field's own dimensions, not from rows and cols. The scan is row by row,
        // so index i holds the i-th kept cell in that order. For example, if only row 0, columns 3
        // and 4 are kept, they land at indices 0 and 1.
        for (int zeile = 0; zeile < field.length; zeile++) {
            for (int spalte = 0; spalte < field[zeile].length; spalte++) {

                // Same trim test as BoardInformation.insideBoard, with the lower and upper row
                // bounds reversed into exclusions.
                if (spalte < feldStart[anzMitspieler]
                        || spalte >= cols - feldStart[anzMitspieler]
                        || (zeile < anfang[spalte] + feldStart[anzMitspieler])
                        || (zeile > ende[spalte] - feldStart[anzMitspieler])) {
                    continue;
                }
                colorValues[nodeCount] = AxioColor
                        .mapFromInformerIntValues(field[zeile][spalte]);
                positionValues[nodeCount] = nodePositionPool
                        .getNodePosition(zeile, spalte);
                nodeCount++;
            }

        }
        // nodeCount here is the number of kept cells, not rows * cols.
        final BoardInformation boardInformation = new BoardInformation(
                nachbarn, cols, rows, feldStart, anfang, ende, anzMitspieler,
                nodeCount, startNodes, maxPoints, parallel,
                useTurnGenerationHeuristic, nodePositionPool, team);
        return Boards.getNewByType(type, nodeCount, colorValues, positionValues,
                boardInformation);
    }

    /**
     * Repeats the scan of getNewFromInformerValuesByType but always builds a COPY_ARRAY board and
     * returns it as a KiAxioBoard.
     */
    public static KiAxioBoard getDefaultBoard(final int rows, final int cols,
            final byte[][] field, final int[][] nachbarn, final int[] feldStart,
            final int[] anfang, final int[] ende, final int anzMitspieler,
            final int startNodes, final int maxPoints, final boolean parallel,
            final boolean useTurnGenerationHeuristic,
            final NodePositionPool nodePositionPool, final boolean team) {
        int nodeCount = 0;
        final AxioColor[] colorValues = new AxioColor[rows * cols];
        final NodePosition[] positionValues = new NodePosition[rows * cols];
        for (int zeile = 0; zeile < field.length; zeile++) {
            for (int spalte = 0; spalte < field[zeile].length; spalte++) {

                if (spalte < feldStart[anzMitspieler]
                        || spalte >= cols - feldStart[anzMitspieler]
                        || (zeile < anfang[spalte] + feldStart[anzMitspieler])
                        || (zeile > ende[spalte] - feldStart[anzMitspieler])) {
                    continue;
                }
                colorValues[nodeCount] = AxioColor
                        .mapFromInformerIntValues(field[zeile][spalte]);
                positionValues[nodeCount] = nodePositionPool
                        .getNodePosition(zeile, spalte);
                nodeCount++;
            }

        }
        final BoardInformation boardInformation = new BoardInformation(
                nachbarn, cols, rows, feldStart, anfang, ende, anzMitspieler,
                nodeCount, startNodes, maxPoints, parallel,
                useTurnGenerationHeuristic, nodePositionPool, team);
        return getNewByType(Type.COPY_ARRAY, nodeCount, colorValues,
                positionValues, boardInformation);
    }
}
