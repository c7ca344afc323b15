/*
 * AxioKi for tests whose sendDataObject has an empty body, so data passed to it is dropped.
 */
package de.nornelin.game.ki.testers;

import de.nornelin.game.ki.AxioKi;
import de.nornelin.server.Data;

public class TestAxioKi extends AxioKi {

	public TestAxioKi(int aITyp, AxioKiInformationProvider gameInformer) {
		super(aITyp, gameInformer);
	}

	@Override
	public void sendDataObject(Data dat) {
	}
}
