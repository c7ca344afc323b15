/*
 * Turns one portal JSON object for a running game into plain fields. The constructor needs
 * "spielId" and "spieler", since getString and getJSONArray throw JSONException when a key is
 * missing. The other keys are optional: name falls back to null, rest to an empty array,
 * currentPlayer to -1, and each date to null.
 */
package de.nornelin.server.elements;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game of the player's: {"type":"RUNNING_GAME","name":game,"spielId":id,"spieler":[nicks in seat
 * order],"currentPlayer":seat or -1,"lastMove":ms,"createDate":ms,"rest":[tiles placed, phase,
 * whose turn]}.
 */
public class RunningGameElement extends BSWElement {
    public String spielId;
    public String name;
    public String[] spieler;
    public String[] rest;
    public int currentPlayer;
    public Date lastMove;
    public Date createDate;

    public RunningGameElement(JSONObject jo) throws JSONException {
        type = Type.RUNNING_GAME;
        spielId = jo.getString("spielId");
        name = jo.optString("name", null);
        spieler = strings(jo.getJSONArray("spieler"));
        JSONArray r = jo.optJSONArray("rest");
        rest = r == null ? new String[0] : strings(r);
        currentPlayer = jo.optInt("currentPlayer", -1);
        // Both times are milliseconds since the epoch, and a missing key gives null rather than a
        // date at the epoch.
        lastMove = jo.has("lastMove") ? new Date(jo.getLong("lastMove")) : null;
        createDate = jo.has("createDate") ? new Date(jo.getLong("createDate")) : null;
    }

    /**
     * Copies the JSON array element by element, in array order, into a new array of the same
     * length.
     */
    static String[] strings(JSONArray a) throws JSONException {
        String[] ret = new String[a.length()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = a.getString(i);
        }
        return ret;
    }
}
