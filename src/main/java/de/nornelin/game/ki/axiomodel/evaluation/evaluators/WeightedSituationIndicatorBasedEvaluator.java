/*
 * Scores a turn by summing, for each regular color, weighted indicator changes scaled by a
 * per-color Situation modifier. The Situation is chosen from the player, the first closest
 * opponent and threshold. Each modifier is then derived from the color's distance to the player's
 * minimum, approximate turns left and max turns, and the gMin and gTurnsLeft factors.
 * prepareIndicatorValues supplies the same four difference indicators as the simpler evaluators.
 */
package de.nornelin.game.ki.axiomodel.evaluation.evaluators;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Player;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.board.KiAxioBoard;
import de.nornelin.game.ki.axiomodel.evaluation.Situation;
import de.nornelin.game.ki.axiomodel.evaluation.Weights;
import de.nornelin.game.ki.axiomodel.strategy.Indicator;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class WeightedSituationIndicatorBasedEvaluator extends Evaluator {

	private final Weights weights;

	/**
	 * Passed to Situation.determineSituation when a color's situation is chosen.
	 */
	private final int threshold;
	/**
	 * Passed to Situation.getModifier together with gTurnsLeft.
	 */
	private final double gMin;
	private final double gTurnsLeft;

	public WeightedSituationIndicatorBasedEvaluator(Weights weights, int threshold, double gMin, double gTurnsLeft) {
		this.weights = weights;
		this.threshold = threshold;
		this.gMin = gMin;
		this.gTurnsLeft = gTurnsLeft;
	}

	/**
	 * Defaults: weights 3, 0.8, 0.2, 0.8, threshold 7, gMin 0.058, gTurnsLeft 0.89.
	 */
	public WeightedSituationIndicatorBasedEvaluator() {
		this(new Weights(new Indicator[] { Indicator.POINTS, Indicator.SINGLE_POINT_POTENTIAL, Indicator.DOUBLE_POINT_POTENTIAL, Indicator.WAYS_TO_POINT }, new double[] {3, 0.8, 0.2, 0.8}),
				7, 0.058, 0.89);
	}

	@Override
	double evaluate(AxioState start, Turn turn) {
		List<Player> closestPlayers = Player.getPlayerWithMinimalPointDistance(turn.player, start.players);

		Player player = turn.player;

		double sum = 0;

		Map<Indicator, int[]> indicatorValues = prepareIndicatorValues(start, turn, player);

		// Read from the player before the turn; calculateColorValue unboxes the entry of each
		// regular color, so the map needs one for every such color.
		Map<AxioColor, Integer> minDistances = player.getDistancesToMinimum();

		// Both turn counts come from the start board, not the board after the turn.
		double turnsLeft = start.board.approximateTurnsLeft();
		double maxTurns = start.board.approximateMaxTurnsLeft();

		for (AxioColor color : AxioColor.getRegularColors(start.board.getBoardVariant())) {
			sum += calculateColorValue(color, weights, indicatorValues, Situation.determineSituation(color, player, closestPlayers.get(0), threshold), maxTurns, turnsLeft, minDistances);
		}
		return sum;
	}

	/**
	 * Plain product; weight 0.8, value 3 and modifier 0.5 give 1.2.
	 */
	protected static double calculateIndicatorValue(double weight, int indicatorValue, double situationModifier) {
		return situationModifier * weight * indicatorValue;
	}

	/**
	 * Points are the gain per regular color; the three board indicators are after-turn values
	 * differenced against before-turn values.
	 */
	public Map<Indicator, int[]> prepareIndicatorValues(AxioState start, Turn turn, Player player) {
		Map<Indicator, int[]> values = new EnumMap<>(Indicator.class);

		AxioState newState = start.generateStateAfterTurn(turn);

		KiAxioBoard.StarTraverseBasedIndicators oldIndicators = start.board.getStarTraverseBasedIndicators();
		KiAxioBoard.StarTraverseBasedIndicators newIndicators = newState.board.getStarTraverseBasedIndicators();
		KiAxioBoard.StarTraverseBasedIndicators combined = newIndicators.combineByDifference(oldIndicators);

		Player newPlayer = newState.players.get(player.id);

		int[] points = new int[AxioColor.values().length];

		for (AxioColor col : AxioColor.getRegularColors(start.board.getBoardVariant())) {
			points[col.ordinal()] = newPlayer.points[col.ordinal()] - player.points[col.ordinal()];
		}

		// indicator for points
		values.put(Indicator.POINTS, points);

		// indicator for double potential
		values.put(Indicator.DOUBLE_POINT_POTENTIAL, combined.doubleColorPointPotential);

		// indicator for single potential
		values.put(Indicator.SINGLE_POINT_POTENTIAL, combined.singleColorPointPotential);

		// indicator for path
		values.put(Indicator.WAYS_TO_POINT, combined.waysToPlace);

		return values;
	}

	protected double calculateColorValue(AxioColor color, Weights weights, Map<Indicator, int[]> indicatorValues, Situation situation, double maxTurns, double turnsLeft,
			Map<AxioColor, Integer> minDistances) {
		double sum = 0;
		// Only the indicators in the map are scored, and weights.get is called for each, so every
		// indicator here needs a weight.
		for (Map.Entry<Indicator, int[]> entry : indicatorValues.entrySet()) {
			double mod = situation.getModifier(entry.getKey(), minDistances.get(color), maxTurns, turnsLeft, gMin, gTurnsLeft);
			sum += calculateIndicatorValue(weights.get(entry.getKey()), entry.getValue()[color.ordinal()], mod);
		}
		return sum;
	}

	@Override
	public Evaluator makeCopy() {
		return this;
	}

	@Override
	public boolean isParallel() {
		return false;
	}
}
