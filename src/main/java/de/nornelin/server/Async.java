package de.nornelin.server;

import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A player's session with the portal's player service: the players list, online states and
 * friends. Every call is one plain GET "<baseUrl><cmd>?<name>&<login code>&...&lang=<l>" whose
 * answer is text, one entry a line; a single line "ERROR <text>" is an error.
 */
public class Async {
    /** The host of connect type 2 (the local portal), from system property axio.portalHost. */
    public static final String LOCALHOST = System.getProperty("axio.portalHost", "127.0.0.1");
    /** Indexed by the connect type, like BSWWeb's webUrl. */
    public static final String[] baseUrl = {
        "https://m.gameportal.example/async/",
        "https://m.gameportal.example/async/",
        "http://" + LOCALHOST + ":8082/BSW2.0Web/async/",
        ""
    };

    public int connectionType;
    String gameName;
    String onlineName;
    String onlinePwd;

    public Async(String gameName, String onlineName, String onlinePwd) {
        this.gameName = gameName;
        this.onlineName = onlineName;
        this.onlinePwd = onlinePwd;
        connectionType = Factory.getAsyncConnectType();
    }

    /**
     * The body of a GET on url, or null when there is no answer with status 200.
     */
    public static String getUrlRequest(String url) {
        byte[] b = request(url, null);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /** The body of a GET (post==null) or a POST of post, or null when the status is not 200. */
    static byte[] request(String url, byte[] post) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(15000);
            if (post != null) {
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/octet-stream");
                con.setDoOutput(true);
                con.getOutputStream().write(post);
            }
            if (con.getResponseCode() != 200) {
                Nativ.w("Async request failed: " + con.getResponseCode() + " for " + url.split("\\?")[0]);
                return null;
            }
            InputStream is = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Nativ.w("Async request failed for " + url.split("\\?")[0] + ": " + e);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    static String url(int type, String cmd, String name, String pwd, String args) {
        return baseUrl[type] + cmd + "?" + enc(name) + "&" + Nativ.sha1(name + " " + pwd) + args + "&lang=" + MenuMaster.language;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    String url(String cmd, String args) {
        return url(connectionType, cmd, onlineName, onlinePwd, args);
    }

    /**
     * "" when name and password are those of a registered player, else the text to show under the
     * password field. The int is not used (callers pass 0).
     */
    public static String isRegisteredUserOnline(String name, String pwd, int unused) {
        String ret = getUrlRequest(url(Factory.getAsyncConnectType(), "checkuser", name, pwd, ""));
        if (ret == null) {
            return "No connection to the server.";
        }
        ret = ret.trim();
        return ret.equals("OK") ? "" : ret.startsWith("ERROR ") ? ret.substring(6) : ret;
    }

    /** The lines of the answer (blank lines dropped), or null without an answer. */
    String[] lines(String cmd, String args) {
        String ret = getUrlRequest(url(cmd, args));
        if (ret == null) {
            return null;
        }
        List<String> l = new ArrayList<>();
        for (String s : ret.split("\n")) {
            if (!s.trim().isEmpty()) {
                l.add(s.trim());
            }
        }
        return l.toArray(new String[0]);
    }

    /** Every other registered player as "state friend name" (state 0 offline, 1 online; friend 1 or 0). */
    public String[] getAvailable(String filter) {
        return lines("listavailable", "");
    }

    /** This player's friends, in the format of getAvailable. */
    public String[] getFriends() {
        return lines("listfriends", "");
    }

    /** The players online now as "name state". */
    public String[] getOnline() {
        return lines("listonline", "");
    }

    /** "OK", "OK <text>" or "ERROR <text>"; null without an answer. */
    public String addFriend(String name) {
        String[] ret = lines("addfriend", "&" + enc(name));
        return ret == null ? null : ret.length == 0 ? "" : ret[0];
    }

    /** Like addFriend. */
    public String delFriend(String name) {
        String[] ret = lines("delfriend", "&" + enc(name));
        return ret == null ? null : ret.length == 0 ? "" : ret[0];
    }
}
