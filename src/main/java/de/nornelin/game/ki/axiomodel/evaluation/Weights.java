/*
 * Holds an unmodifiable weight per Indicator, built either from parallel arrays of indicators and
 * values or from values alone, which are then assigned to indicators in their declaration order.
 */
package de.nornelin.game.ki.axiomodel.evaluation;

import de.nornelin.game.ki.axiomodel.strategy.Indicator;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class Weights {
	private final Map<Indicator, Double> weights;

	public Weights(Indicator[] weights, double[] values) {
		this.weights = initMap(weights, values);
	}

	private Map<Indicator, Double> initMap(Indicator[] usedWeights, double[] values) {
		// The arrays pair up by index; a repeated indicator keeps the value of its last
		// occurrence.
		if (usedWeights.length != values.length) throw new IllegalArgumentException("weights and values dont have the same length");
		Map<Indicator, Double> tmp = new EnumMap<Indicator, Double>(Indicator.class);
		for (int i = 0; i < usedWeights.length; i++) {
			tmp.put(usedWeights[i], values[i]);
		}
		return Collections.unmodifiableMap(tmp);
	}

	public Collection<Indicator> getIndicators() {
		return Collections.unmodifiableCollection(weights.keySet());
	}

	public Weights(double... values) {
		Indicator[] target = new Indicator[values.length];
		Indicator[] all = Indicator.values();
		for (int i = 0; i < values.length; i++) {
			target[i] = all[i];
		}
		this.weights = initMap(target, values);
	}

	/**
	 * Unboxes the stored Double, so asking for an indicator that has no weight throws
	 * NullPointerException.
	 */
	public double get(Indicator weight) {
		return weights.get(weight);
	}
}
