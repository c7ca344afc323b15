/*
 * Contract for scoring one color's change between the state before and after a turn, either with
 * Weights or by adjusting a given value.
 */
package de.nornelin.game.ki.axiomodel.strategy;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Player;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.evaluation.Weights;

public interface Strategy {
	public double apply(AxioColor color, AxioState state, AxioState newState, Turn turn, Player otherPlayer,
                        Weights weights);

	public double applyToValue(double value, AxioColor color, AxioState state, AxioState newState, Turn turn,
                               Player otherPlayer);
}
