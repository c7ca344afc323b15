/*
 * Runs a client for a game server's web API and websocket, and shows a full-screen loading overlay
 * while visible requests are in flight. Calls go through request(), which checks the login state,
 * attaches the overlay for non-silent calls, prefixes relative URLs by connection type and queues
 * a BSWRequest with MenuMaster.doAsync. BSWRequest performs the HTTP call and classifies the body
 * as JSON, text or image. It wraps the body with headers, response code and the caller's payload
 * into one JSONObject and hands that to the named callback through Nativ.runOnUIThread. login()
 * posts a hashed login code, and loginDone() keeps the session cookies, replays a request that
 * failed for lack of login, opens the websocket and resumes a pending game start. rundo() must be
 * called repeatedly to animate the overlay, reconnect a dropped websocket and refresh the cached
 * placeholder avatar.
 */
package de.nornelin.server;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.RunningGameElement;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSWWeb extends JavaView {
    /**
     * Websocket endpoints indexed by Factory.getAsyncConnectType(); the four entries line up with
     * webUrl and ajax, so one index selects a matching set.
     */
    final static String[] webSocketUrl = {
        "wss://m.gameportal.example/websocket/",
        "ws://forum.gameportal.example:8787/websocket",
        "ws://" + Async.LOCALHOST + ":8787/websocket",
        ""
    };
    /**
     * Base URLs prepended to any request URL that does not start with "http", indexed by
     * user.async.connectionType.
     */
    final static String[] webUrl = {
        "https://m.gameportal.example/",
        "https://m.gameportal.example/",
        "http://" + Async.LOCALHOST + ":8082/BSW2.0Web/",
        ""
    };

    /**
     * API path plus query prefix for each connection type; callers append "get=..." parameters
     * directly, which is why each non-empty entry ends in "?" or "&".
     */
    final static String[] ajax = {
        "api?",
        "api?mode=test&",
        "ajax.jsp?mode=home&",
        ""
    };

    /**
     * Bytes of the default avatar. A downloaded image equal to these bytes is reported as no
     * image, and the one-byte initial value stays in place until a stored or fetched copy replaces
     * it.
     */
    private byte[] placeholderImage = new byte[] {0};
    /**
     * Session cookies as "name=value" pairs joined by ';', rebuilt by loginDone and sent on every
     * BSWRequest when non-empty.
     */
    String cookies = "";
    boolean loggedIn = false;
    boolean loggedInWebsocket = false;
    /**
     * True while a login or registration request is pending; request() accepts calls while this is
     * set, so the login request itself can be sent before loggedIn is true.
     */
    boolean loggingIn = false;
    /**
     * Time of the last websocket creation or pause; 0 disables the automatic reconnect in rundo,
     * any other value lets it retry 10 seconds later.
     */
    long lastConnect;
    /**
     * Push id last confirmed by the server for the current user: null means it has not been loaded
     * from storage yet, and "" means nothing is stored.
     */
    String notificationId;
    /**
     * A request that came back with the not-logged-in error; loginDone queues it again after a
     * successful login and clears it either way.
     */
    BSWRequest requestAfterLogin;
    /**
     * Game to open once login and the running-games lookup finish; cleared when the game is found
     * or the list is exhausted.
     */
    String startAsyncGameId;
    /**
     * Opacity of the black background, raised in 0.1 steps by rundo up to about 0.7.
     */
    float curAlpha = 0;
    /**
     * Number of rundo ticks to wait after the overlay is attached before it becomes visible, so
     * very short requests never flash the overlay.
     */
    int countdown = 3;
    /**
     * Count of non-silent requests in flight; when it drops to zero, clearLoad hides the overlay.
     */
    int openConnections = 0;
    public boolean hasWeb=false;
    
    /**
     * Opaque handle from Nativ.createWebsocket; null means no socket, which rundo uses as the
     * signal to reconnect.
     */
    Object websocket;
    public MUser user;

    ImageView loadingImage;
    JavaView bg;

    /**
     * Time of the last placeholder-avatar check; rundo repeats it at most every 600000 ms, that is
     * every 10 minutes.
     */
    long lastCheckNobodyAvatar = 0;
    /**
     * Guards checkNotificationId against overlapping requests; it is cleared by
     * onCheckNotificationId, by onError, or directly when no request is sent.
     */
    protected boolean requestingNotificationId = false;
    /**
     * Users whose push id was already sent since their last login; loginDone removes the user, so
     * each login re-sends the id once.
     */
    protected Set<String> requestedNotificationIds = new HashSet<>();

    /**
     * The loading image sits on z level 1 above the background; the view starts at 10 by 10 and
     * layout() sizes it to the screen.
     */
    public BSWWeb(ImageView loadingImage) {
        super(new Rectangle(10, 10));
        if (loadingImage!=null) {
            this.loadingImage = loadingImage;
            loadingImage.setZ(1);
            this.addView(loadingImage);
        }

        // Background that paints the whole view black; its alpha, not its colour, produces the
        // fade-in, and it ignores events so touches reach the view normally.
        bg = new JavaView(new Rectangle(10, 10)) {
            @Override
            public void draw(Object g) {
                Nativ.setColor(g, 0x000000);
                Nativ.fillRect(g, 0, 0, getWidth(), getHeight());
                super.draw(g);
            }
        };
        bg.setIgnoreEvent(true);
        this.addView(bg);
        // A stored copy of the placeholder avatar replaces the default only when it is non-empty;
        // read failures keep the one-byte default.
        try {
            byte[] placeholderImage = Nativ.readBytes("nobodyUserPic");
            if (placeholderImage!=null && placeholderImage.length>0) {
                this.placeholderImage = placeholderImage;
            }
        } catch (Exception ex) { }
    }


    /**
     * Re-sizes the view, background and loading image only when the screen size differs from the
     * current frame, so repeated layout calls cost nothing. For example, a screen height of 1000
     * and an image width of 300 give a scale of min(1, 150/300) = 0.5, so the spinner is about 15%
     * of the screen height and is never enlarged.
     */
    @Override
    public void layout() {
        Dimension d = MenuMaster.getScreenSize();

        // need to adjust position?
        if (d.width!=getWidth() || d.height!=getHeight()) {
            setFrame(0, 0, d.width, d.height);
            bg.setFrame(0, 0, d.width, d.height);
            // Z level 10 keeps the overlay above other views of the base view.
            setZ(10);
            if (loadingImage!=null) {
                loadingImage.setCenter(d.width/2, d.height/2);
                loadingImage.setScale(Math.min(1f, ((float)getHeight()*0.15)/(float)loadingImage.getWidth()));
            }
            repaint();
        }
        super.layout();
    }

    /**
     * Called once per tick. While attached, it first waits out countdown, then shows the view,
     * spins the loading image 15 degrees per tick (24 ticks per turn) and fades the background in.
     * Whether attached or not, it also handles the websocket reconnect and the periodic
     * placeholder check.
     */
    public void rundo() {
        if (this.parentView != null) {
            if (countdown>0) countdown--;
            else {
                if (getAlpha()<1) {
                    setAlpha(1);
                }
                if (loadingImage!=null) {
                    loadingImage.setRotate((loadingImage.getRotate() + 15d) % 360d);
                }
                // Seven steps of 0.1 bring the float to about 0.7, after which the alpha stays
                // fixed.
                if (curAlpha<0.7) {
                    curAlpha+=0.1;
                    bg.setAlpha(curAlpha);
                }
                // clearLoad parks the view at a negative x; seeing that here means the overlay has
                // been shown again, so it is moved back to the screen centre.
                if (getCenter().x < 0) {
                    Dimension d = MenuMaster.getScreenSize();
                    setCenter(d.width/2, d.height/2);
                }
            }
        }
        // Reconnects only after a socket was created or paused (lastConnect > 0) at least 10
        // seconds ago; disconnectWebsocket sets lastConnect to 0, so an explicit disconnect never
        // reconnects by itself.
        if (websocket == null && lastConnect > 0 && lastConnect + 10000 < System.currentTimeMillis()) {
            connectWebsocket();
        }
        // Only logged-in sessions refresh the placeholder avatar; checkNobodyAvatar itself applies
        // a further weekly limit through its stored timestamp.
        if (loggedIn && System.currentTimeMillis() - lastCheckNobodyAvatar > 600000) {
            lastCheckNobodyAvatar = System.currentTimeMillis();
            checkNobodyAvatar();
        }
    }


    /**
     * One queued HTTP call. run() does the network work on the async thread, then passes a result
     * JSONObject to callback on target through the UI thread. payload is returned unchanged in
     * that result, so callers use it to tell which call a response belongs to.
     */
    class BSWRequest implements Runnable {
        BSWWeb bswWeb;
        Object target;
        Method callback;
        String url;
        Object payload;
        JSONObject postData;
        boolean silent;
        /**
         * When set, a successful image response is delivered as the raw byte array instead of a
         * decoded Image; checkNobodyAvatar needs the bytes to store them.
         */
        boolean rawImageData = false;

        BSWRequest(BSWWeb bswWeb, Object target, Method callback, String url, Object payload, JSONObject postData, boolean silent) {
            this.bswWeb = bswWeb;
            this.target = target;
            this.callback = callback;
            this.url = url;
            this.payload = payload;
            this.postData = postData;
            this.silent = silent;
            Nativ.d("Webrequest created.");
        }

        /**
         * Converts each element through toJSON so nested maps and lists become JSON types; an
         * element that fails to convert is printed and left out.
         */
        JSONArray toJSONArray(List<?> l) {
            JSONArray ret = new JSONArray();
            for (Object o : l) {
                try {
                    ret.put(toJSON(o));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }

        /**
         * Keys are cast to String, and entries with a null key are dropped because JSONObject
         * cannot hold one; values convert recursively through toJSON.
         */
        JSONObject toJSONMap(Map<?, ?> m) {
            JSONObject ret = new JSONObject();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                String key = (String)e.getKey();
                if (key != null) {
                    try {
                        ret.put(key, toJSON(e.getValue()));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            return ret;
        }

        /**
         * Only Map and List values are converted; every other value, including arrays and null, is
         * returned unchanged.
         */
        Object toJSON(Object o) {
            if (o instanceof Map<?, ?>) {
                o = toJSONMap((Map<?, ?>) o);
            }
            else if (o instanceof List<?>) {
                o = toJSONArray((List<?>)o);
            }
            return o;
        }

        /**
         * Steps: send the request (as POST if postData is set), read headers and the body on
         * response 200, classify the body, build the result object and dispatch it. Any exception
         * instead produces a synthetic result with response code 600. The finally block always
         * releases the connection and the overlay counter, even after the early return for a
         * re-login.
         */
        @Override
        public void run() {
            Nativ.d("Webrequest started: " + url);
            HttpURLConnection con = null;
            try {
                // Silent requests are not counted, so they never keep the overlay up.
                if (!silent) {
                    bswWeb.openConnections++;
                }
                URL urlObj = new URL(url);
                con = (HttpURLConnection) urlObj.openConnection();
                if (bswWeb.cookies!=null && !bswWeb.cookies.isEmpty()) {
                    con.setRequestProperty("Cookie", bswWeb.cookies);
                }
                // Only the connect phase has a 5 second limit; reading has no timeout set here.
                con.setConnectTimeout(5000);
                // POST bodies carry the whole JSON as a single form field named postData,
                // URL-encoded as UTF-8; requests without postData stay GET.
                if (postData != null) {
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    con.setRequestProperty("Accept", "application/json");
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setUseCaches(false);
                    OutputStreamWriter osw = null;
                    try {
                        osw = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
                        osw.write("postData=" + URLEncoder.encode(postData.toString(), "UTF-8"));
                        osw.flush();
                    } catch (Exception e) {
                        // A failed body write is only printed; the request still goes on and the
                        // response code decides the outcome.
                        e.printStackTrace();
                    } finally {
                        if (osw != null) {
                            try {
                                osw.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    con.connect();
                }
                // Reading the header fields sends a GET request if nothing was sent yet, so every
                // later call works on the same response.
                Map<String, List<String>> header = con.getHeaderFields();
                // HttpURLConnection reports the status line under a null key, and toJSONMap would
                // drop it, so it is copied into a new map under the string "null" to keep it in
                // the result.
                if (header.containsKey(null)) {
                    Map<String, List<String>> temp = new HashMap<>(header);
                    temp.put("null", temp.remove(null));
                    header = temp;
                }

                byte[] contentBytes = null;
                // The body is read only for 200; any other code leaves contentBytes null and is
                // reported as an error further down.
                if (con.getResponseCode() == 200) {
                    Nativ.d("Webrequest finished: " + con.getResponseCode() + " - " + con.getResponseMessage());
                    try {
                        InputStream is = con.getInputStream();
                        int len;
                        int off = 0;
                        byte[] buffer = new byte[4096];
                        // Reads in 4096-byte chunks until read returns 0 or less, growing
                        // contentBytes as needed; off counts the bytes stored so far.
                        do {
                            len = is.read(buffer);
                            if (contentBytes == null) {
                                // The first array is sized to the first chunk, so a body that fits
                                // one read needs no copy.
                                contentBytes = new byte[len];
                            }
                            if (len > 0) {
                                if (off + len > contentBytes.length) {
                                    // Grows to the larger of the exact need and double the current
                                    // size, capped near Integer.MAX_VALUE. For example, a first
                                    // chunk of 4096 and a second of 1000 need 5096 and give
                                    // max(5096, 8192) = 8192.
                                    byte[] tmp = new byte[(int) Math.max(off + len, Math.min(Integer.MAX_VALUE - 8, contentBytes.length * 2L))];
                                    System.arraycopy(contentBytes, 0, tmp, 0, off);
                                    contentBytes = tmp;

                                }
                                System.arraycopy(buffer, 0, contentBytes, off, len);
                                off += len;
                            }
                        } while (len > 0);
                        // Trims the spare capacity left by doubling, so contentBytes.length equals
                        // the real body length, which the placeholder comparison relies on.
                        if (contentBytes != null && contentBytes.length > off) {
                            contentBytes = Arrays.copyOf(contentBytes, off);
                        }
                    } catch (Exception e) {
                        Nativ.e("Could not get Content for URL " + url);
                    }
                } else {
                    Nativ.e("Could not get response from Server for url '" + url + "': " + con.getResponseCode() + " - " + con.getResponseMessage());
                }

                Object o = null;
                boolean isPlain = false;
                boolean isJson = false;
                boolean isImage = false;

                try {
                    String contentString;
                    if (con.getResponseCode() == 200) {

                        // Without a Content-Type header, the body is treated as text.
                        String contentType = "text";
                        if (header.containsKey("Content-Type")) {
                            contentType = header.get("Content-Type").get(0).toLowerCase();
                        }
                        if (contentType.startsWith("text")) {
                            String charset = "UTF-8";
                            // Takes the charset parameter up to the next ';' or the end of the
                            // header. For example, "text/html; charset=utf-8" yields "utf-8";
                            // without the parameter, UTF-8 is used.
                            int idx = contentType.indexOf("charset=");
                            if (idx > -1) {
                                idx += 8;
                                int idx2 = contentType.indexOf(';', idx);
                                if (idx2 > idx) {
                                    charset = contentType.substring(idx, idx2);
                                } else {
                                    charset = contentType.substring(idx);
                                }
                            }
                            contentString = new String(contentBytes, charset).trim();

                            // Only bodies starting with '{' are parsed as JSON; anything else,
                            // including JSON arrays, is delivered as a plain string.
                            if (contentString.startsWith("{")) {
                                JSONObject jContent = new JSONObject(contentString);
                                // The not-logged-in reply triggers an automatic re-login, unless a
                                // login is already running or no user is known. This request is
                                // stored in requestAfterLogin so loginDone can send it again, and
                                // its own callback is never called for this reply.
                                if (!loggingIn && bswWeb.user != null) {
                                    if (jContent.has("status") && String.valueOf(jContent.get("status")).equals("ERROR")
                                            && jContent.has("message") && jContent.getString("message").equals("You have to be logged in.")) {
                                        Nativ.i("Server response: You have to be logged in. Trying reconnect...");
                                        requestAfterLogin = this;
                                        bswWeb.login(bswWeb.user);
                                        return;
                                    }
                                }
                                isJson = true;
                                o = jContent;
                            } else {
                                isPlain = true;
                                o = contentString;
                            }
                        } else if (contentType.startsWith("image")) {
                            Image img = new Image(url, contentBytes);
                            // An image that fails to decode, or that is byte-for-byte the
                            // placeholder avatar, leaves content null and isimage false, so
                            // callers show their own default.
                            if (img.loadedSuccessfull && !Arrays.equals(contentBytes, placeholderImage)) {
                                isImage = true;
                                o = rawImageData ? contentBytes : img;
                            }
                        }
                    }
                } catch (Exception e) {

                }

                // Result handed to every callback: the caller's payload, url, headers, response
                // code and message, the content, and one flag each for plain, JSON and image
                // content.
                JSONObject jo = new JSONObject();
                jo.put("payload", payload);
                jo.put("url", url);
                jo.put("header", toJSON(header));
                jo.put("responsecode", con.getResponseCode());
                jo.put("responsemessage", con.getResponseMessage());
                jo.put("content", o);
                jo.put("isplain", isPlain);
                jo.put("isjson", isJson);
                jo.put("isimage", isImage);


                // onError runs on the request thread before the callback is dispatched, so error
                // bookkeeping such as the push-id flag is done before UI code sees the result.
                if (con.getResponseCode() != 200) {
                    jo.put("iserror", true);
                    onError(jo);
                } else {
                    jo.put("iserror", false);
                }

                Nativ.runOnUIThread(callback, target, jo);
                if (con.getResponseCode() == 200) {
                    // Each successful response gives checkNotificationId a chance to register the
                    // push id; its own flag stops it from re-entering.
                    checkNotificationId();
                }
            } catch (Exception e) {
                // Any failure, such as bad URL, connect timeout or parse error, is reported as
                // response code 600 with the exception's class and message and the content "{}";
                // checkConnectDone uses 600 to tell that no server answered.
                Nativ.e("Webrequest failed for URL: " + url, e);
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("payload", payload);
                    jo.put("url", url);
                    jo.put("responsecode", 600);
                    jo.put("responsemessage", e.getClass().getSimpleName() + ": " + (e.getMessage() == null ? "" : e.getMessage()));
                    jo.put("content", "{}");
                    jo.put("isplain", false);
                    jo.put("isjson", false);
                    jo.put("isimage", false);
                    jo.put("iserror", true);
                    onError(jo);
                    Nativ.runOnUIThread(callback, target, jo);
                } catch (Exception e1) {
                }
            } finally {
                // Runs on every path, including the early return for a re-login.
                if (con != null) {
                    con.disconnect();
                }
                if (!silent) {
                    bswWeb.openConnections--;
                    // When the last counted request ends, clearLoad runs on the UI thread, but
                    // only if the overlay is actually attached.
                    if (bswWeb.openConnections <= 0) {
                        if (bswWeb.parentView != null) {
                            try {
                                Nativ.runOnUIThread(bswWeb.getClass().getMethod("clearLoad", BSWWeb.class), bswWeb, bswWeb);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // The counter is forced back to zero so that it never stays negative.
                        bswWeb.openConnections = 0;
                    }
                }
                // The login and email-code callbacks end the logging-in phase here, after the
                // callback was queued, whatever the outcome.
                if (callback.getName().matches("loginDone|sendEmailCodeDone")) {
                    bswWeb.loggingIn = false;
                }
            }

        }


    }


    /**
     * Convenience overload for GET requests with a callback given by name.
     */
    public boolean request(Object target, String callback, String url, Object payload, boolean silent) throws Exception {
        return request(target, callback, url, payload, null, silent);
    }

    /**
     * Resolves the callback as a public method taking one JSONObject on the target's class. It
     * returns false, after logging, when no such method exists; other failures propagate to the
     * caller.
     */
    public boolean request(Object target, String callback, String url, Object payload, JSONObject postData, boolean silent) throws Exception {
        boolean result = false;
        try {
            request(target, target.getClass().getMethod(callback, JSONObject.class), url, payload, postData, silent);
            result = true;
        } catch (NoSuchMethodException e) {
            Nativ.e("Couldnot get callback method in BSWRequest.", e);
        }
        return result;
    }

    /**
     * Overload with an already resolved callback Method and no post data.
     */
    public void request(Object target, Method callback, String url, Object payload, boolean silent) throws Exception {
        request(target, callback, url, payload, null, silent);
    }

    /**
     * Central entry point for all API calls except checkConnect and checkNobodyAvatar, which queue
     * BSWRequest directly.
     */
    public void request(Object target, Method callback, String url, Object payload, JSONObject postData, boolean silent) throws Exception {
        // Calls are refused unless a session exists or a login is under way; callers see the
        // exception.
        if (!loggedIn && !loggingIn) {
            throw new Exception("You have to be logged in!");
        }
        // Nothing is queued while the user or user.async is missing, and no error is reported in
        // that case.
        if (user!=null && user.async != null) {
            // A non-silent request first attaches the overlay with its fade state reset, so it
            // appears only after the countdown and fades in again.
            if (parentView == null && !silent) {
                countdown = 3;
                curAlpha = 0;
                bg.setAlpha(curAlpha);
                setAlpha(0);
                MenuMaster.baseJavaView.addView(this);
                layout();
            }
            // Relative URLs get the base URL for the user's connection type; absolute "http..."
            // URLs, such as avatars, are used as given.
            MenuMaster.doAsync(new BSWRequest(this, target, callback, (url.startsWith("http") ? "" : webUrl[user.async.connectionType]) + url, payload, postData, silent));
        }
    }

    /**
     * Shorthand that uses this object as the callback target.
     */
    protected boolean request(String callback, String url, Object payload, boolean silent) throws Exception {
        return request(this, callback, url, payload, silent);
    }

    /**
     * Sends the registration for a new account. Its reply is handled by registerDone, which on
     * success stores the returned credentials and logs in. loggingIn is set first so request()
     * accepts the call without a session.
     */
    public void register(MUser user, String nickname, String email) {
        // A user without an Async gets one with an empty password, so connectionType is available
        // for choosing the URL.
        if (user.async == null) {
            user.async = new Async(Factory.getAsyncGameName(), nickname, "");
        }
        try {
            loggingIn = true;
            this.user = user;
            // Only '+', '/', '=' and space are escaped, by hand. For example, "a b+c" becomes
            // "a%20b%2Bc"; other characters go into the URL unchanged.
            String nickSend = nickname.replaceAll("\\+", "%2B").replaceAll("/", "%2F").replaceAll("=", "%3D").replaceAll(" ", "%20");
            String emailSend = email.replaceAll("\\+", "%2B").replaceAll("/", "%2F").replaceAll("=", "%3D").replaceAll(" ", "%20");
            String registerURL = ajax[user.async.connectionType] + "get=register&nick=" + nickSend + "&type=email&value=" + emailSend + "&agb=1"
                    + "&app=" + Factory.getAsyncGameName() + "&appLang=" + MenuMaster.language;

            request("registerDone", registerURL, user, false);
        } catch (Exception e) {
            loggingIn = false;
            e.printStackTrace();
        }
    }

    /**
     * Maps the server's error text to a numeric code for registerResult: 0 is success, 2 to 10 are
     * the known messages, 11 is an invalid character with its position, and 1 covers everything
     * else. A missing content or data object throws and is only printed, so registerResult is not
     * called in that case.
     */
    public void registerDone(JSONObject jo) {
        loggingIn = false;
        try {
            if (jo.getInt("responsecode") == 200) {
                JSONObject content = jo.optJSONObject("content");
                JSONObject data = content.optJSONObject("data");
                // A missing result field counts as an error.
                if (data.optString("result", "error").equals("error")) {
                    String msg = data.optString("message", "?");
                    if (msg.equals("AuthType nicht angegeben.")) {
                        registerResult(2, getRegTranslation(2, msg));
                    } else if (msg.equals("AuthValue nicht angegeben.")) {
                        registerResult(3, getRegTranslation(3, msg));
                    } else if (msg.equals("Fehler beim verifizieren der Email-Adresse.")) {
                        registerResult(4, getRegTranslation(4, msg));
                    } else if (msg.equals("Du musst die Nutzungsbedingungen akzeptieren.")) {
                        registerResult(5, getRegTranslation(5, msg));
                    } else if (msg.equals("Du hast dich gerade erst neu registriert. Bitte warte ein paar Minuten.")) {
                        registerResult(6, getRegTranslation(6, msg));
                    } else if (msg.equals("Fehler beim genrieren der UID.")) {
                        registerResult(7, getRegTranslation(7, msg));
                    } else if (msg.startsWith("Ung\u00fcltiger Nickname: ")) {
                        msg = msg.substring("Ung\u00fcltiger Nickname: ".length());
                        if (msg.equals("Mindestens 3 Zeichen.")) {
                            registerResult(8, getRegTranslation(8, msg));
                        } else if (msg.equals("Maximal 20 Zeichen.")) {
                            registerResult(9, getRegTranslation(9, msg));
                        } else if (msg.equals("Der Nickname ist bereits vergeben.")) {
                            registerResult(10, getRegTranslation(10, msg));
                        } else {
                            // Captures the offending character and its position; both are filled
                            // into the translated text through Pkg.GAMES.f.
                            Pattern p = Pattern.compile("Ung.ltiges Zeichen '(.)' an Position ([0-9]+).");
                            Matcher m = p.matcher(msg);
                            if (m.matches()) {
                                String translated = getRegTranslation(11, msg);
                                translated = Pkg.GAMES.f(translated, m.group(1), m.group(2)).toString();
                                registerResult(11, translated);
                            } else {
                                registerResult(1, getRegTranslation(1, msg));
                            }
                        }
                    } else {
                        registerResult(1, getRegTranslation(1, msg));
                    }
                } else {
                    // On success the payload is the MUser passed to register; its server-assigned
                    // nick and password replace the local ones, are saved with MenuData.writeData
                    // and used to log in right away.
                    registerResult(0, data.optString("message", "OK"));
                    MUser user = (MUser)jo.opt("payload");
                    if (user!=null) {
                        MenuMaster.delModalDialog();
                        user.onlineName = data.optString("nick");
                        user.onlinePwd = data.optString("password");
                        user.async = new Async(Factory.getAsyncGameName(), user.onlineName, user.onlinePwd);
                        MenuData.writeData();
                        login(user);
                    } else {
                        // Without a user payload, the menu simply returns to page 0.
                        MenuMaster.setPage(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * MenuMaster.getText returning its own key is treated as a missing translation, so the
     * server's text is shown instead.
     */
    protected String getRegTranslation(int code, String defaultString) {
        String ret = MenuMaster.getText("register_error_" + code);
        return ret.equals("register_error_" + code) ? defaultString : ret;
    }

    /**
     * Empty hook that receives the registration outcome code and display text; it can be
     * overridden.
     */
    public void registerResult(int code, String message) {

    }



    /**
     * Resets the session state, then posts a login for the user. The request carries Nativ.sha1 of
     * name, a space and password in the POST body, and the reply goes to loginDone. A null user
     * only clears the state.
     */
    public void login(MUser user) {
        loggedIn = false;
        loggingIn = true;
        notificationId=null;
        if (user!=null) {
            this.user = user;
            // A user with a stored name and password but no Async gets one built from them.
            if (user.async==null && user.onlineName!=null && !user.onlineName.isEmpty() && user.onlinePwd!=null && !user.onlinePwd.isEmpty()) {
                user.async = new Async(Factory.getAsyncGameName(), user.onlineName, user.onlinePwd);
            }
            // Without credentials no request is sent; the warning gives only the password's
            // length, never its value.
            if (user.async==null) {
                String name;
                if (user.onlineName==null) {
                    name="=null";
                } else if (user.onlineName.isEmpty()) {
                    name=" is empty";
                } else {
                    name="="+user.onlineName;
                }

                String pwd;
                if (user.onlinePwd==null) {
                    pwd="=null";
                } else if (user.onlinePwd.isEmpty()) {
                    pwd=" is empty";
                } else {
                    pwd=".length="+user.onlinePwd.length();
                }

                loggingIn = false;
                Nativ.w("Could not login: name"+name+", password"+pwd);
            } else {
                // Marks this user as the server's async user before the login reply arrives.
                MenuMaster.server.asyncUser = user;
                String code = Nativ.sha1(user.onlineName + " " + user.onlinePwd);
                try {
                    request(this, "loginDone", ajax[user.async.connectionType] + "get=login&name=" + user.onlineName + "&manual=false&app=" + Factory.getAsyncGameName() + "&appLang=" + MenuMaster.language, null, new JSONObject().put("loginCode", code), false);
                } catch (Exception e) {
                    Nativ.w("Could not login: "+e.getMessage());
                    loggingIn=false;
                }
            }
        }
    }

    /**
     * Runs on the UI thread with the login result. On response 200 it rebuilds the cookie string
     * and sets loggedIn when the JSON content says login is done. After a successful login it
     * re-sends the stored request, connects the websocket if needed and resumes a pending game
     * start. requestAfterLogin is dropped in every case, so a failed login discards the stored
     * request.
     */
    public void loginDone(JSONObject jo) {
        try {
            if (jo.getInt("responsecode")==200) {
                JSONObject header = jo.getJSONObject("header");
                // The old cookies are discarded even when the reply sets none.
                cookies = "";
                if (header.has("Set-Cookie")) {
                    JSONArray cookies = header.getJSONArray("Set-Cookie");
                    for (int i=0; i<cookies.length(); i++) {
                        String s = cookies.getString(i);
                        // only the cookie name is logged, never its value
                        Nativ.d("Found cookie: "+s.split("=", 2)[0]);
                        if (!this.cookies.isEmpty()) {
                            this.cookies += ";";
                        }
                        // Keeps only the name=value part of each Set-Cookie entry. For example,
                        // "a=1; Path=/" and "b=2" become "a=1;b=2".
                        int idx = s.indexOf(';');
                        if (idx>0) {
                            this.cookies += s.substring(0, idx);
                        } else {
                            this.cookies += s;
                        }
                    }
                }
                JSONObject jsonObject=null;
                if (jo.getBoolean("isjson")) {
                    jsonObject = jo.getJSONObject("content");
                }
                if (jsonObject!=null) {
                    // Non-JSON content leaves loggedIn false, as login() set it.
                    loggedIn = jsonObject.has("login") && jsonObject.getString("login").equals("done");
                }
                if (loggedIn) {
                    // Removing the user lets checkNotificationId send the push id again once in
                    // this session.
                    requestedNotificationIds.remove(this.user.onlineName);
                    if (requestAfterLogin!=null) {
                        MenuMaster.doAsync(requestAfterLogin);
                    }
                    if (websocket==null) {
                        connectWebsocket();
                    }
                    if (startAsyncGameId!=null) {
                        startAsyncGame(startAsyncGameId, user);
                    }
                }
            }
        } catch (JSONException e) {
            Nativ.e("Could not handle login response: "+e.getMessage());
        }

        requestAfterLogin = null;
        Nativ.d("Login done: "+jo.optInt("responsecode"));
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Handles websocket messages. Type 7 is skipped entirely, even in the log; every other type is
     * logged element by element. Type 5 carries moves for an async game, and type 15 carries
     * search updates. The Data vector is changed in place by the element removals.
     */
    public void receiveData(Data dat) {
        if (dat.typ!=7) {
            Nativ.d("Received websocket Data type: "+dat.typ);
            for (int i=0; i<dat.v.size(); i++) {
                String s = null;
                Object o = dat.v.elementAt(i);
                if (o!=null && o.getClass().isArray()) {
                    // int[][] is an Object[], so deepToString prints the nested rows; other arrays
                    // use the matching toString, and any remaining type falls back to
                    // String.valueOf.
                    if (o instanceof int[][]) {
                        s = Arrays.deepToString((Object[]) o);
                    } else if (o instanceof int[]) {
                        s = Arrays.toString((int[]) o);
                    } else if (o instanceof boolean[]) {
                        s = Arrays.toString((boolean[]) o);
                    } else if (o instanceof String[]) {
                        s = Arrays.toString((String[]) o);
                    }
                }
                if (s == null) {
                    s = String.valueOf(o);
                }

                Nativ.d("\t\t" + i + ": " + s);
            }
            // Element 0 is the game id. If more elements follow, the next one is the inner message
            // type, which is removed before the data is forwarded.
            if (dat.typ==5) {
                String spielId = (String)dat.v.elementAt(0);
                dat.v.removeElementAt(0);
                if (dat.v.size()>0) {
                    dat.typ = (Integer)dat.v.elementAt(0);
                    dat.v.removeElementAt(0);
                    if (MenuMaster.backGrounds[MenuMaster.curPage].isGamePage() && MenuMaster.server.modus == 5 && MenuMaster.server.asyncGame!=null && spielId.equals(MenuMaster.server.asyncGame.gameId)) {
                        // Only inner types from 100 to 4799 reach the board, and only while a game
                        // page is shown in mode 5 for the same game; one more element is dropped
                        // before dataToBoard.
                        if (dat.typ>=100 && dat.typ < 4800) {
                            dat.v.removeElementAt(0);
                            MenuMaster.server.dataToBoard(MenuMaster.server.onlinePlayer.position, dat.typ, dat);
                        }
                    }
                } else {
                    // A type 5 message with no inner data resets nextAsyncPeek to 0 for the game
                    // being shown.
                    if (MenuMaster.backGrounds[MenuMaster.curPage].isGamePage() && MenuMaster.server.modus == 5 && MenuMaster.server.asyncGame!=null && spielId.equals(MenuMaster.server.asyncGame.gameId)) {
                        MenuMaster.server.nextAsyncPeek = 0;
                    }
                }
            } else if (dat.typ == 15) {
                // Element 0 is the search subtype.
                int typ = (Integer) dat.v.elementAt(0);
                // Subtype 6 passes the rest of the vector with no id.
                if (typ == 6) {
                    dat.v.removeElementAt(0);
                    newAsyncSearchInfo(null, typ, dat.v);
                } else {
                    // Other subtypes carry the id at index 1 and the game name at index 2;
                    // messages for other games are ignored. The first three elements are removed
                    // so the hook gets only the payload.
                    String spiel = (String) dat.v.elementAt(2);
                    if (spiel.equals(Factory.getAsyncGameName())) {
                        String id = (String) dat.v.elementAt(1);
                        dat.v.removeElementAt(0);
                        dat.v.removeElementAt(0);
                        dat.v.removeElementAt(0);
                        newAsyncSearchInfo(id, typ, dat.v);
                    }
                }
            }
        }
    }

    /**
     * Empty hook for search updates from the websocket; it can be overridden.
     */
    public void newAsyncSearchInfo(String id, int typ, Vect v) {
    }


    /**
     * Creates a socket only when none exists, but calls connect every time, so a call while a
     * socket exists re-connects the existing handle. Creating a socket stamps lastConnect, which
     * arms the 10 second retry in rundo.
     */
    public void connectWebsocket() {
        if (websocket == null) {
            loggedInWebsocket = false;
            // Uses Factory.getAsyncConnectType(), not the user's connectionType, to pick the
            // endpoint.
            websocket = Nativ.createWebsocket(webSocketUrl[Factory.getAsyncConnectType()]);
            lastConnect = System.currentTimeMillis();
        }
        Nativ.connectWebsocket(websocket);
    }

    /**
     * Closes the socket and sets lastConnect to 0, so rundo does not reconnect it.
     */
    public void disconnectWebsocket() {
        if (websocket != null) {
            Nativ.disconnectWebsocket(websocket);
            loggedInWebsocket = false;
            websocket = null;
            lastConnect = 0;
        }
    }

    /**
     * Like disconnectWebsocket, but lastConnect is set to now, so rundo reconnects about 10
     * seconds later.
     */
    public void pauseWebsocket() {
        if (websocket!=null) {
            lastConnect = System.currentTimeMillis();
            Nativ.disconnectWebsocket(websocket);
            loggedInWebsocket = false;
            websocket = null;
        }
    }


    /**
     * On each new connection, sends a type 5 Data with the user name, the menu language and true
     * exactly once; loggedInWebsocket stops repeats until the socket closes.
     */
    public void websocketOpened() {
        if (!loggedInWebsocket) {
            loggedInWebsocket=true;
            Data data = new Data();
            data.typ = 5;
            data.v.addElement(user.onlineName);
            data.v.addElement(MenuMaster.language);
            data.v.addElement(true);
            Nativ.sendWebsocket(websocket, data);
        }

    }

    /**
     * Dropping the handle while keeping lastConnect lets rundo reconnect 10 seconds after the last
     * connect.
     */
    public void websocketClosed() {
        loggedInWebsocket = false;
        websocket = null;
    }

    /**
     * True while any non-silent request is still running.
     */
    public boolean isBusy() {
        return openConnections > 0;
    }
    
    public boolean hasWeb() {
        return hasWeb;
    }

    /**
     * Pings the server without needing a login, because the BSWRequest is queued directly instead
     * of through request(). The fixed payload "checkConnect" lets checkConnectDone recognise the
     * reply.
     */
    public void checkConnect(final String searchId) {
        try {
            MenuMaster.doAsync(new BSWRequest(this, this, getClass().getMethod("checkConnectDone", JSONObject.class), webUrl[Factory.getAsyncConnectType()] + ajax[Factory.getAsyncConnectType()] + "get=ping", "checkConnect", new JSONObject(), false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkConnectDone(JSONObject jo) {
        if (jo!=null && jo.has("responsecode") && jo.has("payload")) {
            try {
                // Any reply other than the synthetic 600 means the web server answered; hasWeb
                // then becomes true only if the follow-up list fetch on the async thread returns
                // something. Until then hasWeb keeps its previous value.
                if (jo.getInt("responsecode")!=600 && jo.getString("payload").equals("checkConnect")) {
                    MenuMaster.doAsync(new Runnable() {
                        @Override
                        public void run() {
                            String available = Async.getUrlRequest(Async.baseUrl[Factory.getAsyncConnectType()] + "listavailable?a&a&lang=de");
                            if (available!=null) {
                                System.err.println("Huii: "+available);
                                hasWeb=true;
                            }
                        }
                    });
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached for a missing or failed ping, which reports no web access.
        hasWeb=false;
    }

    /**
     * Builds the search filter "name.<game>;optgruppe.alle" and appends ";" plus filter only when
     * filter is non-empty; the filter string is the payload. An empty filter yields just the first
     * two parts.
     */
    public void createAsyncSpielSuche(String filter) {
        try {
            request("createAsyncSpielSucheDone", ajax[user.async.connectionType] + "get=newSearch&filter=name."
                    + Factory.getAsyncGameName()
                    + ";optgruppe.alle"
                    + (filter.isEmpty() ? "" : (";" + filter)), filter, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empty callback hook; it can be overridden.
     */
    public void createAsyncSpielSucheDone(JSONObject jo) {
    }

    /**
     * Asks the server for a new search copied from the search with this id; the id comes back as
     * the payload.
     */
    public void copyAsyncSpielSuche(String id) {
         try {
            request("copyAsyncSpielSucheDone", ajax[user.async.connectionType] + "get=newSearch&filter=copy."+id, id, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void copyAsyncSpielSucheDone(JSONObject jo) {
    }

    /**
     * Changes the players of the search with this id using the given filter; the id is the
     * payload.
     */
    public void modifySpielerAsyncSpielSuche(String id, String filter) {
         try {
            request("modifySpielerAsyncSpielSucheDone", ajax[user.async.connectionType] + "get=newSearch&filter=modifyspieler."+id+";"+filter, id, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void modifySpielerAsyncSpielSucheDone(JSONObject jo) {
    }


    /**
     * Loads a player's avatar; the player's name is the payload so the callback can match the
     * image to a player.
     */
    public void loadUserPic(JSONObject playerInfo) {
        try {
            String avatar = playerInfo.getString("avatar");
            // A value that is not a full URL is treated as a file id on the web server.
            if (!avatar.startsWith("http")) avatar = "file.jsp?get=view&id="+avatar;
            request("loadUserPicDone", avatar, playerInfo.getString("name"), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadUserPicDone(JSONObject jo) {
    }


    /**
     * Refetches the placeholder avatar at most once a week (7*24*60*60*1000 = 604800000 ms), based
     * on a timestamp stored in the first line of nobodyUserPicConf. A missing or unparsable
     * timestamp counts as 0, so the fetch happens.
     */
    public void checkNobodyAvatar() {
        Vector<String> conf = Nativ.readFile("nobodyUserPicConf");
        long ts = 0;
        if (!conf.isEmpty()) {
            try {
                ts = Long.parseLong(conf.get(0));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (System.currentTimeMillis() - ts > 7*24*60*60*1000) {
            try {
                // Silent so no overlay appears; the response comes back as raw bytes for storage.
                BSWRequest req = new BSWRequest(this, this, getClass().getMethod("checkNobodyAvatarDone", JSONObject.class), "http://game.gameportal.example/Client/pics/spieler/0.jpg", "", null, true);
                req.rawImageData = true;
                MenuMaster.doAsync(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conf.isEmpty()) {
                conf.add("");
            }
            // Stores a time 30 minutes short of a full week ago, so if checkNobodyAvatarDone never
            // writes a new stamp, the next attempt comes about 30 minutes later instead of a week
            // later.
            conf.set(0, String.valueOf(System.currentTimeMillis() - 7*24*60*60*1000 + 1000*60*30));
            Nativ.writeText("nobodyUserPicConf", conf);
        }

    }

    /**
     * Keeps and stores the fetched bytes only for a successful image response. It then writes the
     * current time, which pushes the next check a full week out.
     */
    public void checkNobodyAvatarDone(JSONObject jo) {
        try {
            // Missing flags default to error and not-image, so an incomplete result changes
            // nothing.
            if (!jo.optBoolean("iserror", true) && jo.optBoolean("isimage", false)) {
                placeholderImage = (byte[])jo.get("content");
                Nativ.writeBytes("nobodyUserPic", placeholderImage);
                Vector<String> conf = new Vector<>();
                conf.add(String.valueOf(System.currentTimeMillis()));
                Nativ.writeText("nobodyUserPicConf", conf);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests player info by nickname; the nickname is the payload.
     */
    public void loadPlayerInfo(String nickname) {
        try {
            request("loadPlayerInfoDone", ajax[user.async.connectionType] + "get=spieler-info&nick="+nickname, nickname, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadPlayerInfoDone(JSONObject jo) {

    }

    /**
     * Silent paging request for open searches; the payload {from, count} lets the callback know
     * which page arrived.
     */
    public void getSearches(int from, int count, String filter) {
        try {
            request("getSearchesDone", ajax[user.async.connectionType] + "list=genericapp.AktiveSuchen&get=list&count="+count+"&from="+from+"&filter="+filter, new int[]{from, count}, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getSearchesDone(JSONObject jo) {
    }

    /**
     * Silent paging request for running games, with the same {from, count} payload.
     */
    public void getActiveGames(int from, int count) {
        try {
            request("getActiveGamesDone", ajax[user.async.connectionType] + "list=genericapp.AktiveSpiele&get=list&count="+count+"&from="+from, new int[]{from, count}, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getActiveGamesDone(JSONObject jo) {
    }

    /**
     * Deletes a search; the search id is the payload.
     */
    public void deleteSearch(String searchId) {
        try {
            request("deleteSearchDone", ajax[user.async.connectionType] + "get=newSearch&filter=delete."+searchId, searchId, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteSearchDone(JSONObject jo) {
    }

    /**
     * Registers the device push id with the server when it changed or has not been sent in this
     * login. Only one request runs at a time. The flag stays set only when a request was really
     * queued, and every other path clears it at the end.
     */
    public void checkNotificationId() {
        if (loggedIn && !requestingNotificationId) {
            requestingNotificationId = true;
            // Loads the stored id once per login from lines of the form "name:id"; with several
            // matching lines, the last one wins.
            if (notificationId == null) {
                notificationId = "";
                Vector<String> ni = Nativ.readFile("notificationId");
                if (ni != null) {
                    for (int i = 0; i < ni.size(); i++) {
                        String curNi = ni.get(i).trim();
                        if (curNi.startsWith(user.onlineName + ":")) {
                            notificationId = curNi.substring(user.onlineName.length() + 1);
                        }
                    }
                }
            }
            // The push id comes from the server object; an empty id, or no informer with a
            // positive game id, sends nothing.
            String ni = MenuMaster.server.asyncNotificationId;
            if (ni != null && !ni.isEmpty()) {
                SpielInformer si = MenuMaster.server.localGame;
                if (si == null) {
                    si = Factory.createInformer(0);
                }
                if (si != null && si.getSpielID() > 0) {
                    // Inserts the game id and ':' after the first four characters. For example,
                    // "abcdXYZ" with game id 42 becomes "abcd42:XYZ"; an id shorter than four
                    // characters throws here.
                    ni = ni.substring(0, 4) + si.getSpielID() + ":" + ni.substring(4);
                    // Sends when the id differs from the confirmed one. Otherwise it sends only if
                    // this user is not yet in requestedNotificationIds, and the add marks it as
                    // sent.
                    if (!ni.equals(notificationId) || requestedNotificationIds.add(user.onlineName)) {
                        String url = ajax[user.async.connectionType] + "get=addpush&pushId=" + ni;
                        try {
                            // on success the flag is reset by the callback
                            if (request("onCheckNotificationId", url, "onCheckNotificationIdRequest:" + ni, true)) {
                                return;
                            }
                        } catch (Exception e) {
                            Nativ.d("Error while sending checkNotificationId()", e);
                        }
                    }
                }
            }
            // Reached when nothing was sent or the callback could not be resolved.
            requestingNotificationId = false;
        }
    }

    /**
     * On an OK reply, takes the confirmed id back out of the payload and stores it as "name:id",
     * replacing this user's line or appending one. The flag is cleared whatever the reply.
     */
    public final void onCheckNotificationId(JSONObject jo) {
        try {
            if (!jo.getBoolean("iserror") && jo.getJSONObject("content").get("status").equals("OK")) {
                // The payload was built as the prefix plus the id, so cutting the prefix's length
                // leaves exactly the id.
                String ni = jo.getString("payload").substring("onCheckNotificationIdRequest:".length());
                notificationId = ni;
                Vector<String> v = Nativ.readFile("notificationId");
                if (v == null) {
                    v = new Vector<>();
                }
                boolean add = true;
                for (int i = 0; i < v.size(); i++) {
                    String curNi = v.get(i).trim();
                    if (curNi.startsWith(user.onlineName + ":")) {
                        v.setElementAt(user.onlineName + ":" + ni, i);
                        add = false;
                        break;
                    }
                }
                if (add) {
                    v.addElement(user.onlineName + ":" + ni);
                }
                Nativ.writeText("notificationId", v);
            }
        } catch (JSONException e) {
        }
        requestingNotificationId = false;
    }

    /**
     * Remembers the game, then either logs in first or searches the first 12 running games for it;
     * startAsyncGameDone continues page by page.
     */
    public final void startAsyncGame(String gameId, MUser u) {
        startAsyncGameId = gameId;
        if (!loggedIn) {
            login(u);
        } else {
            try {
                request("startAsyncGameDone", ajax[user.async.connectionType] + "list=genericapp.AktiveSpiele&get=list&count=12&from=0", new int[]{0, 12}, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks for the remembered game id among the running games in one page. When found, it
     * switches to mode 5 and the first game page and starts the game with this user's seat.
     */
    public final void startAsyncGameDone(JSONObject jo) {
        try {
            if (jo.getInt("responsecode") == 200 && jo.getBoolean("isjson")) {
                // The payload is the {from, count} pair of this page.
                int[] fromCount = (int[]) jo.get("payload");
                JSONArray list = jo.getJSONObject("content").getJSONArray("data");
                boolean found = false;
                for (int i = 0; i < list.length(); i++) {
                    try {
                        JSONObject elem = list.getJSONObject(i);
                        BSWElement belem = BSWElement.create(elem);
                        // Entries that are not running games, or whose JSON fails to parse, are
                        // skipped.
                        if (belem != null && belem.type == BSWElement.Type.RUNNING_GAME) {
                            RunningGameElement rge = (RunningGameElement) belem;
                            if (startAsyncGameId.equals(rge.spielId)) {
                                onStartAsyncGame(rge);
                                MenuMaster.server.setModus(5);
                                // The user's seat is their index in the player list; if the name
                                // is missing, seat 0 is used.
                                int iAmId = 0;
                                int j;
                                for (j = 0; j < rge.spieler.length; j++) {
                                    if (rge.spieler[j].equals(user.onlineName)) {
                                        iAmId = j;
                                        break;
                                    }
                                }
                                for (j = 0; j < MenuMaster.backGrounds.length; j++) {
                                    if (MenuMaster.backGrounds[j].isGamePage()) {
                                        MenuMaster.setPage(j);
                                        break;
                                    }
                                }
                                MenuMaster.server.startAsyncGame(new AsyncGame(rge.spielId, rge.spieler, iAmId, 0, "", "", ""), user);
                                found = true;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
                if (found) {
                    startAsyncGameId = null;
                } else if (list.length() == fromCount[1]) {
                    // a full page came back, so the game may be on the next one
                    int nextFrom = fromCount[0] + fromCount[1];
                    // For example, a full page with from 0 and count 12 leads to a request with
                    // from 12 and count 12.
                    try {
                        request("startAsyncGameDone", ajax[user.async.connectionType] + "list=genericapp.AktiveSpiele&get=list&count=" + fromCount[1] + "&from=" + nextFrom, new int[]{nextFrom, fromCount[1]}, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A short page without a match ends the search and opens modal dialog 13.
                    startAsyncGameId = null;
                    MenuMaster.addModalDialog(13);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook called with the matching game just before it is started; it can be overridden.
     */
    public void onStartAsyncGame(RunningGameElement rge) {
    }

    /**
     * Runs on the request thread for every error result. It clears the push-id flag for that
     * request's errors, and also whenever the payload is not a string.
     */
    public void onError(JSONObject jo) {
        try {
            if (jo.getString("payload").startsWith("onCheckNotificationIdRequest:")) {
                requestingNotificationId = false;
            }
        } catch (JSONException e) {
            requestingNotificationId = false;
        }
    }

    /**
     * Hides the overlay by moving it to a negative x, the position rundo looks for, then removes
     * it and repaints the base view. It is public so BSWRequest can find it with getMethod.
     */
    public void clearLoad(BSWWeb bswWeb) {
        Dimension d = MenuMaster.getScreenSize();
        bswWeb.setCenter(-d.width / 2, d.height / 2);
        bswWeb.removeView(null);
        MenuMaster.baseJavaView.repaint();
    }

}
