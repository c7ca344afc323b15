/*
 * Lists the stone colours and maps them to and from the integer codes the informers use. Those
 * codes do not follow ordinal order: informer code 1 is RED, which has ordinal 3. Player indexes
 * its points array by ordinal, so every conversion has to go through these methods.
 * getRegularColors gives the playable colours for a board variant.
 */
package de.nornelin.game.ki.axiomodel;

import de.nornelin.game.ki.axiomodel.board.Variant;

public enum AxioColor {
	EMPTY, BLUE, YELLOW, RED, PURPLE, GREEN, ORANGE, GREY, BROWN, UNKNOWN;

	/**
	 * Accepts codes 0 to 8 only; any other value throws, and no code maps to UNKNOWN.
	 */
	public static AxioColor mapFromInformerIntValues(final int informerValue) {
		final AxioColor color;
		switch (informerValue) {
		case 0:
			color = EMPTY;
			break;
		case 1:
			color = RED;
			break;
		case 2:
			color = GREEN;
			break;
		case 3:
			color = BLUE;
			break;
		case 4:
			color = PURPLE;
			break;
		case 5:
			color = YELLOW;
			break;
		case 6:
			color = ORANGE;
			break;
		case 7:
			color = BROWN;
			break;
		case 8:
			color = GREY;
			break;
		default:
			throw new IllegalArgumentException("Cant map informerValue to color: " + informerValue);
		}

		return color;
	}

	/**
	 * The octagonal set adds GREY and BROWN to the six hexagonal colours.
	 */
	private static final AxioColor[] oct = { AxioColor.BLUE, AxioColor.YELLOW, AxioColor.RED, AxioColor.PURPLE,
			AxioColor.GREEN, AxioColor.ORANGE, AxioColor.GREY, AxioColor.BROWN };
	private static final AxioColor[] hex = { AxioColor.BLUE, AxioColor.YELLOW, AxioColor.RED, AxioColor.PURPLE,
			AxioColor.GREEN, AxioColor.ORANGE };

	/**
	 * Team variants share the arrays of their base variant; the static arrays are returned
	 * themselves, so changing one would affect every caller.
	 */
	public static AxioColor[] getRegularColors(final Variant variant) {
		final AxioColor[] colors;

		switch (variant) {
		case HEXAGONAL:
			colors = hex;
			break;
		case OCTAGONAL:
			colors = oct;
			break;
		case HEXAGONAL_TEAM:
			colors = hex;
			break;
		case OCTAGONAL_TEAM:
			colors = oct;
			break;
		default:
			throw new IllegalArgumentException("enum switch default case");
		}

		return colors;
	}

	/**
	 * Inverse of mapFromInformerIntValues, so mapping a code there and back returns it unchanged;
	 * UNKNOWN has no code and throws.
	 */
	public static int mapFromAxioColorToInformerIntValues(final AxioColor color) {
		final int value;

		switch (color) {
		case BLUE:
			value = 3;
			break;
		case EMPTY:
			value = 0;
			break;
		case GREEN:
			value = 2;
			break;
		case GREY:
			value = 8;
			break;
		case BROWN:
			value = 7;
			break;
		case RED:
			value = 1;
			break;
		case UNKNOWN:
			throw new IllegalArgumentException("No informer Value for UNKNOWN");
		case YELLOW:
			value = 5;
			break;
		case ORANGE:
			value = 6;
			break;
		case PURPLE:
			value = 4;
			break;
		default:
			throw new IllegalArgumentException("Cant map color to informerValue: " + color);
		}

		return value;
	}
}
