/*
 * Rates a turn by summing weighted indicator values over every regular color of the board variant,
 * each value scaled by a situation modifier. Subclasses supply the indicator values as one int
 * array per indicator, indexed by color ordinal. The situation for each color comes from comparing
 * the turn player with the first of the players closest to them in points, using the given
 * threshold.
 */
package de.nornelin.game.ki.axiomodel.evaluation.evaluators;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Player;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.evaluation.Situation;
import de.nornelin.game.ki.axiomodel.evaluation.Weights;
import de.nornelin.game.ki.axiomodel.strategy.Indicator;

import java.util.List;
import java.util.Map;

public abstract class IndicatorBasedEvaluator extends Evaluator {
	
	private final Weights weights;

	private final int threshold;

	public IndicatorBasedEvaluator(Weights weights, int threshold) {
		this.weights = weights;
		this.threshold = threshold;
	}



	@Override
	double evaluate(AxioState state, Turn turn) {
		// Only the first entry serves as the opponent, so this list must not be empty.
		List<Player> closestPlayers = Player.getPlayerWithMinimalPointDistance(turn.player, state.players);
		Player turnPlayer = turn.player;
		double sumOfAllColorsValue = 0;
		// Indicator values are prepared once per turn and reused for every color.
		Map<Indicator, int[]> indicatorValues = prepareIndicatorValues(state, turn, turnPlayer);
		for (AxioColor color : AxioColor.getRegularColors(state.board.getBoardVariant())) {

			Situation sit = Situation.determineSituation(color,
					turnPlayer,
					closestPlayers.get(0), threshold);
			sumOfAllColorsValue += calculateColorValue(
				color,
				weights,
				indicatorValues,
				sit);
		}
		return sumOfAllColorsValue;
	}

	protected static double calculateIndicatorValue(
			double indicatorWeight,
			int indicatorValue,
			double situationModifier) {
		return situationModifier * indicatorWeight * indicatorValue;
	}

	protected double calculateColorValue(
			AxioColor color,
			Weights weights,
			Map<Indicator, int[]> indicatorValues,
			Situation sit) {

		double currentColorScore = 0;
		// Every indicator in the map needs a weight in weights; e.g. weight 0.5, value 2 and the
		// IMPORTANT_FOR_ENEMY modifier of -1 add -1.0 to the color score.
		for (Map.Entry<Indicator, int[]> entry : indicatorValues.entrySet()) {

			double indicatorValue = calculateIndicatorValue(
					weights.get(entry.getKey()),
					entry.getValue()[color.ordinal()],
					sit.getModifier(entry.getKey()));

			currentColorScore += indicatorValue;
		}
		return currentColorScore;
	}

	@Override
	public Evaluator makeCopy() {
		return this;
	}

	public abstract Map<Indicator, int[]> prepareIndicatorValues(AxioState state, Turn turn, Player turnPlayer);
}
