package de.nornelin.menu;

import de.nornelin.gen.JavaView;

/**
 * A modal dialog. Implementations are JavaViews. Ids below 65536 name the dialog; setId may carry
 * extra data in the high 16 bits, getId returns the low part. receiveEvent(1, parent) tells the
 * dialog which view it was attached to; getBackground is the touch blocker it then put there.
 */
public interface IDialog
{
	void setId(int id);
	int getId();
	void receiveEvent(int what, Object o);
	JavaView getBackground();
}
