/*
 * Computes the value on first getValue call without any locking. Concurrent first calls can each
 * run the calculator, and a null result is recomputed next time.
 */
package de.nornelin.game.ki.axiomodel.util.lazy;

public class UnsynchronizedLazy<T> extends Lazzy<T> {
	private T value = null;
	private final LazyValue<T> valueCalculator;

	public UnsynchronizedLazy(LazyValue<T> valueCalculator) {
		this.valueCalculator = valueCalculator;
	}

	@Override
	public T getValue() {
		if (value == null) {
			value = valueCalculator.computeValue();
		}
		return value;
	}
}
