package de.nornelin.server;

import java.io.Serializable;

/**
 * A named game option, switched on or off per game.
 */
public class SpielOption implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String value;
	public String description;
	public boolean enabled = false;

	public SpielOption(String name, String value, String description) {
		this.name = name;
		this.value = value;
		this.description = description;
	}
}
