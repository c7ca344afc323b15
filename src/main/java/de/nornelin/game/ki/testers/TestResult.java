/*
 * Pairs an AI type with its integer win percentage from a test.
 */
package de.nornelin.game.ki.testers;

public class TestResult {
	public final int type, score;

	public TestResult(int type, int score) {
		this.type = type;
		this.score = score;
	}
}
