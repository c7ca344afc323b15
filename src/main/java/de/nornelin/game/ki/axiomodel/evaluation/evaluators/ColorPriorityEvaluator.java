package de.nornelin.game.ki.axiomodel.evaluation.evaluators;

import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Turn;

public class ColorPriorityEvaluator extends Evaluator {

    @Override
    double evaluate(AxioState state, Turn turn) {
        double sum = 0;
        int[] points = turn.player.points,
                pointsAfterTurn = turn.getTurnPlayerAfterThisTurn().points;
        // Sums each color's gain, weighted by how far that color still is from the cap.
        for (int i = 0; i < points.length; i++) {
            double d = (pointsAfterTurn[i] - points[i]);
            //multiply the new points with the current prioritisation factor
            //high prioritisation and high gain -> good result
            //high priorisation and low gain -> moderate result
            //low priorisation and low gain -> low result
            //low priorisation and high gain -> could be good or bad (prefer or not)
            sum += (state.board.getBoardVariant().maxPoints == 36 ? calculateTeamColorPriority(points[i]) : calculateColorPriority(points[i])) * d;
        }

        return sum;
    }

    private double calculateColorPriority(double points) {
        // Priority falls linearly with points held: 0 gives 1.0, 9 gives 0.5, 18 gives 0.
        return (18 - points) / 18;
    }

    private double calculateTeamColorPriority(double points) {
        return (36 - points) / 36;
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
