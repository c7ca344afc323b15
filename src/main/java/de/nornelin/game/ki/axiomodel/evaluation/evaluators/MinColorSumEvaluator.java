/*
 * Scores a turn as the total points it gains in the colors that are the player's minimum colors
 * after the turn. Each gain compares the post-turn player with turn.player, the player before the
 * turn.
 */
package de.nornelin.game.ki.axiomodel.evaluation.evaluators;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Turn;

import java.util.List;

public class MinColorSumEvaluator extends Evaluator{
	@Override
	public double evaluate(AxioState start, Turn turn) {
		List<AxioColor> minColor = turn.getTurnPlayerAfterThisTurn().getMinColors();
		double sum = 0;
		for (AxioColor color : minColor){
			sum += (turn.getTurnPlayerAfterThisTurn().getPoints(color)-turn.player.getPoints(color));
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
