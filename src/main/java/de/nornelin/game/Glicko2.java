package de.nornelin.game;

/**
 * A player's Glicko-2 rating on the classic scale: rating, rating deviation and volatility (a new
 * player has 1500, 350 and 0.06).
 */
public class Glicko2 {
	private final double rating;
	private final double deviation;
	private final double volatility;

	public Glicko2(double rating, double deviation, double volatility) {
		this.rating = rating;
		this.deviation = deviation;
		this.volatility = volatility;
	}

	public double getTradRating() {
		return rating;
	}

	public double getTradDeviation() {
		return deviation;
	}

	public double getVolatility() {
		return volatility;
	}
}
