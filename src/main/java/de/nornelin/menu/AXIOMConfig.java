/*
 * Configuration backed by JSON, with boolean settings that all default to true. isLeft inverts
 * "rightHanded", so a missing key means right-handed. get() casts the factory's config, so that
 * config must be of this type.
 */
package de.nornelin.menu;

import org.json.JSONException;

public class AXIOMConfig extends MConfig
{
	public static AXIOMConfig get()
	{
		return (AXIOMConfig)Factory.getMConfig();
	}
	public AXIOMConfig(String json) throws JSONException{
		super(json);
	}
	public AXIOMConfig() {
	}
	@Override
	public boolean isJSON()
	{
		return true;
	}
	public boolean isLeft(){
		return !optBoolean("rightHanded", true);
	}
	public boolean isMusic(){
		return optBoolean("music", true);
	}
	@Override
	public boolean isSound(){
		return optBoolean("sound", true);
	}
	public boolean isAnimation(){
		return optBoolean("animations", true);
	}
	public boolean isHelp(){
		return optBoolean("showHelp", true);
	}
}
