/*
 * Rates a turn by how much the turn player's point total over all colors grows, comparing the
 * player after the turn with the player before it.
 */
package de.nornelin.game.ki.axiomodel.evaluation.evaluators;

import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Turn;

public class AllColorSumEvaluator extends Evaluator {

    @Override
    public double evaluate(AxioState state, Turn turn) {
        return turn.getTurnPlayerAfterThisTurn().getPointSum() - turn.player.getPointSum();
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
