package de.nornelin.game.ki.axiomodel.util;

import java.util.Map;

public class MapUtils {
	/**
	 * Replaces the value associated with the key by the result of the update
	 * function if the key is present, otherwise associates it with the default
	 * value.
	 *
	 * @param map
	 *            The map
	 * @param key
	 *            The key element
	 * @param updateFunction
	 *            Computes the new value from the current one
	 * @param defaultValue
	 *            The default value
	 */
	public static <K, V> void getAndUpdate(Map<K, V> map, K key, UpdateFunction<V> updateFunction, V defaultValue) {
		// containsKey is used rather than a null check, so a key mapped to null still goes through
		// updateFunction, which then receives null.
		if (map.containsKey(key)) {
			map.put(key, updateFunction.apply(map.get(key)));
		} else {
			// The default is stored as is and is not passed through updateFunction.
			map.put(key, defaultValue);
		}
	}

	public interface UpdateFunction<V> {
		V apply(V old);
	}
}
