package de.nornelin.server;

import java.io.Serializable;

/**
 * One message between board, game and seats: a type number and its payload, read in order.
 */
public class Data implements Serializable {
	private static final long serialVersionUID = 1L;

	public int typ;
	public Vect v = new Vect();
	/**
	 * The seat the message is meant for; the board sets it on arrival.
	 */
	public int who;
}
