/*
 * Defines the evaluation indicators, and for each one a rule that merges the AI's modifier for a
 * color with the other player's modifier into one signed value. The default rule looks only at
 * turnsLeft and at how the two modifiers compare. POINTS returns the AI modifier unchanged.
 * WAYS_TO_POINT shares the default's handling of the last two turns, but with more turns left it
 * weighs both players' points and minimum points, and the old and new WAYS_TO_POINT values in the
 * indicator container. turnsLeft is a double, so exact turn counts are matched within a tolerance.
 */
package de.nornelin.game.ki.axiomodel.strategy;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.Player;
import de.nornelin.game.ki.axiomodel.evaluation.evaluators.SituationCompareEvaluator;

public enum Indicator {
    /**
     * Ignores every other argument, so the opponent's modifier never damps or offsets the points
     * indicator.
     */
    POINTS {
		@Override
		public double combineModifiers(double aiModifier, double otherModifier, double turnsLeft, Player player,
				Player opponent, AxioColor color,
				SituationCompareEvaluator.IndicatorContainer indicators) {
			return aiModifier;
		}

    },
    /**
     * Uses the default combineModifiers.
     */
    SINGLE_POINT_POTENTIAL,
    DOUBLE_POINT_POTENTIAL,
    WAYS_TO_POINT {
		@Override
		public double combineModifiers(double aiModifier, double otherModifier, double turnsLeft, Player player,
				Player opponent, AxioColor color,
				SituationCompareEvaluator.IndicatorContainer indicators) {
			// Comparing against 2.1 keeps a value that is slightly above 2 in the end-game branch.
			if (turnsLeft < 2.1) { // at most two turns left
				// With one turn left (within 0.1), this indicator contributes nothing.
				if (Math.abs(turnsLeft - 1) < 0.1) {
					aiModifier = 0;
				} else if (Math.abs(turnsLeft - 2) < 0.1) {
					// 0.7 marks a strong modifier; if both are strong, e.g. ai 0.8, other 0.9, and
					// the player leads this color 5 to 3, the result is -0.9, otherwise 0.
					if (aiModifier >= 0.7 && otherModifier >= 0.7) {
						if (player.getPoints(color) > opponent.getPoints(color)) {
							aiModifier = -otherModifier;
						} else {
							aiModifier = 0;
						}
					} else if (otherModifier < 0.7) {
						aiModifier = 0;
					} else if (aiModifier < 0.7) {
						// The opponent is strong and the AI is weak, so the opponent's modifier
						// counts 1.5 times against the AI: other 0.8 gives -1.2.
						aiModifier = -1.5 * otherModifier;
					} else {
						aiModifier = -otherModifier;
					}
				} else {
					// Reached for turnsLeft below 2.1 that is near neither 1 nor 2, such as 1.5 or
					// 0. Unlike the two-turn case, a weak opponent amplifies the AI modifier here,
					// and when both are strong without a lead the value stays as it is.
					if (aiModifier >= 0.7 && otherModifier >= 0.7) {
						if (player.getPoints(color) > opponent.getPoints(color)) {
							aiModifier = -otherModifier;
						}
					} else if (otherModifier < 0.7) {
						aiModifier *= 1.5;
					} else if (aiModifier < 0.7) {
						aiModifier = -1.5 * otherModifier;
					} else {
						aiModifier = aiModifier - otherModifier;
					}
				}
			} else { // more than 2 turns left
				 // More than two turns left: the first matching case wins. Ways-to-point values
				 // are read per color ordinal, old is before the move and new is after it. This
				 // case fires when the player leads by at least two and the move cut this color's
				 // ways from at least one to none.
				 if (player.getPoints(color) > opponent.getPoints(color) + 1
						&& indicators.newIndicatorValues.get(Indicator.WAYS_TO_POINT)[color.ordinal()] == 0
						&& indicators.oldIndicatorValues.get(Indicator.WAYS_TO_POINT)[color.ordinal()] >= 1) {
		
					aiModifier = -2 * otherModifier;
				} else if (player.getPoints(color)+1 < opponent.getPoints(color)
						&& indicators.oldIndicatorValues.get(Indicator.WAYS_TO_POINT)[color.ordinal()] <= 1) {
					// Trailing by at least two with at most one old way: ai 0.4 gives 2 + 0.6 =
					// 2.6.
					aiModifier = 2 + (aiModifier * 1.5);
				} else if (player.getPoints(color) > opponent.getPoints(color)
						&& opponent.getPoints(color) == opponent.getMinPoints()
						&& turnsLeft <= 20
						&& player.getMinPoints() > opponent.getMinPoints()
						&& indicators.newIndicatorValues.get(Indicator.WAYS_TO_POINT)[color.ordinal()] == 0 ){
					// The player leads in this color, the opponent's color sits at its minimum, at
					// most 20 turns remain, and the player's minimum is higher.
					aiModifier = -2*otherModifier;
				} else if (player.getPoints(color) > opponent.getPoints(color)
						&& turnsLeft <= 20
						&& opponent.getPoints(color) <= opponent.getMinPoints() + 2
						&& player.getMinPoints() > opponent.getMinPoints()
						&& indicators.newIndicatorValues.get(Indicator.WAYS_TO_POINT)[color.ordinal()] <= 1) {
					// With one new way left, the factor is -2 + 0.5 = -1.5, so other 0.8 gives
					// -1.2; with none it is -2.
					aiModifier = (-2+indicators.newIndicatorValues.get(Indicator.WAYS_TO_POINT)[color.ordinal()]*0.5) * otherModifier;
				} else if (player.getPoints(color) < opponent.getPoints(color)
						&& turnsLeft <= 20
						&& player.getPoints(color) == player.getMinPoints()
						&& indicators.oldIndicatorValues.get(Indicator.WAYS_TO_POINT)[color.ordinal()] == 0) {
					// The player trails in a color that is already at its own minimum, so the AI
					// modifier is weighted 2.5 times.
					aiModifier = aiModifier * 2.5;
				} else if (player.getPoints(color) < opponent.getPoints(color)
						&& turnsLeft <= 20
						&& (player.getPoints(color) - player.getMinPoints()) <= 2
						&& indicators.oldIndicatorValues.get(Indicator.WAYS_TO_POINT)[color.ordinal()] <= 1) {
					aiModifier = aiModifier * 2.5;
				} else {
					// Fallback: plain difference of the two modifiers.
					aiModifier = aiModifier - otherModifier;
				}
			}
			return aiModifier;
		}
    };
    
