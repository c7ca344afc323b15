/*
 * Callback that supplies the value a Lazzy computes on demand.
 */
package de.nornelin.game.ki.axiomodel.util.lazy;

public interface LazyValue<T> {
	T computeValue();
}
