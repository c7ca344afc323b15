package de.nornelin.game.ki.axiomodel.evaluation;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.Player;
import de.nornelin.game.ki.axiomodel.strategy.Indicator;

/**
 * Stellt die Idee der einzelnen Entscheidungssituationen dar.
 * Anhand der Situation kann bestimmt werden wie einzelne Indikatorwerte zu bewerten sind.
 * Eine hohe Bewertung wird auf den zugrunde liegenden Board-Wert addiert, eine negative Bewertung subtrahiert.
 */
public enum Situation {
	/**
	 * Der Spieler darf nicht gewinnen, wenn er die Anzahl Punkte für diese Farbe erreicht.
	 */
	IMPORTANT_FOR_ENEMY {
		public  double getModifier(Indicator indicator, double situationModifier) {
			switch (indicator) {
			case DOUBLE_POINT_POTENTIAL: return -1.0 * situationModifier;
			case POINTS:                 return -1.0 * situationModifier;
			case SINGLE_POINT_POTENTIAL: return -1.0 * situationModifier;
			case WAYS_TO_POINT:          return -1.0 * situationModifier;
			default: throw new IllegalArgumentException("enum switch default");}
	}},
	/**
	 * Der Spieler muss diese Farbe holen um zu gewinnen.
	 * Hohe Indikatoren führen auch hohe Bewertungen.
	 */
	IMPORTANT_FOR_PLAYER {
		public  double getModifier(Indicator indicator, double situationModifier) {
			switch (indicator) {
			case DOUBLE_POINT_POTENTIAL: return 1.0 * situationModifier;
			case POINTS: 				 return 1.0 * situationModifier;
			case SINGLE_POINT_POTENTIAL: return 1.0 * situationModifier;
			case WAYS_TO_POINT: 		 return 1.0 * situationModifier;
			default: throw new IllegalArgumentException("enum switch default");}
	}},
	/**
	 * Für diese Farbe sind beide Spieler des Zuges nicht in der Lage zu gewinnen.
	 * Sollte der nächste Spieler gefährlich sein, muss eine entsprechende Strategie verfolgt werden.
	 */
	IMPORTANT_FOR_BOTH {
		// Only POINTS counts positively here; every potential indicator counts negatively.
		public  double getModifier(Indicator indicator, double situationModifier) {
			switch (indicator) {
			case DOUBLE_POINT_POTENTIAL: return -1.0 * situationModifier;
			case POINTS: 				 return  1.0 * situationModifier;
			case SINGLE_POINT_POTENTIAL: return -1.0 * situationModifier;
			case WAYS_TO_POINT:			 return -1.0 * situationModifier;
			default: throw new IllegalArgumentException("enum switch default");}
	}},
	/**
	 * Scaled to a tenth, so colors outside the threshold still count, only weakly.
	 */
	NOT_IMPORTANT {
		public  double getModifier(Indicator indicator, double situationModifier) {
			switch (indicator) {
			case DOUBLE_POINT_POTENTIAL: return 0.1 * situationModifier;
			case POINTS: 				 return 0.1 * situationModifier;
			case SINGLE_POINT_POTENTIAL: return 0.1 * situationModifier;
			case WAYS_TO_POINT:			 return 0.1 * situationModifier;
			default: throw new IllegalArgumentException("enum switch default");}
	}};


	/**
	 * Returns the signed factor for one indicator: positive rewards it, negative penalizes it. Any
	 * Indicator not listed in a switch throws IllegalArgumentException.
	 */
	public abstract double getModifier(Indicator indicator, double situationModifier);

	/**
	 * Unscaled form: factor 1 yields the bare sign, e.g. -1.0 for IMPORTANT_FOR_ENEMY.
	 */
	public double getModifier(Indicator indicator) {
		return getModifier(indicator, 1);
	}

	public double getModifier(Indicator indicator, double minDifference, double maxTurns, double turnsLeft, double gMin, double gTurnsLeft) {
		// Arguments are passed in calcModifierValue's order, with turnsLeft before maxTurns.
		return getModifier(indicator, calcModifierValue(minDifference, turnsLeft, maxTurns, gMin, gTurnsLeft));
	}

	private static double calcModifierValue(double minPlus, double turnsLeft, double maxTurns, double gMin, double gTurnsLeft) {
		// Example: minPlus 2, gMin 0.2, turnsLeft 10, maxTurns 40, gTurnsLeft 0.4 gives (1 - 0.4)
		// + 0.1 = 0.7. The result is capped at 1 but has no lower bound, so a large minPlus * gMin
		// turns it negative and flips the sign.
		return Math.min((1 -minPlus * gMin) + (turnsLeft / maxTurns * gTurnsLeft), 1);
	}

	/**
	 * A color is below threshold for a player when its points exceed that player's weakest color
	 * by at most threshold. The two flags map onto the four situations.
	 */
	public static Situation determineSituation(AxioColor color, Player player, Player nextEnemy, int threshold) {
		int playerMin = player.getMinPoints();
		int enemyMin = nextEnemy.getMinPoints();

		boolean playerColorDiffBelowThreshold =
				player.getPoints(color) - playerMin <= threshold;

		boolean enemyColorDiffBelowThreshold =
				nextEnemy.getPoints(color) - enemyMin <= threshold;


		return playerColorDiffBelowThreshold &&  enemyColorDiffBelowThreshold 	? IMPORTANT_FOR_BOTH :
			   playerColorDiffBelowThreshold && !enemyColorDiffBelowThreshold 	? IMPORTANT_FOR_PLAYER :
			  !playerColorDiffBelowThreshold &&  enemyColorDiffBelowThreshold 	? IMPORTANT_FOR_ENEMY : NOT_IMPORTANT;

	}
}
