package de.nornelin.gen;

/** Callbacks of a native text field; source is the JavaView that owns the field. */
public interface TextInputListener {
	/** Enter was pressed. */
	void shouldReturn(Object source);

	/** The field refuses input beyond this length. */
	int getMaxLength(Object source);

	/** editing is 1 on every change of the text and 0 once when the field loses the focus. */
	void changeEdit(Object source, int editing);
}
