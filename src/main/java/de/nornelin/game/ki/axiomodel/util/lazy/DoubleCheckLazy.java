/*
 * Computes the value on the first getValue call and reuses it afterwards. Double-checked locking
 * on a volatile field lets concurrent callers share one computed result. A null result is not
 * cached, so the calculator runs again on the next call.
 */
package de.nornelin.game.ki.axiomodel.util.lazy;

public class DoubleCheckLazy<T> extends Lazzy<T> {
	private volatile T value = null;
	private final LazyValue<T> valueCalculator;

	public DoubleCheckLazy(LazyValue<T> valueCalculator) {
		this.valueCalculator = valueCalculator;
	}

	@Override
	public T getValue() {
		T result = value;
		if (result == null) {
			synchronized (this) {
				result = value;
				if (result == null) {
					result = value = valueCalculator.computeValue();
				}
			}
		}

		return result;
	}
}
