/*
 * Base for turn evaluators: subclasses supply evaluate, makeCopy and isParallel, while
 * pickBestTurn scores every generated turn and evaluateSubTurns adds the value of the best
 * follow-up bonus turn. The two methods recurse into each other, because choosing the best bonus
 * turn again adds that turn's own bonus turns to its score. getEvaluatorByTyp builds a configured
 * evaluator from an integer code, and a logger can be attached or removed at any time.
 */
package de.nornelin.game.ki.axiomodel.evaluation.evaluators;

import de.nornelin.game.ki.axiomodel.AxioState;
import de.nornelin.game.ki.axiomodel.Turn;

import java.util.List;

/**
 * Diese Klasse beschreibt die Basis für die Evaluatoren.
 * Die Methode "evaluate" muss überschrieben werden.
 */
public abstract class Evaluator {
	
	/**
	 * Subclasses see null here unless registerLogger has been called.
	 */
	protected EvaluatorLogger logger = null;
	
	/**
	 * Signalisiert ob ein Turngenerationsheuristic benutzt werden kann
	 */
	public boolean useTurnGenerationHeuristic() { return false; }

	/**
	 * Returns the highest-rated turn, or null for an empty list; ties keep the earlier turn
	 * because only a strictly greater rating replaces it. A findSufficient of -1 searches all
	 * turns; any other value stops as soon as the best rating exceeds it, e.g. 6 stops at a rating
	 * of 6.5.
	 */
	public Turn pickBestTurn(AxioState state, List<Turn> generatedTurns, int findSufficient) {
		long start = System.currentTimeMillis();
		Turn bestTurn = null;
		double bestTurnRating = Double.NEGATIVE_INFINITY;
		for (Turn turn : generatedTurns) {
			double r = evaluate(state, turn);
			r += evaluateSubTurns(state, turn);
			// The null check lets the first turn win even when its rating is negative infinity or
			// NaN, so a non-empty list always yields a turn.
			if (bestTurn == null || r > bestTurnRating) {
				bestTurn = turn;
				bestTurnRating = r;
			}
			//once we found a sufficient score we drop all further search
			if (findSufficient != -1 && bestTurnRating > findSufficient) break;
			// The 10-second limit counts from the start of this call and is checked only between
			// turns; each nested sub-turn search starts its own limit.
			long c = System.currentTimeMillis();
			//if we need more than 10 seconds give up
			if (c - start > 10000) break;
		}
		return bestTurn;
	}

	/**
	 * Evaluiert mögliche anschließende Punktzüge und bietet diese als Option mit an.
	 */
	public double evaluateSubTurns(AxioState state, Turn turn) {
		List<Turn> subTurns = turn.generateBonusTurns();
		// No bonus turns means no extra value.
		if (subTurns.size() == 0) return 0;
		AxioState nextState = state.generateStateAfterTurn(turn);
		// The list is non-empty here, so a turn always comes back; only its own evaluate value in
		// the state after the main turn is returned, while its further bonus turns only influence
		// which one gets chosen.
		Turn bestSubTurn = pickBestTurn(nextState, subTurns, 6);
		return evaluate(nextState, bestSubTurn);
	}

	public void registerLogger(EvaluatorLogger logger) {
		this.logger = logger;
	}
	
	public void removeLogger() {
		this.logger = null;
	}
	
	abstract double evaluate(AxioState state, Turn turn);

	/**
	 * Maps each code to one preset; codes 4 to 7 and anything outside 0 to 30 throw
	 * IllegalArgumentException. Codes 9 to 12, 15, 23, 26 to 28 and 30 wrap their evaluator in a
	 * ParallelEvaluator.
	 */
	public static Evaluator getEvaluatorByTyp(int typ) {
		Evaluator eval;

		switch (typ) {
			case 0: eval = new AllColorSumEvaluator();
				break;
			case 1: eval = new MinColorSumEvaluator();
				break;
			case 2: eval = new ColorPriorityEvaluator();
				break;
			case 3: eval = new MinColorPriorityEvaluator();
				break;
			case 8: eval = new SimpleIndicatorBasedEvaluator();
				break;
			case 9: eval = new ParallelEvaluator(new SimpleIndicatorBasedEvaluator());
				break;
			case 10: eval = new ParallelEvaluator(new MinColorPriorityEvaluator());
				break;
			case 11: eval = new ParallelEvaluator(new MinColorPriorityEvaluatorImproved());
				break;
			case 12: eval = new ParallelEvaluator(new WeightedSituationIndicatorBasedEvaluator());
				break;
			case 13: eval = new WeightedSituationIndicatorBasedEvaluator();
				break;
			case 14: eval = new SituationCompareEvaluator();
				break;
			case 15: eval = new ParallelEvaluator(new SituationCompareEvaluator());
				break;
			case 16: eval = new SituationCompareEvaluator(3.0, 0.45, 0.2, 0.7, 0.058, 0.4, false, false);
				break;
			case 17: eval = new SituationCompareEvaluator(3.3, 0.45, 0.2, 0.7, 0.058, 0.4, false, false);
				break;
			case 18: eval = new SituationCompareEvaluator(3.2, 0.45, 0.2, 0.7, 0.058, 0.4, false, false);
				break;
			case 19: eval = new SituationCompareEvaluator(3.1, 0.45, 0.2, 0.7, 0.058, 0.4, false, false);
				break;
			case 20: eval = new SituationCompareEvaluator(3.4, 0.45, 0.2, 0.7, 0.058, 0.4, false, false);
				break;
			case 21: eval = new SituationCompareEvaluator(21, 3.3, 0.45, 0.2, 0.7, 0.058, 0.4, false, false);
				break;
			case 22: eval = new SituationCompareEvaluator(3.2, 0.7, 0.2, 0.7, 0.058, 0.4, false, false);
				break;
			case 23: eval = new ParallelEvaluator(new SituationCompareEvaluator(3.2, 0.6, 0.2, 0.7, 0.058, 0.4, false, true));
				break;
			case 24: eval = new SituationCompareEvaluator(3.2, 0.5, 0.2, 0.7, 0.058, 0.4, false, false);
				break;
			case 25: eval = new SituationCompareEvaluator(3.2, 0.3, 0.2, 0.7, 0.058, 0.4, false, false);
				break;
			case 26: eval = new ParallelEvaluator(new SituationCompareEvaluator(3.2, 0.45, 0.1, 0.3, 0.058, 0.4, true, true));
				break;				
			case 27: eval = new ParallelEvaluator(new SituationCompareEvaluator(3.2, 0.75, 0.3, 0.7, 0.058, 0.4, true, true));
				break;
			case 28: eval = new ParallelEvaluator(new SituationCompareEvaluator(3.0, 0.45, 0.2, 0.7, 0.058, 0.4, true, true));
				break;
			case 29: eval = new SituationCompareEvaluator(3.2, 0.6, 0.2, 0.5, 0.058, 0.4, true, true);
				break;
			case 30: eval = new ParallelEvaluator(new SituationCompareEvaluator(3.2, 0.6, 0.2, 0.5, 0.058, 0.4, true, true));
				break;
			default:
				throw new IllegalArgumentException("Typ nicht gefunden");
		}

		return eval;
	}

	public abstract Evaluator makeCopy();

	public abstract boolean isParallel();
}
