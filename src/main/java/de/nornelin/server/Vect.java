package de.nornelin.server;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Vector;

/**
 * The payload list of a Data. It can also hold its elements packed: b[0..bc) is a serialized
 * collection of them, which toVector unpacks.
 */
public class Vect extends Vector<Object> {
	private static final long serialVersionUID = 1L;

	public byte[] b;
	public int bc;

	/**
	 * Replaces the elements by those packed in b[0..bc). Without packed bytes the list is left
	 * empty.
	 */
	public void toVector() {
		removeAllElements();
		if (b == null) {
			return;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b, 0, bc))) {
			addAll((Collection<?>) in.readObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
