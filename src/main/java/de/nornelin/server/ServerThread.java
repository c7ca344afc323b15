package de.nornelin.server;

import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A seat at a game: a local player, a KI (AxioKi), a remote player (RemotePlayer) or a test
 * dummy. It is saved with the game, so it is Serializable (and not a Thread).
 */
public class ServerThread implements GameReceiver, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Seat index, -1 while unseated.
	 */
	public int playing = -1;
	/**
	 * The seat of the local user in an online game (Server.onlinePlayer).
	 */
	public int position;
	/**
	 * A spectator: the game ignores its actions.
	 */
	public boolean kiebitz;
	/**
	 * Factory type: 0 human, 1 bot KI, 2 remote, 4 KI of level 0.
	 */
	public int type;
	/**
	 * Name of the MUser who plays this seat.
	 */
	public String name;
	private String pname;

	public ServerThread() {
	}

	public ServerThread(MUser user) {
		setMuser(user);
		pname = user.name;
	}

	public int getPlaying() {
		return playing;
	}

	public boolean isKI() {
		return false;
	}

	public boolean isLocalPlayer() {
		return true;
	}

	public String getPName() {
		return pname;
	}

	public void setPName(String pname) {
		this.pname = pname;
	}

	public void setMuser(MUser u) {
		name = u.name;
	}

	public Data makeData(int typ) {
		Data d = new Data();
		d.typ = typ;
		return d;
	}

	public Data makeData(int typ, String clientName) {
		return makeData(typ);
	}

	/**
	 * A local human's seat hands the data to the board through the server. The game sends live
	 * parts of its state (points, last move), so the board gets a copy of them as they are now.
	 * Other seats drop the data.
	 */
	public void sendDataObject(Data d) {
		if (!isKI() && isLocalPlayer() && MenuMaster.server != null) {
			MenuMaster.server.dataToBoard(playing, d.typ, copy(d));
		}
	}

	static Data copy(Data d) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(d);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return (Data) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
