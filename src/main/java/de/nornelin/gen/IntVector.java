package de.nornelin.gen;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * A growing list of ints (tile stacks, packed coordinates). It travels inside Data and saved
 * games, so it is Serializable.
 */
public class IntVector implements Serializable {
	private static final long serialVersionUID = 1L;

	int[] data;
	int count;

	public IntVector() {
		this(10);
	}

	public IntVector(int initialCapacity) {
		data = new int[Math.max(initialCapacity, 1)];
	}

	public void addElement(int value) {
		if (count == data.length) {
			data = Arrays.copyOf(data, count * 2);
		}
		data[count++] = value;
	}

	public void addLast(int value) {
		addElement(value);
	}

	public int elementAt(int index) {
		if (index >= count) {
			throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
		}
		return data[index];
	}

	public int size() {
		return count;
	}

	public int length() {
		return count;
	}

	public boolean contains(int value) {
		return indexOf(value) > -1;
	}

	int indexOf(int value) {
		for (int i = 0; i < count; i++) {
			if (data[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public void removeAllElements() {
		count = 0;
	}

	/**
	 * Removes the first element equal to value (a value, not an index).
	 */
	public boolean removeElement(int value) {
		int i = indexOf(value);
		if (i < 0) {
			return false;
		}
		System.arraycopy(data, i + 1, data, i, count - i - 1);
		count--;
		return true;
	}

	/**
	 * Removes and returns element 0. An empty vector gives 0, the empty tile, so drawing from an
	 * exhausted stack leaves the hand slot empty.
	 */
	public int removeFirst() {
		if (count == 0) {
			return 0;
		}
		int first = data[0];
		System.arraycopy(data, 1, data, 0, count - 1);
		count--;
		return first;
	}

	/**
	 * Shuffles in place (Fisher-Yates) with the given generator.
	 */
	public void mix(Random r) {
		for (int i = count - 1; i > 0; i--) {
			int j = r.nextInt(i + 1);
			int h = data[i];
			data[i] = data[j];
			data[j] = h;
		}
	}
}
