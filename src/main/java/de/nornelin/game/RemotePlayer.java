package de.nornelin.game;

import de.nornelin.menu.MUser;
import de.nornelin.server.ServerThread;

/**
 * A seat played on another device in an online game. It gets its data from the online server,
 * so nothing is delivered to it here.
 */
public class RemotePlayer extends ServerThread {
	private static final long serialVersionUID = 1L;

	/**
	 * kiebitz: true for a spectator, false for a seated opponent.
	 */
	public RemotePlayer(MUser user, boolean kiebitz) {
		super(user);
		this.kiebitz = kiebitz;
	}

	@Override
	public boolean isLocalPlayer() {
		return false;
	}
}
