/*
 * Board variants, each carrying a length and maxPoints; getByLength maps length 6 or 8 plus the
 * team flag to one constant and rejects any other length.
 */
package de.nornelin.game.ki.axiomodel.board;

public enum Variant {
	HEXAGONAL(6, 18),
	OCTAGONAL(8, 13),
	HEXAGONAL_TEAM(6, 36),
	OCTAGONAL_TEAM(8, 26);

	public final int length;
	public final int maxPoints;

	private Variant(int length, int maxPoints) {
		this.length = length;
		this.maxPoints = maxPoints;
	}

	public static Variant getByLength(int length, boolean team) {
		switch (length) {
			case 6: return team ? HEXAGONAL_TEAM : HEXAGONAL;
			case 8: return team ? OCTAGONAL_TEAM : OCTAGONAL;
			default:throw new IllegalArgumentException("No Variant with that length found");
		}
	}

}
