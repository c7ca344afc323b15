/*
 * Models one candidate move: a stone placed on two adjacent cells, a center and a neighbour. The
 * move is checked against the board it was made on, and it can produce the board and player state
 * that follow it. Both constructors wrap those two results in Lazzy holders, and the inner classes
 * fill them by handing this turn to board.generateBoardAfterTurn and
 * player.generatePlayerAfterTurn. Bonus-turn detection compares which colours the player has
 * finished before and after the move, and generateBonusTurns asks the resulting board for
 * follow-up turns. equals and hashCode treat the two cells as an unordered pair, and encodeToInt
 * packs the move into one int.
 */
package de.nornelin.game.ki.axiomodel;

import de.nornelin.game.ki.axiomodel.board.AxioNodeAttributes;
import de.nornelin.game.ki.axiomodel.board.BoardInformation;
import de.nornelin.game.ki.axiomodel.board.KiAxioBoard;
import de.nornelin.game.ki.axiomodel.board.NodePosition;
import de.nornelin.game.ki.axiomodel.graph.Node;
import de.nornelin.game.ki.axiomodel.util.lazy.LazyValue;
import de.nornelin.game.ki.axiomodel.util.lazy.Lazzy;

import java.util.ArrayList;
import java.util.List;

public class Turn {

    /**
     * Parameters come column first, but the pool is queried row first. The neighbour cell is the
     * center shifted by boardInformation.nachbarn[rotation]. For example, an offset of {1, 0} with
     * the center at row 3, column 5 gives the neighbour at row 4, column 5.
     */
    public Turn(final int centerSpalte, final int centerZeile, final int nextStoneRotation,
            final boolean isFirstMove, final Player player, final Stone stone, final KiAxioBoard board,
            final BoardInformation boardInformation, final boolean isBonusTurn) {
        this.stone = stone;
        this.boardInformation = boardInformation;
        this.centerPosition = boardInformation.nodePositionPool.getNodePosition(centerZeile, centerSpalte);
        // getNeighbourCoordinates reads the boardInformation field, so the assignment above must
        // come before this call.
        final int[] neighbourPosition = getNeighbourCoordinates(centerZeile, centerSpalte, nextStoneRotation);
        this.neighbourPosition = boardInformation.nodePositionPool.getNodePosition(neighbourPosition[0],
                neighbourPosition[1]);
        this.isFirstMove = isFirstMove;

        this.board = board;
        this.player = player;
        // Neither value is computed here. The inner classes read the board and player fields of
        // this turn when the holder asks them for the value.
        newBoard = Lazzy.lazyOf(new InitNewBoardLazy(), boardInformation.parallel);
        newPlayer = Lazzy.lazyOf(new InitNewPlayerLazy(), boardInformation.parallel);
        this.isBonusTurn = isBonusTurn;

    }

    /**
     * Takes ready-made positions, so there is no rotation lookup and no bounds check; isValid does
     * the bounds check later.
     */
    public Turn(final NodePosition centerPosition, final NodePosition neighbourNode, final boolean isFirstMove,
            final Player player, final Stone stone, final KiAxioBoard board,
            final BoardInformation boardInformation, final boolean isBonusTurn) {
        this.centerPosition = centerPosition;
        this.neighbourPosition = neighbourNode;
        this.stone = stone;
        this.board = board;
        this.player = player;

        this.isFirstMove = isFirstMove;
        this.boardInformation = boardInformation;
        newBoard = Lazzy.lazyOf(new InitNewBoardLazy(), boardInformation.parallel);
        newPlayer = Lazzy.lazyOf(new InitNewPlayerLazy(), boardInformation.parallel);
        this.isBonusTurn = isBonusTurn;
    }

    public KiAxioBoard getBoardAfterThisTurn() {
        return newBoard.getValue();
    }

    public Player getTurnPlayerAfterThisTurn() {
        return newPlayer.getValue();
    }

