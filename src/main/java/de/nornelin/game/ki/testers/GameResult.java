/*
 * Accumulates per-type win and loss counts. The public constructor scores one game, combine adds
 * two results element by element, and toTestResult turns the counts into integer win percentages.
 */
package de.nornelin.game.ki.testers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameResult {
	private final int[] typen, wins, losses;

	private GameResult(int[] typen, int[] wins, int[] losses) {
		this.typen = typen;
		this.wins = wins;
		this.losses = losses;
	}

	/**
	 * Rank 1 counts as a win and any other rank as a loss; e.g. typen {3,5} with ranking {2,1}
	 * gives wins {0,1} and losses {1,0}.
	 */
	public GameResult(int[] typen, int[] ranking) {
		this.typen = Arrays.copyOf(typen, typen.length);
		this.wins = new int[typen.length];
		this.losses = new int[typen.length];
		for (int i = 0; i < typen.length; i++) {
			if (ranking[i] == 1) {
				wins[i]++;
			} else {
				losses[i]++;
			}
		}
	}

	public List<TestResult> toTestResult() {
		List<TestResult> results = new ArrayList<>(typen.length);
		for (int i = 0; i < typen.length; i++) {
			// Integer division truncates: 2 wins and 1 loss give 200/3 = 66.
			results.add(new TestResult(typen[i], wins[i] * 100 / (wins[i] + losses[i])));
		}
		return Collections.unmodifiableList(results);
	}

	public GameResult combine(GameResult other) {
		// Only lengths are compared; the result keeps this object's types, not the other's.
		if (typen.length != other.typen.length) {
			throw new IllegalArgumentException("Typen length mismatch: " + typen.length + " " + other.typen.length);
		}
		int[] newWins = new int[wins.length];
		int[] newLosses = new int[losses.length];
		for (int i = 0; i < typen.length; i++) {
			newWins[i] = wins[i] + other.wins[i];
			newLosses[i] = losses[i] + other.losses[i];
		}
		return new GameResult(typen, newWins, newLosses);
	}

	@Override
	public String toString() {
		return "GameResult [typen=" + Arrays.toString(typen) + ", wins=" + Arrays.toString(wins) + ", losses="
				+ Arrays.toString(losses) + "]";
	}
}
