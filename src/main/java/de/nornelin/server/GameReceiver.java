package de.nornelin.server;

/**
 * What a game sends its state to.
 */
public interface GameReceiver {
	/**
	 * The receiver's seat, -1 for none.
	 */
	int getPlaying();

	/**
	 * A new Data of the given type with an empty payload.
	 */
	Data makeData(int typ, String clientName);

	void sendDataObject(Data d);
}
