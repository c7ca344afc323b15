/*
 * Wraps an already known value; getValue returns it without computing anything.
 */
package de.nornelin.game.ki.axiomodel.util.lazy;

public class PreEvaluatedLazy<T> extends Lazzy<T> {
	private final T value;

	public PreEvaluatedLazy(T value) {
		this.value = value;
	}

	@Override
	public T getValue() {
		return value;
	}
}
