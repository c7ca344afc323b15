/*
 * Supplies per-color indicator values to IndicatorBasedEvaluator, which weights and sums them. The
 * constructor fixes weights for points, single and double point potential, and ways to point.
 * Points are the player's gain per regular color from applying the turn. The three board
 * indicators are the after-turn star-traverse indicators combined with the before-turn ones by
 * difference.
 */
package de.nornelin.game.ki.axiomodel.evaluation.evaluators;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Player;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.board.KiAxioBoard;
import de.nornelin.game.ki.axiomodel.evaluation.Weights;
import de.nornelin.game.ki.axiomodel.strategy.Indicator;

import java.util.EnumMap;
import java.util.Map;

public class SimpleIndicatorBasedEvaluator extends IndicatorBasedEvaluator {

	public SimpleIndicatorBasedEvaluator() {
		// The weight order must match the indicator order: points 3, single potential 0.8, double
		// potential 0.2, ways to point 0.8.
		super(new Weights(new Indicator[] { Indicator.POINTS, Indicator.SINGLE_POINT_POTENTIAL, Indicator.DOUBLE_POINT_POTENTIAL, Indicator.WAYS_TO_POINT }, new double[] {3, 0.8, 0.2, 0.8}), 3);
	}

	@Override
	public Map<Indicator, int[]> prepareIndicatorValues(AxioState start, Turn turn, Player player) {
		Map<Indicator, int[]> values = new EnumMap<>(Indicator.class);

		AxioState newState = start.generateStateAfterTurn(turn);

		KiAxioBoard.StarTraverseBasedIndicators oldIndicators = start.board.getStarTraverseBasedIndicators();
		KiAxioBoard.StarTraverseBasedIndicators newIndicators = newState.board.getStarTraverseBasedIndicators();
		KiAxioBoard.StarTraverseBasedIndicators combined = newIndicators.combineByDifference(oldIndicators);

		// The player is looked up by id in the new state, so gains compare the same seat before
		// and after the turn.
		Player newPlayer = newState.players.get(player.id);

		// Sized to all colors and indexed by ordinal; colors that are not regular for the variant
		// stay 0.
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

	@Override
	public boolean isParallel() {
		return false;
	}

}
