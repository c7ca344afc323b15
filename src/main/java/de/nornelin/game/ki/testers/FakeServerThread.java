/*
 * ServerThread whose sendDataObject has an empty body, so data passed to it is dropped.
 */
package de.nornelin.game.ki.testers;

import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

public class FakeServerThread extends ServerThread {
	private static final long serialVersionUID = 1074572821811005779L;

	@Override
	public void sendDataObject(Data dat) {
	}
}
