package de.nornelin.server.elements;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An element of the portal's lists (active games, searches). The portal names the kind in the key
 * "type" with the name of a Type.
 */
public class BSWElement {
    public enum Type {
        RUNNING_GAME, SEARCH_REQUEST
    }

    public Type type;

    public Type getType() {
        return type;
    }

    public boolean is(Type t) {
        return type == t;
    }

    /** The element for jo, or null for a kind this client does not know. */
    public static BSWElement create(JSONObject jo) throws JSONException {
        String t = jo.optString("type");
        if (Type.RUNNING_GAME.name().equals(t)) {
            return new RunningGameElement(jo);
        }
        if (Type.SEARCH_REQUEST.name().equals(t)) {
            return new SearchRequestElement(jo);
        }
        return null;
    }
}
