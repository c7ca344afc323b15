/*
 * A two-coloured tile with a position colour and a neighbour colour. equals and hashCode ignore
 * orientation, so BLUE/GREEN equals GREEN/BLUE; hashCodeOrdered tells the two apart. The shared
 * UNKNOWN instance marks a slot whose stone has been played.
 */
package de.nornelin.game.ki.axiomodel;

public class Stone {
	public static final Stone UNKNOWN = new Stone(AxioColor.UNKNOWN, AxioColor.UNKNOWN);

	public final AxioColor positionColor;
	public final AxioColor neighbourColor;

	public Stone(final AxioColor positionColor, final AxioColor neighbourColor) {
		super();
		this.positionColor = positionColor;
		this.neighbourColor = neighbourColor;

		// EMPTY must fill both halves or neither; a stone that is empty on one side only throws.
		if (positionColor == AxioColor.EMPTY && neighbourColor != AxioColor.EMPTY
				|| positionColor != AxioColor.EMPTY && neighbourColor == AxioColor.EMPTY) {
			throw new IllegalArgumentException("Empty only valid if both colors are empty");
		}
	}

	@Override
	public String toString() {
		return "Stone{ positionColor: " + positionColor + " neighbourColor: " + neighbourColor + "}";
	}

	/**
	 * Also treats any separately built UNKNOWN/UNKNOWN stone as unknown, not just the shared
	 * instance.
	 */
	public boolean isUnknown() {
		return this == UNKNOWN || positionColor == AxioColor.UNKNOWN && neighbourColor == AxioColor.UNKNOWN;
	}

	public boolean hasSingleColor() {
		return positionColor == neighbourColor;
	}

	/**
	 * Given the constructor rule, both halves are EMPTY whenever this is true.
	 */
	public boolean isEmpty() {
		return positionColor == AxioColor.EMPTY || neighbourColor == AxioColor.EMPTY;
	}

	/**
	 * Ordering the two colour hashes by max and min makes the hash symmetric, matching the
	 * orientation-free equals.
	 */
	@Override
	public int hashCode() {
		final int maxCode = Math.max(positionColor.hashCode(), neighbourColor.hashCode());
		final int minCode = Math.min(positionColor.hashCode(), neighbourColor.hashCode());
		return (maxCode + 17 * 31) * 31 + minCode;
	}
	
	/**
	 * Order-sensitive, so swapped stones usually hash differently here.
	 */
	public int hashCodeOrdered() {
		return (positionColor.hashCode() + 17 * 31) * 31 + neighbourColor.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		boolean result = true;
		if (this == obj) {
			result = true;
		} else if (obj == null) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			final Stone other = (Stone) obj;
			if (neighbourColor != other.neighbourColor || positionColor != other.positionColor) {
				// Two stones are equal when their colours match in the same order or swapped.
				if (!(neighbourColor == other.positionColor && other.neighbourColor == positionColor)) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * The first two comparisons print true: the two GREEN/GREEN stones hash the same, and
	 * BLUE/GREEN and GREEN/BLUE share the symmetric hash.
	 */
	public static void main(final String[] args) {
		final Stone s1 = new Stone(AxioColor.BLUE, AxioColor.GREEN);
		final Stone s2 = new Stone(AxioColor.GREEN, AxioColor.BLUE);

		final Stone s3 = new Stone(AxioColor.GREEN, AxioColor.GREEN);
		final Stone s4 = new Stone(AxioColor.GREEN, AxioColor.GREEN);

		System.out.println(s3.hashCode() == s4.hashCode());

		System.out.println(s1.hashCode() == s2.hashCode());
		System.out.println(s1.hashCode() == s4.hashCode());
	}
}
