/*
 * Looks up how important a color is for a player in a fixed weight table. The row is chosen by how
 * much of the game remains, and the column by how far the player's points in that color lie above
 * their minimum. The constructor fixes the table once per board variant: the default hexagonal
 * table has 19 columns per row and the octagonal one has 14. calculateImportance only reads that
 * table.
 */
package de.nornelin.game.ki.axiomodel.evaluation;

import de.nornelin.game.ki.axiomodel.AxioColor;
import de.nornelin.game.ki.axiomodel.Player;
import de.nornelin.game.ki.axiomodel.board.Variant;

public class SituationWeight {
	private final double[][] weightValues;

	private static final double[][] defaultOctWeightValues = new double[][] {
		{1,1,1,1,0.9,0.7,0.5, 0.3,0.2,0.1,0.1,0.1,0.1,0 },
		{1,1,   0.9,0.5,0.3, 0.2,0.1,0.1,0.1,0.1,0.1,0.1,0.1,0 },
		{1,  0.7,0.5,0.3,0.2, 0.15,0.13,0.11,0.1,0.09,0.08,0.07,0.06,0},
		{1,    0.4,0.3,0.2,0.18, 0.15,0.1,0.1,0.08,0.07,0.06,0.05,0.04,0},
		{1,       0.3,0.24,0.18,0.16,   0.15,0.1,0.1,0.08,0.07,0.06,0.05,0.04,0},
	};
	private static final double[][] defaultHexWeightValues = new double[][] {
		{1,1,1,1,1,1,0.9, 0.5,0.4,0.3,0.2,0.1,0.1,0.1,0.1,0.1,0.1,0.1,0},
		{1,1,   0.9,0.7,0.65,0.6,0.6,0.45,0.35,0.2,0.1,0.1,0.1,0.1,0.1,0.1,0.1,0.1,0},
		{1,  0.7,0.6,0.4,0.3,0.3,0.3,0.3, 0.2,0.1,0.1,0.1,0.1,0.1,0.1,0.1,0.1,0.1,0},
		{1,    0.4,0.3,0.2,0.18,0.15,0.1,0.1,0.08,0.07,0.06,0.05,0.04,0.04,0.04,0.03,0.02,0,0},
		{1,       0.3,0.24,0.18,0.16,  0.15,0.1,0.1,0.08,0.07,0.06,0.06,0.05,0.04,0.03,0.02,0,0,0},
	};

	/**
	 * Both hexagonal variants share one table and every other variant gets the octagonal one; a
	 * typ of -1 goes straight to the defaults, and a null result also falls back to them.
	 */
	public SituationWeight(int typ, Variant variant) {
		double[][] initWeightValues = null;
		if (variant == Variant.HEXAGONAL || variant == Variant.HEXAGONAL_TEAM) {
			if (typ != -1) initWeightValues = prepareWeightValuesHex(typ);
			if (initWeightValues == null) initWeightValues = getDefaultHexWeightValues();
		} else {
			if (typ != -1) initWeightValues = prepareWeightValuesOct(typ);
			if (initWeightValues == null) initWeightValues = getDefaultOctWeightValues();
		}
		this.weightValues = initWeightValues;
	}

	private double[][] getDefaultOctWeightValues() {
		return defaultOctWeightValues;
	}

	private double[][] getDefaultHexWeightValues() {
		return defaultHexWeightValues;
	}

	private double[][] prepareWeightValuesOct(int typ) {
		double[][] weights = null;
		return weights;
	}

	private double[][] prepareWeightValuesHex(int typ) {
		double[][] weights = null;
		return weights;
	}

	public double calculateImportance(Player player, AxioColor color, int maxPoints, double turnsLeft, double maxTurns, double gTurnsLeft, double gPointDifference) {
		int min = player.getMinPoints();
		int points = player.getPoints(color);
		double importance;
		// A color at or above maxPoints counts as unimportant and returns 0 before any table
		// lookup.
		if (points >= maxPoints) return 0;
		int difference = points - min;
		int valueIndex;
		// Rows 0 to 3 step down as the share of turns left shrinks, e.g. turnsLeft 30 of maxTurns
		// 50 gives 0.6 and row 1; fewer than 6 turns left then overrides this with row 4.
		if      (turnsLeft / maxTurns > 0.75) valueIndex = 0;
		else if (turnsLeft / maxTurns > 0.5) valueIndex = 1;
		else if (turnsLeft / maxTurns > 0.35) valueIndex = 2;
		else valueIndex = 3;
		if (turnsLeft < 6) valueIndex = 4;
		// Clamps large differences to the last column, so a difference of 25 on a hexagonal row
		// reads index 18, which is 0 in every default row; a difference of 3 in hexagonal row 1
		// reads 0.7.
		if (difference >= weightValues[valueIndex].length) difference = weightValues[valueIndex].length - 1;
		importance = Math.min(weightValues[valueIndex][difference], 1);
		return importance;
	}
}
