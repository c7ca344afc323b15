package de.nornelin.server.elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A search for opponents: {"type":"SEARCH_REQUEST","searchId":id,"closeable":bool,"filter":{key:
 * [values]}}. The filter holds the search's options and, for this viewer, "typ" ("2" own, "1"
 * invited, "0" other), "owner", "aktiv" (joined) and "mitspieler" (invited).
 */
public class SearchRequestElement extends BSWElement {
    public String searchId;
    public boolean closeable;
    /** The lists are mutable: the search page removes and adds names. */
    public Map<String, List<String>> filter = new HashMap<>();

    public SearchRequestElement(JSONObject jo) throws JSONException {
        type = Type.SEARCH_REQUEST;
        searchId = jo.getString("searchId");
        closeable = jo.optBoolean("closeable");
        JSONObject f = jo.getJSONObject("filter");
        for (String key : f.keySet()) {
            JSONArray a = f.getJSONArray(key);
            List<String> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                l.add(a.getString(i));
            }
            filter.put(key, l);
        }
    }
}
