/*
 * Holds two values of one type in public final fields, set once.
 */
package de.nornelin.game.ki.axiomodel.util;

public class Tuple<T> {
	public final T item1;
	public final T item2;

	public Tuple(T item1, T item2) {
		this.item1 = item1;
		this.item2 = item2;
	}
}
