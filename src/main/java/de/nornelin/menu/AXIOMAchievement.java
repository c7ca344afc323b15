/*
 * Achievement that writes no extra data and, when reading, counts the "nochZuErfuellen" array and
 * then stores it back, as an empty array if it was missing. This lets nochZuErfuellen(idx) look up
 * a localized entry by index.
 */
package de.nornelin.menu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AXIOMAchievement extends MAchievement {
	public int anzahlTextBausteine;
	@Override
	protected String getAdditionalData()
	{
		return "";
	}
	@Override
	protected void fromAdditionalData(int version, JSONObject data){
		JSONArray ar = data.optJSONArray("nochZuErfuellen");
		anzahlTextBausteine = ar == null?0:ar.length();

		try {
			if(ar==null)ar = new JSONArray();
			put("nochZuErfuellen", ar);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String nochZuErfuellen(int idx){
		return MenuData.getLocalized(optJSONArray("nochZuErfuellen").optJSONObject(idx));
	}

}
