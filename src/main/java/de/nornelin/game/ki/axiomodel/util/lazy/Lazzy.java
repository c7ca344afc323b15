/*
 * Base for values computed on first access. The factories choose between the locking
 * DoubleCheckLazy and the lock-free UnsynchronizedLazy.
 */
package de.nornelin.game.ki.axiomodel.util.lazy;

public abstract class Lazzy<T> {
	public abstract T getValue();

	public static <T> Lazzy<T> lazyOf(LazyValue<T> valueCalculator, boolean synchronize) {
		return synchronize ? new DoubleCheckLazy<>(valueCalculator) : new UnsynchronizedLazy<>(valueCalculator);
	}

	/**
	 * Defaults to the synchronized, double-checked variant.
	 */
	public static <T> Lazzy<T> lazyOf(LazyValue<T> valueCalculator) {
		return lazyOf(valueCalculator, true);
	}
}
