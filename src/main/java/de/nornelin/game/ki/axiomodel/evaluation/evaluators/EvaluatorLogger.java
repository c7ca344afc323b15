/*
 * Logging hook whose synchronized log method takes a turn, color, indicator, value, weight,
 * modifier and overall result, and does nothing here.
 */
package de.nornelin.game.ki.axiomodel.evaluation.evaluators;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.Turn;
import de.nornelin.game.ki.axiomodel.strategy.Indicator;

public class EvaluatorLogger {

	public synchronized void log(Turn turn, AxioColor color, Indicator indicator, double indValue, double indWeight, double modifier, double overallResult) {}


	
}