    /**
	 * Combines the modifier of the AI with the modifier of the other player.
	 * 
	 * @param aiModifier
	 * @param otherModifier
	 * @param turnsLeft
	 * @param player
	 * @param opponent
	 * @param color
	 * @param indicators
	 *            some/"old" indicators for comparison concerning getting better or
	 *            worse
	 * @return combined modifier
	 */
	public double combineModifiers(double aiModifier, double otherModifier, double turnsLeft, Player player,
			Player opponent, AxioColor color,
			SituationCompareEvaluator.IndicatorContainer indicators) {
		// Same end-game handling as WAYS_TO_POINT.
		if (turnsLeft < 2.1) { // at most two turns left
			if (Math.abs(turnsLeft - 1) < 0.1) {
				aiModifier = 0;
			} else if (Math.abs(turnsLeft - 2) < 0.1) {
				if (aiModifier >= 0.7 && otherModifier >= 0.7) {
					if (player.getPoints(color) > opponent.getPoints(color)) { // im winning
						aiModifier = -otherModifier;
					} else {
						aiModifier = 0;
					}
				} else if (otherModifier < 0.7) {
					aiModifier = 0;
				} else if (aiModifier < 0.7) {
					aiModifier = -1.5 * otherModifier;
				} else {
					aiModifier = -otherModifier;
				}
			} else {
				if (aiModifier >= 0.7 && otherModifier >= 0.7) {
					if (player.getPoints(color) > opponent.getPoints(color)) { // im winning
						aiModifier = -otherModifier;
					}
				} else if (otherModifier < 0.7) {
					aiModifier = aiModifier * 1.5;
				} else if (aiModifier < 0.7) {
					aiModifier = -1.5 * otherModifier;
				} else {
					aiModifier = aiModifier - otherModifier;
				}
			}
		} else { // more than 2 turns left
			// ai at or below other by less than 0.5 gives -other. Equal values land here first, so
			// ai = other = 0.6 yields -0.6.
			if (aiModifier <= otherModifier) {
				if (Math.abs(aiModifier - otherModifier) < 0.2) {
					aiModifier = -otherModifier;
					return aiModifier;
				} else if (Math.abs(aiModifier - otherModifier) < 0.5) {
					aiModifier = -otherModifier;
					return aiModifier;
				}
			}
			// ai above other by under 0.2 halves ai first: ai 1.0, other 0.9 gives -0.4; a gap
			// from 0.2 up to 0.5 gives ai - other.
			if (aiModifier >= otherModifier) {
				if (Math.abs(aiModifier - otherModifier) < 0.2) {
					aiModifier = aiModifier * 0.5 - otherModifier;
					return aiModifier;
				} else if (Math.abs(aiModifier - otherModifier) < 0.5) {
					aiModifier = aiModifier - otherModifier;
					return aiModifier;
				}
			}
			// A gap of 0.5 or more in either direction also gives the plain difference.
			aiModifier = aiModifier - otherModifier;
		}

		return aiModifier;
	}
    
}
