package de.nornelin.game.ki.axiomodel.evaluation.evaluators;

import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Turn;

public class MinColorPriorityEvaluator extends Evaluator {

    @Override
    double evaluate(AxioState state, Turn turn) {
        double sum = 0;
        // Priorities are measured relative to the player's weakest color.
        int min = turn.player.getMinPoints();
        int[] points = turn.player.points,
                pointsAfterTurn = turn.getTurnPlayerAfterThisTurn().points;
        for (int i = 0; i < points.length; i++) {
            double d = (pointsAfterTurn[i] - points[i]);
            //multiply the new points with the current prioritisation factor
            //high prioritisation and high gain -> good result
            //high priorisation and low gain -> moderate result
            //low priorisation and low gain -> low result
            //low priorisation and high gain -> could be good or bad (prefer or not)
            sum += (state.board.getBoardVariant().maxPoints == 36 ? calculateTeamColorPriority(points[i], min) : calculateColorPriority(points[i], min)) * d;
        }

        return sum;
    }

    private double calculateColorPriority(double points, int min) {
        // Reduces to (18 - points) / (18 - min); for example, min 4 and points 11 give 7 / 14 =
        // 0.5. When min equals 18, the double division yields NaN or infinity.
        return (18 - min - (points - min)) / (18 - min);
    }

    private double calculateTeamColorPriority(double points, int min) {
        // Same formula with 36 as the cap.
        return (36 - min - (points - min)) / (36 - min);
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
