/*
 * Holds one player's points per colour and a hand of stones, and derives the player that results
 * from a turn. Points are stored by AxioColor ordinal, so the EMPTY and UNKNOWN slots exist but
 * only regular colours are ever summed or compared. Query methods compare colours with the lowest
 * score and distances between players, which evaluators can use. Played stones become
 * Stone.UNKNOWN, so hand slots keep their positions.
 */
package de.nornelin.game.ki.axiomodel;

import de.nornelin.game.ki.axiomodel.board.AxioNodeAttributes;
import de.nornelin.game.ki.axiomodel.board.KiAxioBoard;
import de.nornelin.game.ki.axiomodel.board.NodePosition;
import de.nornelin.game.ki.axiomodel.board.Variant;
import de.nornelin.game.ki.axiomodel.graph.GraphAlgorithms;
import de.nornelin.game.ki.axiomodel.graph.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class Player {
	public final int id;
	public final List<Stone> hand;
	public final int[] points;

	private final Variant variant;

	private final int maxPoints;

	public Player(final int id, final List<Stone> hand, final int[] points, final Variant variant,
			final int maxPoints) {
		this.id = id;
		this.hand = hand;
		this.points = points;
		this.variant = variant;
		this.maxPoints = maxPoints;
	}

	/**
	 * Variant and point cap come from the board, not from this player.
	 */
	public Player generatePlayerAfterTurn(final Turn turn, final KiAxioBoard oldBoard) {
		return new Player(id, generateNewHand(turn), calculateNewPoints(turn, oldBoard), oldBoard.getBoardVariant(),
				oldBoard.getMaxPoints());
	}

	public int getPointSum() {
		int pointSum = 0;

		for (final int point : points) {
			pointSum += point;
		}
		return pointSum;
	}

	/**
	 * Sums the absolute per-colour differences over the regular colours; with BLUE 3 and RED 5
	 * against BLUE 1 and RED 5, the distance is 2.
	 */
	public int calculatePointDistance(final Player other) {
		int sum = 0;
		for (final AxioColor color : AxioColor.getRegularColors(variant)) {
			sum += Math.abs(points[color.ordinal()] - other.points[color.ordinal()]);
		}
		return sum;
	}

	/**
	 * Skips the player's own id and keeps ties; with distances 4, 2 and 2, the two players at
	 * distance 2 come back. The list capacity is players.size() - 1, so an empty list makes
	 * ArrayList throw.
	 */
	public static List<Player> getPlayerWithMinimalPointDistance(final Player player, final List<Player> players) {
		int minDistance = Integer.MAX_VALUE;
		final List<Player> minPlayers = new ArrayList<>(players.size() - 1);
		for (final Player p : players) {
			int distance = player.calculatePointDistance(p);
			if (player.id != p.id && (minPlayers.isEmpty() || distance < minDistance)) {
				minPlayers.clear();
				minDistance = distance;
				minPlayers.add(p);
			} else if (player.id != p.id && distance == minDistance) {
				minPlayers.add(p);
			}
		}

		return minPlayers;
	}

	/**
	 * Replaces only the first stone equal to the turn's stone, so a duplicate in the hand stays.
	 * Stone.equals ignores orientation, so a flipped stone also matches.
	 */
	private List<Stone> generateNewHand(final Turn turn) {
		final List<Stone> newStones = new ArrayList<>(hand.size());
		boolean foundOne = false;
		for (final Stone stone : hand) {
			if (!foundOne && stone.equals(turn.stone)) {
				newStones.add(Stone.UNKNOWN);
				foundOne = true;
			} else {
				newStones.add(stone);
			}
		}
		return newStones;
	}

	/**
	 * Compares against the variant's maxPoints passed in, not this player's own cap.
	 */
	public boolean isColorFinished(final AxioColor color, final Variant variant) {
		return points[color.ordinal()] == variant.maxPoints;
	}

	/**
	 * Matching uses Stone.equals, so a stone with its colours swapped finds the same slot.
	 */
	public int getFirstStoneIndex(final Stone stone) {
		if (stone.isUnknown()) {
			throw new IllegalArgumentException("Unknown not allowed here");
		}
		for (int i = 0; i < hand.size(); i++) {
			if (stone.equals(hand.get(i))) {
				return i;
			}
		}
		throw new IllegalArgumentException("Stone not in hand");
	}

	/**
	 * With regular-colour points 5, 3 and 7, this returns 2, 0 and 4; the map cannot be modified.
	 */
	public Map<AxioColor, Integer> getDistancesToMinimum() {
		Map<AxioColor, Integer> result = new EnumMap<>(AxioColor.class);
		final int min = getMinPoints();

		for (AxioColor color : AxioColor.getRegularColors(variant)) {
			final int distance = getPoints(color) - min;
			result.put(color, distance);
		}

		return Collections.unmodifiableMap(result);
	}

	/**
	 * Only the turn's own player gets a new array; every other player keeps the same points array
	 * instance.
	 */
	private int[] calculateNewPoints(final Turn turn, final KiAxioBoard oldBoard) {
		int[] newPoints;
		if (id == turn.player.id) {
			// Counts come from star traversals on the pre-turn board, starting at the node under
			// each half of the placed stone.
			final int centerCounter = GraphAlgorithms.starTraverseForNewPoints(turn, turn.stone.positionColor,
					oldBoard, oldBoard.getNode(turn.centerPosition));
			final int neighbourCounter = GraphAlgorithms.starTraverseForNewPoints(turn, turn.stone.neighbourColor,
					oldBoard, oldBoard.getNode(turn.neighbourPosition));

			newPoints = new int[AxioColor.values().length];
			System.arraycopy(points, 0, newPoints, 0, points.length);

			final int centerColor = turn.stone.positionColor.ordinal();
			final int neighbourColor = turn.stone.neighbourColor.ordinal();

			int centerSum = points[centerColor] + centerCounter;
			// For a single-colour stone the neighbour count builds on the centre sum, so both
			// counts add up. Example: RED 10, counts 3 and 2 give centreSum 13 and neighbourSum
			// 15, which becomes 13 when the cap is 13.
			int neighbourSum = (neighbourColor == centerColor ? centerSum : points[neighbourColor]) + neighbourCounter;

			if (centerSum > maxPoints) {
				centerSum = maxPoints;
			}
			if (neighbourSum > maxPoints) {
				neighbourSum = maxPoints;
			}

			newPoints[centerColor] = 0;
			newPoints[neighbourColor] = 0;
			newPoints[centerColor] += centerSum;
			// When both halves share a colour, this overwrites the centre value with the combined
			// neighbourSum.
			newPoints[neighbourColor] = neighbourSum;
		} else {
			newPoints = points;
		}
		return newPoints;
	}

	/**
	 * The minimum starts at 40, above every cap AxioState passes in (13, 18, 36); the colours come
	 * back in regular-colour order.
	 */
	public List<AxioColor> getMinColors() {
		final List<AxioColor> minColors = new ArrayList<>();
		int min = 40;
		for (AxioColor color : AxioColor.getRegularColors(variant)) {
			final int index = color.ordinal();
			if (points[index] < min) {
				min = points[index];
			}
		}
		for (AxioColor color : AxioColor.getRegularColors(variant)) {
			if (points[color.ordinal()] == min) {
				minColors.add(color);
			}
		}
		return minColors;
	}

	public int getPoints(final AxioColor color) {
		return this.points[color.ordinal()];
	}

	/**
	 * Takes the score of the first colour with the lowest score.
	 */
	public int getMinPoints() {
		return getPoints(getMinColors().get(0));
	}

	/**
	 * True only when no stone in the hand carries any lowest-scoring colour on either half.
	 * UNKNOWN slots never match, since UNKNOWN is not a regular colour.
	 */
	public boolean isCardExchangePossible() {
		final List<AxioColor> minColors = getMinColors();

		for (AxioColor color : minColors) {
			for (Stone stone : hand) {
				if (stone.neighbourColor == color || stone.positionColor == color) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Counts nodes of countingColor along a line and stops at a node of another colour or at
	 * either position the turn itself occupies.
	 */
	private static class PointCalcLineTraverseVisitor
	extends GraphAlgorithms.VoidLineTraverseVisitor<AxioNodeAttributes> {
		int counter = 0;

		Turn turn;
		AxioColor countingColor;

		public PointCalcLineTraverseVisitor(final Turn turn, final AxioColor countingColor) {
			this.turn = turn;
			this.countingColor = countingColor;
		}

		@Override
		public boolean visit(final Node<AxioNodeAttributes> node) {
			final NodePosition position = node.getAttribute().position;
			final boolean result;
			if (position.equals(turn.centerPosition) || position.equals(turn.neighbourPosition)) {
				result = false;
			} else if (node.getAttribute().color != countingColor) {
				result = false;
			} else {
				counter++;
				result = true;
			}
			return result;
		}
	}

	/**
	 * Informer points column i belongs to informer colour code i + 1. Each hand byte holds the
	 * centre colour in its low nibble and the neighbour colour in its high nibble; masking with
	 * 0xFF stops a negative byte from sign-extending. Example: 0x31 gives centre RED (code 1) and
	 * neighbour BLUE (code 3).
	 */
	public Player(final int id, final byte[][] hand, final int[][] points, final Variant variant, final int maxPoints) {
		this.id = id;
		this.points = new int[AxioColor.values().length];
		int i;
		for (i = 0; i < points[id].length; i++) {
			final AxioColor color = AxioColor.mapFromInformerIntValues(i + 1);
			this.points[color.ordinal()] = points[id][i];
		}

		final List<Stone> tmpHand = new ArrayList<>(hand[id].length);
		for (i = 0; i < hand[id].length; i++) {
			final AxioColor center = AxioColor.mapFromInformerIntValues(hand[id][i] & 0x0F);
			final AxioColor neighbour = AxioColor.mapFromInformerIntValues((hand[id][i] & 0xFF) >> 4);
			tmpHand.add(new Stone(center, neighbour));
		}
		this.hand = tmpHand;
		this.variant = variant;
		this.maxPoints = maxPoints;
	}

	public int getPointSum(final Stone stone) {
		return points[stone.positionColor.ordinal()] + points[stone.neighbourColor.ordinal()];
	}

	/**
	 * Identity is the seat id alone, which matches equals.
	 */
	@Override
	public int hashCode() {
		return id + 31;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = true;
		if (this == obj) {
			result = true;
		} else if (obj == null) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			final Player other = (Player) obj;
			if (id != other.id) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return "Player [id=" + id + ", points=" + points + ", hand=" + hand + "]";
	}

}
