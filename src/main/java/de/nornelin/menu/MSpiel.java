/*
 * Holds one game's set-up as plain Serializable fields with getters and setters: the player count,
 * the mode and an option string.
 */
package de.nornelin.menu;

import java.io.Serializable;

/**
 * The set-up of a game: players, mode and option string.
 */
public class MSpiel implements Serializable
{
	/**
	 * A fixed value keeps set-ups serialized earlier readable as long as the fields change
	 * compatibly.
	 */
	private static final long serialVersionUID = 1L;

	public int anzSpieler;
	public int modus;
	/**
	 * MUser's portal session is transient, so players of a deserialized set-up come back without
	 * one.
	 */
	public MUser[] player;
	public String optionsString="";

	public int getAnzSpieler()
	{
		return anzSpieler;
	}
	public void setAnzSpieler(int anzSpieler)
	{
		this.anzSpieler=anzSpieler;
	}
	public int getModus()
	{
		return modus;
	}
	public void setModus(int modus)
	{
		this.modus=modus;
	}
	public MUser[] getPlayer()
	{
		return player;
	}
	public void setPlayer(MUser[] player)
	{
		this.player=player;
	}
	public String getOptionsString()
	{
		return optionsString;
	}
	public void setOptionsString(String optionsString)
	{
		this.optionsString=optionsString;
	}
}