    /**
     * Returns an empty list unless some colour becomes finished by this move. Otherwise the board
     * after the move generates turns for the player after the move.
     */
    public List<Turn> generateBonusTurns() {
        if (!enablesBonusTurn().enabled) {
            return new ArrayList<>(0);
        }
        return newBoard.getValue().generatePossibleTurns(newPlayer.getValue(), false, true);
    }

    /**
     * A colour counts only if it was unfinished for the player before the move and finished after
     * it. For example, if only green goes from unfinished to finished, the result is enabled with
     * colors [green]. Calling this forces the player-after-turn value to be computed.
     */
    public BonusTurnInfo enablesBonusTurn() {
        boolean enabled = false;
        final List<AxioColor> colors = new ArrayList<>(6);
        for (final AxioColor c : AxioColor.getRegularColors(board.getBoardVariant())) {
            final Player np = getTurnPlayerAfterThisTurn();

            if (!player.isColorFinished(c, board.getBoardVariant()) && np.isColorFinished(c, board.getBoardVariant())) {
                enabled = true;
                colors.add(c);
            }

        }
        return new BonusTurnInfo(enabled && colors.size() > 0, colors);
    }

    /**
     * The bounds checks run first, so the board lookups in the later rules are only reached for
     * cells inside the board. The first-move rule applies only when isFirstMove is set.
     */
    public boolean isValid() {
        return boardInformation.insideBoard(centerPosition.zeile, centerPosition.spalte)
                && boardInformation.insideBoard(neighbourPosition.zeile, neighbourPosition.spalte)
                && (!isFirstMove || isValidWithFirstMoveRule()) && isValidWithPositionNeedsToBeEmptyRule();

    }

    private boolean isValidWithPositionNeedsToBeEmptyRule() {
        return board.getNode(centerPosition).getAttribute().color == AxioColor.EMPTY
                && board.getNode(neighbourPosition).getAttribute().color == AxioColor.EMPTY;
    }

    /**
     * On a first move, at least one of the two cells must touch a coloured cell whose own
     * neighbours are all empty, that is, a lone stone.
     */
    private boolean isValidWithFirstMoveRule() {
        return checkForExistingStartNode(centerPosition) || checkForExistingStartNode(neighbourPosition);
    }

