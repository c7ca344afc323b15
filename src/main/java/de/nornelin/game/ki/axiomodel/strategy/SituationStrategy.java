/*
 * Scores how a turn changes one color's situation. decideWhichStrategyToUse picks one of four
 * constants by how far each player's points in that color sit above that player's minimum. apply
 * then compares point-potential and ways-to-place indicators from the board before and after the
 * turn. These indicators are weighted by Weights for the player and enemy strategies, and left
 * unweighted for IMPORTANT_FOR_BOTH. applyToValue returns 0 for every constant.
 */
package de.nornelin.game.ki.axiomodel.strategy;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Player;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.board.KiAxioBoard;
import de.nornelin.game.ki.axiomodel.evaluation.Weights;

public enum SituationStrategy implements Strategy {
	/**
	 * Takes the new indicators from turn.getBoardAfterThisTurn() rather than newState.board. The
	 * sum is negated, so a rise in this color's potential or ways lowers the score.
	 */
	IMPORTANT_FOR_ENEMY {
		@Override
		public double apply(AxioColor color, AxioState state, AxioState newState, Turn turn, Player otherPlayer,
				Weights weights) {
			KiAxioBoard.StarTraverseBasedIndicators oldIndicators = state.board.getStarTraverseBasedIndicators();
			KiAxioBoard.StarTraverseBasedIndicators newIndicators = turn.getBoardAfterThisTurn().getStarTraverseBasedIndicators();

			return -1 * (weights.get(Indicator.SINGLE_POINT_POTENTIAL)
					* calcPointPotentialDiff(color, oldIndicators, newIndicators)
					+ weights.get(Indicator.WAYS_TO_POINT) * calcWaysToPointDiff(color, oldIndicators, newIndicators));
		}
	},

	/**
	 * Adds the weighted points gain of the turn's player to the weighted potential and ways
	 * differences. The new points are looked up in newState by turn.player.id.
	 */
	IMPORTANT_FOR_PLAYER {
		@Override
		public double apply(AxioColor color, AxioState state, AxioState newState, Turn turn, Player otherPlayer,
				Weights weights) {
			KiAxioBoard.StarTraverseBasedIndicators oldIndicators = state.board.getStarTraverseBasedIndicators();
			KiAxioBoard.StarTraverseBasedIndicators newIndicators = newState.board.getStarTraverseBasedIndicators();
			Player newPlayer = newState.players.get(turn.player.id);

			return (weights.get(Indicator.POINTS)) * (newPlayer.points[color.ordinal()] - turn.player.points[color.ordinal()])
					+ weights.get(Indicator.SINGLE_POINT_POTENTIAL)
							* calcPointPotentialDiff(color, oldIndicators, newIndicators)
					+ weights.get(Indicator.WAYS_TO_POINT)
							* calcWaysToPointDiff(color, oldIndicators, newIndicators);
		}
	},

	/**
	 * Unweighted: points gained minus half the potential change. For example, a gain of 1 point
	 * while single potential rises 2 and double potential stays the same gives 1 - 1 = 0.
	 */
	IMPORTANT_FOR_BOTH {
		@Override
		public double apply(AxioColor color, AxioState state, AxioState newState, Turn turn, Player otherPlayer,
				Weights weights) {
			KiAxioBoard.StarTraverseBasedIndicators oldIndicators = state.board.getStarTraverseBasedIndicators();
			KiAxioBoard.StarTraverseBasedIndicators newIndicators = newState.board.getStarTraverseBasedIndicators();
			Player newPlayer = newState.players.get(turn.player.id);
			
			// unweighted
			double pointDifference = (newPlayer.points[color.ordinal()] - turn.player.points[color.ordinal()]);
			double potentialPointDifference = calcPointPotentialDiffAverage(color, oldIndicators, newIndicators);
			
			return pointDifference - potentialPointDifference;
		}
	},
	/**
	 * No indicator counts, so every turn scores 0.
	 */
	NOT_IMPORTANT {
		@Override
		public double apply(AxioColor color, AxioState state, AxioState newState, Turn turn, Player otherPlayer,
				Weights weights) {
			return 0;
		}
	};

	/**
	 * Ignores value and every other argument.
	 */
	@Override
	public double applyToValue(double value, AxioColor color, AxioState state, AxioState newState, Turn turn,
			Player otherPlayer) {
		return 0;
	}

	/**
	 * Half the summed change of single and double potential, used only by IMPORTANT_FOR_BOTH.
	 */
	private static double calcPointPotentialDiffAverage(AxioColor color, KiAxioBoard.StarTraverseBasedIndicators oldIndicators,
			KiAxioBoard.StarTraverseBasedIndicators newIndicators) {
		return ((newIndicators.singleColorPointPotential[color.ordinal()]
				- oldIndicators.singleColorPointPotential[color.ordinal()]
				+ newIndicators.doubleColorPointPotential[color.ordinal()]
				- oldIndicators.doubleColorPointPotential[color.ordinal()]) / 2);
	}

	/**
	 * The same sum without halving; it is positive when the move raised the potential.
	 */
	private static double calcPointPotentialDiff(AxioColor color, KiAxioBoard.StarTraverseBasedIndicators oldIndicators,
			KiAxioBoard.StarTraverseBasedIndicators newIndicators) {
		return (newIndicators.singleColorPointPotential[color.ordinal()]
				- oldIndicators.singleColorPointPotential[color.ordinal()]
				+ newIndicators.doubleColorPointPotential[color.ordinal()]
				- oldIndicators.doubleColorPointPotential[color.ordinal()]);
	}

	/**
	 * Positive when the move opened more ways to place this color.
	 */
	private static double calcWaysToPointDiff(AxioColor color, KiAxioBoard.StarTraverseBasedIndicators oldIndicators,
			KiAxioBoard.StarTraverseBasedIndicators newIndicators) {
		return (newIndicators.waysToPlace[color.ordinal()] - oldIndicators.waysToPlace[color.ordinal()]);
	}

	/**
	 * A difference counts as below the threshold when points minus minimum is at most threshold.
	 * With threshold 2, a player at 7 with minimum 5 qualifies (2), while an enemy at 9 with
	 * minimum 5 does not (4), so IMPORTANT_FOR_PLAYER is chosen.
	 */
	public static Strategy decideWhichStrategyToUse(AxioColor color, Player player, Player closestEnemy,
			int threshold) {
		int playerMin = player.getMinPoints();
		int enemyMin = closestEnemy.getMinPoints();

		boolean playerColorDiffBelowThreshold;
		if (player.getPoints(color) - playerMin <= threshold) {
			playerColorDiffBelowThreshold = true;
		} else {
			playerColorDiffBelowThreshold = false;
		}
		boolean enemyColorDiffBelowThreshold;
		if (closestEnemy.getPoints(color) - enemyMin <= threshold) {
			enemyColorDiffBelowThreshold = true;
		} else {
			enemyColorDiffBelowThreshold = false;
		}

		// Both players close takes precedence, then the player alone, then the enemy alone.
		return (playerColorDiffBelowThreshold && enemyColorDiffBelowThreshold) ? IMPORTANT_FOR_BOTH
				: playerColorDiffBelowThreshold ? IMPORTANT_FOR_PLAYER
						: enemyColorDiffBelowThreshold ? SituationStrategy.IMPORTANT_FOR_ENEMY
								: SituationStrategy.NOT_IMPORTANT;
	}
}
