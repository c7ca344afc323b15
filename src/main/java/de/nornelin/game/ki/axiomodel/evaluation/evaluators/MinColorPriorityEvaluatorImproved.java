/*
 * Scores a turn by adding, for each regular color of the board variant, a strategy score plus a
 * priority bonus for the points the turn gains in that color. The strategy is picked per color by
 * SituationStrategy against the first player in the closest-opponent list, and it is handed this
 * class's fixed weights. The bonus uses the player's points before the turn, so colors still near
 * the player's minimum weigh more.
 */
package de.nornelin.game.ki.axiomodel.evaluation.evaluators;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Player;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.evaluation.Weights;
import de.nornelin.game.ki.axiomodel.strategy.Indicator;
import de.nornelin.game.ki.axiomodel.strategy.SituationStrategy;
import de.nornelin.game.ki.axiomodel.strategy.Strategy;

import java.util.List;

public class MinColorPriorityEvaluatorImproved extends Evaluator{

	/**
	 * Shared by every instance and passed to each strategy; single-point potential is weighted
	 * highest, then points, then ways to point.
	 */
	private final static Weights weights = new Weights(new Indicator[] { Indicator.SINGLE_POINT_POTENTIAL, Indicator.POINTS, Indicator.WAYS_TO_POINT },
			new double[] { 1.4, 1.2, 1 });

	@Override
	double evaluate(AxioState start, Turn turn) {
		double sum = 0;
		int min = turn.player.getMinPoints();
		AxioState newState = start.generateStateAfterTurn(turn);
		List<Player> closestPlayers = Player.getPlayerWithMinimalPointDistance(turn.player, start.players);

		for (AxioColor color : AxioColor.getRegularColors(start.board.getBoardVariant())) {
			Player afterTurn = turn.getTurnPlayerAfterThisTurn();
			int points = turn.player.points[color.ordinal()];
			int newPoints = afterTurn.points[color.ordinal()];
			// The gain is scaled by (cap - points) / (cap - min), where cap is 36 on a variant
			// with maxPoints 36 and 18 otherwise; with cap 18, min 4 and points 4 the factor is
			// 14/14 = 1, with points 10 it is 8/14 ≈ 0.57.
			double modifier = ((newPoints - points) * (start.board.getBoardVariant().maxPoints==36?calculateTeamColorPriority(points, min):calculateColorPriority(points, min)));
			Strategy strat = SituationStrategy.decideWhichStrategyToUse(color, turn.player, Player.getPlayerWithMinimalPointDistance(turn.player, start.players).get(0), 4);
			sum += strat.apply(color, start, newState, turn, closestPlayers.get(0), weights) + modifier;
		}
		return sum;
	}

	/**
	 * Algebraically equal to (18 - points) / (18 - min), so a color at the minimum gives 1 and
	 * higher colors give less.
	 */
	private double calculateColorPriority(double points, int min){
		return (18-min-(points-min))/(18-min);
	}

	private double calculateTeamColorPriority(double points, int min){
		return (36-min-(points-min))/(36-min);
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