    /**
     * Null entries in the edge array are skipped rather than treated as coloured.
     */
    private boolean areAllNeighboursEmpty(final Node<AxioNodeAttributes> node) {
        final Node<AxioNodeAttributes>[] nodes = node.getOutgoingEdges(board);
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null && nodes[i].getAttribute().color != AxioColor.EMPTY) {
                return false;
            }
        }
        return true;
    }

    private boolean checkForExistingStartNode(final NodePosition position) {

        final Node<AxioNodeAttributes>[] axioNodes = board.getNode(position).getOutgoingEdges(board);

        for (int i = 0; i < axioNodes.length; i++) {
            if (axioNodes[i] != null && axioNodes[i].getAttribute().color != AxioColor.EMPTY
                    && areAllNeighboursEmpty(axioNodes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes Turn.this, so board generation sees the whole move, including stone, positions and
     * bonus flag.
     */
    private class InitNewBoardLazy implements LazyValue<KiAxioBoard> {

        @Override
        public KiAxioBoard computeValue() {
            return board.generateBoardAfterTurn(Turn.this);

        }

    }

    private class InitNewPlayerLazy implements LazyValue<Player> {

        @Override
        public Player computeValue() {
            return player.generatePlayerAfterTurn(Turn.this, board);

        }

    }

    /**
     * Holds the result of enablesBonusTurn; colors is the list built there, and it is not final.
     */
    public static class BonusTurnInfo {
        public final boolean enabled;
        public List<AxioColor> colors;

        public BonusTurnInfo(final boolean enabled, final List<AxioColor> colors) {
            this.enabled = enabled;
            this.colors = colors;

        }
    }

    /**
     * Adds the row offset to the row and the column offset to the column, with no bounds check.
     */
    private int[] getNeighbourCoordinates(final int centerZeile, final int centerSpalte, final int rotation) {
        final int[] result = { boardInformation.nachbarn[rotation][0] + centerZeile,
                boardInformation.nachbarn[rotation][1] + centerSpalte, };
        return result;
    }

    private final Lazzy<Player> newPlayer;
    public final Player        player;
    private final Lazzy<KiAxioBoard> newBoard;
    public final KiAxioBoard   board;

    /**
     * Hashes the larger position hash first and the smaller second, so swapping center and
     * neighbour gives the same hash. For example, position hashes 7 and 3 hash the same in either
     * order. Board, boardInformation and isBonusTurn are left out.
     */
    @Override
    public int hashCode() {
        final int max = Math.max(centerPosition.hashCode(), neighbourPosition.hashCode());
        final int min = Math.min(centerPosition.hashCode(), neighbourPosition.hashCode());
        final int prime = 31;
        int result = 1;
        result = prime * result + max;
        result = prime * result + (isFirstMove ? 1231 : 1237);

        result = prime * result + min;
        result = prime * result + (player == null ? 0 : player.hashCode());
        result = prime * result + (stone != null ? stone.hashCode() : 0);
        return result;
    }

    /**
     * Packs the row into bits 0–5, the column into bits 6–11, the rotation index into bits 12–17
     * and the player's stone index from bit 18. Nothing is masked, so row, column and rotation
     * must each stay below 64 to be separable. Example: row 3, column 5, rotation 2, stone index 1
     * gives 3 | 320 | 8192 | 262144 = 270659.
     */
    public int encodeToInt(final int[][] steinSteuerung) {
        return (centerPosition.zeile | centerPosition.spalte << 6 | searchRotation(steinSteuerung) << 12
                | player.getFirstStoneIndex(stone) << 18);

    }

    /**
     * Returns the first offset index that moves the center onto the neighbour, so direction
     * matters: swapping the two cells gives a different index. Throws IllegalArgumentException
     * when no offset fits.
     */
    private int searchRotation(final int[][] steinSteuerung) {
        for (int i = 0; i < steinSteuerung.length; i++) {
            if (centerPosition.zeile + steinSteuerung[i][0] == neighbourPosition.zeile
                    && centerPosition.spalte + steinSteuerung[i][1] == neighbourPosition.spalte) {
                return i;

            }

        }
        throw new IllegalArgumentException("couldnt calculate rotation");
    }

    /**
     * Like hashCode, this ignores the board, boardInformation and isBonusTurn, so equal moves on
     * different boards compare equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Turn other = (Turn) obj;
        // positions may match in either order, as in hashCode
        if (centerPosition == null) {
            if (other.centerPosition != null) {
                return false;
            }
        } else if (!this.centerPosition.equals(other.centerPosition)
                && !this.centerPosition.equals(other.neighbourPosition)) {
            return false;
        }
        if (isFirstMove != other.isFirstMove) {
            return false;
        }
        if (neighbourPosition == null) {
            if (other.neighbourPosition != null) {
                return false;
            }
        } else if (!this.neighbourPosition.equals(other.neighbourPosition)
                && !this.neighbourPosition.equals(other.centerPosition)) {
            return false;
        }
        if (player == null) {
            if (other.player != null) {
                return false;
            }
        } else if (!player.equals(other.player)) {
            return false;
        }
        if (stone == null) {
            if (other.stone != null) {
                return false;
            }
        } else if (!stone.equals(other.stone)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Turn [stone=" + stone + ", centerPosition=" + centerPosition + ", neighbourPosition="
                + neighbourPosition + "]";
    }

    public final Stone stone;
    public final NodePosition    centerPosition;
    public final NodePosition    neighbourPosition;
    public final boolean isFirstMove;
    private final BoardInformation boardInformation;
    public final boolean isBonusTurn;
}
