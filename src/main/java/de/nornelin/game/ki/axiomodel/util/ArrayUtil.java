package de.nornelin.game.ki.axiomodel.util;

import java.util.Objects;

public class ArrayUtil {
	/**
	 * Index of the first element equal to value (null matches null), or -1 if there is none.
	 */
	public static <T> int find(T[] array, T value) {
		for (int i = 0; i < array.length; i++) {
			if (Objects.equals(array[i], value)) {
				return i;
			}
		}
		return -1;
	}
}
