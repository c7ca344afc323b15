package de.nornelin.portal;

import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A stand-in of the game portal, for playing online on this machine only. It keeps users,
 * sessions, friends, searches, games and solo scores in memory and answers what the client reads:
 * HTTP under /BSW2.0Web/ (ajax.jsp, file.jsp, and async/ for Async and AsyncGame), the placeholder
 * picture under /Client/pics/spieler/, and the web socket at /websocket (PortalSocket). Games run
 * with the project's own informer (PortalGame).
 *
 * Start: mvn -q -o compile exec:java -Dexec.mainClass=de.nornelin.portal.Portal [-Dexec.args="HTTP WS PIC"]
 * (ports default to 8082, 8787 and 80; PIC 0 = none). It listens on system property
 * axio.portalHost (default 127.0.0.1), which must be a loopback address.
 *
 * The HTTP server is a small one of its own: the client reads the header names "Content-Type"
 * and "Set-Cookie" case-sensitively, and com.sun.net.httpserver sends them as "Content-type" and
 * "Set-cookie".
 */
public class Portal {
    static final String TEXT = "text/plain; charset=UTF-8";
    static final String RELOGIN = "{\"status\":\"ERROR\",\"message\":\"You have to be logged in.\"}";

    static class User {
        final String nick;
        final String password;
        final String email;
        final int avatar;
        final Set<String> friends = new TreeSet<>();
        JSONObject config = new JSONObject();
        long lastSeen;

        User(String nick, String password, String email, int avatar) {
            this.nick = nick;
            this.password = password;
            this.email = email;
            this.avatar = avatar;
        }
    }

    static class Search {
        final String id;
        final String game;
        final String owner;
        /** The options of the search's filter (not name, optgruppe, mitspieler). */
        final Map<String, List<String>> options = new LinkedHashMap<>();
        final List<String> aktiv = new ArrayList<>();
        final List<String> mitspieler = new ArrayList<>();
        final Set<String> declined = new HashSet<>();
        int min = 2;

        Search(String id, String game, String owner) {
            this.id = id;
            this.game = game;
            this.owner = owner;
            aktiv.add(owner);
        }
    }

    static class Played {
        final String nick;
        final long time;
        final int[] score;

        Played(String nick, long time, int[] score) {
            this.nick = nick;
            this.time = time;
            this.score = score;
        }
    }

    static class Answer {
        int status = 200;
        String type = TEXT;
        byte[] body;
        String cookie;

        Answer(String text) {
            body = text.getBytes(StandardCharsets.UTF_8);
        }

        Answer(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Search> searches = new LinkedHashMap<>();
    final Map<String, PortalGame> games = new LinkedHashMap<>();
    final List<Played> played = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    int counter;
    PortalSocket socket;
    final List<ServerSocket> servers = new ArrayList<>();
    final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Portal");
        t.setDaemon(true);
        return t;
    });

    public static void main(String[] args) throws Exception {
        new Portal().start(System.getProperty("axio.portalHost", "127.0.0.1"), args.length > 0 ? Integer.parseInt(args[0]) : 8082,
                args.length > 1 ? Integer.parseInt(args[1]) : 8787, args.length > 2 ? Integer.parseInt(args[2]) : 80);
        Thread.currentThread().join();
    }

    /** Listens on host (a loopback address): HTTP on http and pic (0 = not), the web socket on ws. */
    public void start(String host, int http, int ws, int pic) throws IOException {
        InetAddress a = InetAddress.getByName(host);
        if (!a.isLoopbackAddress()) {
            throw new IOException("The portal stand-in listens on loopback addresses only: " + host);
        }
        listen(a, http);
        if (pic > 0) {
            try {
                listen(a, pic);
            } catch (IOException e) {
                System.err.println("Portal: no placeholder picture on port " + pic + ": " + e.getMessage());
            }
        }
        socket = new PortalSocket(this, new InetSocketAddress(a, ws));
        socket.start();
        System.err.println("Portal stand-in on " + host + ": HTTP " + http + " under /BSW2.0Web/, web socket " + ws + " at /websocket");
    }

    public void stop() throws Exception {
        for (ServerSocket s : servers) {
            s.close();
        }
        socket.stop(1000);
        pool.shutdownNow();
    }

    void listen(InetAddress a, int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(a, port));
        servers.add(ss);
        pool.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket so = ss.accept();
                    pool.execute(() -> serve(so));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    // ---- HTTP: one request per connection -------------------------------------------------

    void serve(Socket so) {
        try (so) {
            so.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(so.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> header = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                header.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(header.getOrDefault("content-length", "0")));
            Answer a;
            try {
                a = handle(line[1], header.get("cookie"), body);
            } catch (Exception e) {
                e.printStackTrace();
                a = new Answer("internal error");
                a.status = 500;
            }
            String head = "HTTP/1.1 " + a.status + (a.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + a.type
                    + "\r\nContent-Length: " + a.body.length + "\r\nConnection: close\r\n"
                    + (a.cookie == null ? "" : "Set-Cookie: " + a.cookie + "\r\n") + "\r\n";
            OutputStream out = so.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(a.body);
            out.flush();
        } catch (Exception e) {
            // the client went away
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    Answer handle(String target, String cookie, byte[] body) throws Exception {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);
        if (path.startsWith("/Client/pics/spieler/")) {
            return new Answer("image/png", avatar(0));
        }
        if (path.equals("/BSW2.0Web/file.jsp")) {
            Map<String, String> p = params(query);
            return new Answer("image/png", avatar(Integer.parseInt(p.getOrDefault("id", "0"))));
        }
        if (path.startsWith("/BSW2.0Web/async/")) {
            return async(path.substring("/BSW2.0Web/async/".length()), query.split("&"), body);
        }
        if (path.equals("/BSW2.0Web/ajax.jsp")) {
            Map<String, String> p = params(query);
            JSONObject post = null;
            String b = new String(body, StandardCharsets.UTF_8);
            if (b.startsWith("postData=")) {
                post = new JSONObject(decode(b.substring(9)));
            }
            synchronized (this) {
                return ajax(p, session(cookie), post);
            }
        }
        Answer a = new Answer("not found");
        a.status = 404;
        return a;
    }

    static Map<String, String> params(String query) {
        Map<String, String> p = new HashMap<>();
        for (String s : query.split("&")) {
            int i = s.indexOf('=');
            if (i > 0) {
                p.put(s.substring(0, i), decode(s.substring(i + 1)));
            }
        }
        return p;
    }

    /** The user of the session named in the Cookie header, or null. */
    User session(String cookie) {
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                String nick = sessions.get(c.trim().startsWith("SID=") ? c.trim().substring(4) : "");
                if (nick != null) {
                    User u = users.get(nick.toLowerCase());
                    u.lastSeen = System.currentTimeMillis();
                    return u;
                }
            }
        }
        return null;
    }

    // ---- ajax.jsp ---------------------------------------------------------------------------

    Answer ajax(Map<String, String> p, User u, JSONObject post) {
        String get = p.getOrDefault("get", "");
        if (get.equals("ping")) {
            return json(new JSONObject().put("status", "OK"));
        }
        if (get.equals("register")) {
            return register(p);
        }
        if (get.equals("login")) {
            return login(p, post);
        }
        if (get.equals("spieler-info")) {
            User o = users.get(p.getOrDefault("nick", "").toLowerCase());
            return json(o == null ? error("Unknown player.") : new JSONObject().put("name", o.nick).put("avatar", "" + o.avatar));
        }
        if (get.equals("apphighscorelists")) {
            return json(highscores(p.get("name"), "true".equals(p.get("archiv"))));
        }
        if (u == null) {
            return get.equals("appgameplayed") ? json(error("Not logged in")) : new Answer(RELOGIN);
        }
        if (p.containsKey("list")) {
            int from = Integer.parseInt(p.getOrDefault("from", "0"));
            int count = Integer.parseInt(p.getOrDefault("count", "12"));
            List<JSONObject> l = p.get("list").equals("genericapp.AktiveSuchen") ? searchList(u, p.getOrDefault("filter", "")) : gameList(u);
            JSONArray data = new JSONArray();
            for (int i = from; i < Math.min(l.size(), from + count); i++) {
                data.put(l.get(i));
            }
            return json(new JSONObject().put("status", "OK").put("data", data));
        }
        switch (get) {
            case "newSearch":
                return json(newSearch(u, p.getOrDefault("filter", "")));
            case "addpush":
                return json(new JSONObject().put("status", "OK"));
            case "configget":
                return json(new JSONObject().put("status", 200).put("config", u.config));
            case "configupdate":
                JSONObject c = post.getJSONObject("config");
                c.put("lastOnlineUpdate", System.currentTimeMillis());
                c.put("modifiedSinceLastOnlineCompare", false);
                u.config = c;
                return json(new JSONObject().put("status", 200).put("config", c));
            case "appgameplayed":
                return json(gamePlayed(u, post));
            default:
                return json(error("Unknown request."));
        }
    }

    static Answer json(JSONObject jo) {
        return new Answer(jo.toString());
    }

    static JSONObject error(String message) {
        return new JSONObject().put("status", "ERROR").put("message", message);
    }

    Answer register(Map<String, String> p) {
        String nick = p.getOrDefault("nick", "");
        String email = p.getOrDefault("value", "");
        String msg = null;
        if (!"email".equals(p.get("type"))) {
            msg = "AuthType nicht angegeben.";
        } else if (email.isEmpty()) {
            msg = "AuthValue nicht angegeben.";
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            msg = "Fehler beim verifizieren der Email-Adresse.";
        } else if (!"1".equals(p.get("agb"))) {
            msg = "Du musst die Nutzungsbedingungen akzeptieren.";
        } else if (nick.length() < 3) {
            msg = "Ung\u00fcltiger Nickname: Mindestens 3 Zeichen.";
        } else if (nick.length() > 20) {
            msg = "Ung\u00fcltiger Nickname: Maximal 20 Zeichen.";
        } else {
            // names go into URLs and search filters unescaped
            for (int i = 0; i < nick.length() && msg == null; i++) {
                if (!Character.toString(nick.charAt(i)).matches("[A-Za-z0-9_.-]")) {
                    msg = "Ung\u00fcltiger Nickname: Ung\u00fcltiges Zeichen '" + nick.charAt(i) + "' an Position " + (i + 1) + ".";
                }
            }
            if (msg == null && users.containsKey(nick.toLowerCase())) {
                msg = "Ung\u00fcltiger Nickname: Der Nickname ist bereits vergeben.";
            }
        }
        JSONObject data = new JSONObject();
        if (msg != null) {
            data.put("result", "error").put("message", msg);
        } else {
            StringBuilder pwd = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                pwd.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
            }
            users.put(nick.toLowerCase(), new User(nick, pwd.toString(), email, users.size() + 1));
            data.put("result", "ok").put("nick", nick).put("password", pwd.toString()).put("message", "OK");
        }
        return json(new JSONObject().put("data", data));
    }

    User check(String nick, String code) throws Exception {
        User u = users.get(nick.toLowerCase());
        if (u == null || !Nativ.sha1(u.nick + " " + u.password).equalsIgnoreCase(code)) {
            return null;
        }
        u.lastSeen = System.currentTimeMillis();
        return u;
    }

    /** The login code comes in the POST body, so that it is in no URL. */
    Answer login(Map<String, String> p, JSONObject post) {
        User u;
        try {
            u = check(p.getOrDefault("name", ""), post == null ? "" : post.optString("loginCode"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (u == null) {
            return json(new JSONObject().put("login", "failed"));
        }
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(sid, u.nick);
        Answer a = json(new JSONObject().put("login", "done"));
        a.cookie = "SID=" + sid + "; Path=/BSW2.0Web/";
        return a;
    }

    boolean online(String nick) {
        User u = users.get(nick.toLowerCase());
        return socket.online(nick) || u != null && System.currentTimeMillis() - u.lastSeen < 600000;
    }

    boolean hasSession(String nick) {
        synchronized (this) {
            return sessions.containsValue(nick);
        }
    }

    // ---- searches ---------------------------------------------------------------------------

    /** Sends a search event (web socket typ 15): v = [sub, search id, game, params...]. */
    void push(String nick, int sub, Search s, String param) {
        Data d = new Data();
        d.typ = 15;
        d.v.addElement(sub);
        d.v.addElement(s.id);
        d.v.addElement(s.game);
        if (param != null) {
            d.v.addElement(param);
        }
        socket.send(nick, d);
    }

    JSONObject newSearch(User u, String filter) {
        String[] f = filter.split(";");
        String cmd = f[0].substring(0, Math.max(0, f[0].indexOf('.')));
        String id = f[0].substring(f[0].indexOf('.') + 1);
        Search s = searches.get(id);
        if (cmd.equals("copy") || cmd.equals("modifyspieler") || cmd.equals("delete")) {
            if (s == null) {
                return cmd.equals("delete") ? new JSONObject().put("status", "OK") : error("Unknown search.");
            }
        }
        if (cmd.equals("delete")) {
            if (s.owner.equals(u.nick)) {
                searches.remove(id);
                Set<String> others = new HashSet<>(s.aktiv);
                others.addAll(s.mitspieler);
                others.remove(u.nick);
                for (String o : others) {
                    push(o, 3, s, null);
                }
            } else {
                s.aktiv.remove(u.nick);
                s.mitspieler.remove(u.nick);
                s.declined.add(u.nick);
                if (!checkStart(s)) {
                    push(s.owner, 1, s, null);
                }
            }
            return new JSONObject().put("status", "OK");
        }
        if (cmd.equals("copy")) {
            if (!s.aktiv.contains(u.nick)) {
                s.aktiv.add(u.nick);
                if (!checkStart(s)) {
                    for (String o : s.aktiv) {
                        push(o, 1, s, null);
                    }
                }
            }
        } else if (cmd.equals("modifyspieler")) {
            if (!s.owner.equals(u.nick)) {
                return error("Not your search.");
            }
            for (int i = 1; i < f.length; i++) {
                User o = users.get(f[i].substring(f[i].indexOf('.') + 1).toLowerCase());
                if (o == null) {
                    return error("Unknown player: " + f[i]);
                }
                String nick = o.nick;
                if (!s.mitspieler.contains(nick)) {
                    s.mitspieler.add(nick);
                    push(nick, 5, s, s.owner);
                }
            }
            push(s.owner, 1, s, null);
        } else {
            String game = "";
            for (String e : f) {
                if (e.startsWith("name.")) {
                    game = e.substring(5);
                }
            }
            s = new Search("s" + ++counter, game, u.nick);
            for (String e : f) {
                int i = e.indexOf('.');
                String key = i < 0 ? e : e.substring(0, i);
                String value = i < 0 ? "" : e.substring(i + 1);
                if (key.equals("mitspieler")) {
                    User o = users.get(value.toLowerCase());
                    if (o == null || o == u) {
                        return error("Unknown player: " + value);
                    }
                    s.mitspieler.add(o.nick);
                } else if (key.equals("anzMitSpieler")) {
                    // the client encodes the blanks twice: one %20 is left after the query's decoding
                    List<String> counts = new ArrayList<>(Arrays.asList(decode(value).split(" ")));
                    s.options.put(key, counts);
                    s.min = Integer.parseInt(counts.get(0));
                } else if (!key.equals("name") && !key.equals("optgruppe")) {
                    s.options.put(key, new ArrayList<>(List.of(value)));
                }
            }
            searches.put(s.id, s);
            push(u.nick, 0, s, null);
            for (String o : s.mitspieler) {
                push(o, 5, s, u.nick);
            }
        }
        return new JSONObject().put("status", "OK").put("data", new JSONObject().put("id", s.id));
    }

    /** Starts the game of a search that has its smallest number of players, all invited among them. */
    boolean checkStart(Search s) {
        if (s.aktiv.size() >= s.min && s.aktiv.containsAll(s.mitspieler)) {
            searches.remove(s.id);
            PortalGame g = new PortalGame("g" + ++counter, s.game, s.aktiv, counter);
            games.put(g.id, g);
            for (String o : s.aktiv) {
                push(o, 4, s, g.id);
            }
            return true;
        }
        return false;
    }

    String typ(Search s, String nick) {
        return s.owner.equals(nick) || s.aktiv.contains(nick) ? "2" : s.mitspieler.contains(nick) ? "1" : "0";
    }

    /** The viewer's searches for filter "g:<game>u:<who>..." (who: my, me, other). */
    List<JSONObject> searchList(User u, String filter) {
        Set<String> who = new HashSet<>();
        String game = null;
        Matcher m = Pattern.compile("([gu]):(.*?)(?=[gu]:|$)").matcher(filter);
        while (m.find()) {
            if (m.group(1).equals("g")) {
                game = m.group(2);
            } else {
                who.add(m.group(2));
            }
        }
        List<JSONObject> l = new ArrayList<>();
        for (Search s : searches.values()) {
            String t = typ(s, u.nick);
            boolean show = t.equals("2") ? who.contains("my") : t.equals("1") ? who.contains("me")
                    : who.contains("other") && s.mitspieler.isEmpty() && !s.declined.contains(u.nick);
            if (show && (game == null || game.equals(s.game))) {
                JSONObject f = new JSONObject();
                for (Map.Entry<String, List<String>> e : s.options.entrySet()) {
                    f.put(e.getKey(), new JSONArray(e.getValue()));
                }
                f.put("typ", new JSONArray(List.of(t)));
                f.put("owner", new JSONArray(List.of(s.owner)));
                f.put("aktiv", new JSONArray(s.aktiv));
                f.put("mitspieler", new JSONArray(s.mitspieler));
                l.add(new JSONObject().put("type", "SEARCH_REQUEST").put("searchId", s.id).put("closeable", t.equals("2")).put("filter", f));
            }
        }
        return l;
    }

    // ---- games ------------------------------------------------------------------------------

    /** The player's games; an ended one until the player has fetched its end. */
    List<JSONObject> gameList(User u) {
        List<JSONObject> l = new ArrayList<>();
        for (PortalGame g : games.values()) {
            if (g.seat(u.nick) > -1 && !g.endSeen.contains(u.nick)) {
                l.add(g.element());
            }
        }
        return l;
    }

    /** Tells the game's players but nick (web socket typ 5, v = [game id]) that it changed. */
    void nudge(PortalGame g, String nick) {
        for (String o : g.spieler) {
            if (!o.equals(nick)) {
                Data d = new Data();
                d.typ = 5;
                d.v.addElement(g.id);
                socket.send(o, d);
            }
        }
    }

    // ---- async/: Async and AsyncGame --------------------------------------------------------

    /** q = [name, login code, args..., lang=..]. */
    Answer async(String cmd, String[] q, byte[] body) throws Exception {
        for (int i = 0; i < q.length; i++) {
            q[i] = decode(q[i]);
        }
        synchronized (this) {
            User u = q.length > 1 ? check(q[0], q[1]) : null;
            boolean de = !Arrays.asList(q).contains("lang=en");
            if (u == null) {
                if (cmd.startsWith("game")) {
                    Answer a = new Answer("not logged in");
                    a.status = 403;
                    return a;
                }
                return new Answer("ERROR " + (de ? "Name oder Passwort falsch." : "Wrong name or password."));
            }
            StringBuilder sb = new StringBuilder();
            switch (cmd) {
                case "checkuser":
                    return new Answer("OK");
                case "listavailable":
                case "listfriends":
                    for (User o : users.values()) {
                        if (o != u && (cmd.equals("listavailable") || u.friends.contains(o.nick))) {
                            sb.append(online(o.nick) ? 1 : 0).append(' ').append(u.friends.contains(o.nick) ? 1 : 0).append(' ').append(o.nick).append('\n');
                        }
                    }
                    return new Answer(sb.toString());
                case "listonline":
                    for (User o : users.values()) {
                        if (o != u && online(o.nick)) {
                            sb.append(o.nick).append(" 1\n");
                        }
                    }
                    return new Answer(sb.toString());
                case "addfriend":
                case "delfriend":
                    User o = users.get(q[2].toLowerCase());
                    if (o == null || o == u) {
                        return new Answer("ERROR " + (de ? "Unbekannter Spieler." : "Unknown player."));
                    }
                    if (cmd.equals("addfriend")) {
                        u.friends.add(o.nick);
                    } else {
                        u.friends.remove(o.nick);
                    }
                    return new Answer("OK");
                case "gamepeek":
                case "gameaction":
                    PortalGame g = games.get(q[2]);
                    if (g == null || g.seat(u.nick) < 0) {
                        Answer a = new Answer("unknown game");
                        a.status = 404;
                        return a;
                    }
                    if (cmd.equals("gameaction")) {
                        g.action(u.nick, Integer.parseInt(q[4]), (Data) new ObjectInputStream(new ByteArrayInputStream(body)).readObject());
                        nudge(g, u.nick);
                    }
                    byte[] b = g.fetch(u.nick, Integer.parseInt(q[3]));
                    if (g.ended() && g.endSeen.containsAll(Arrays.asList(g.spieler))) {
                        games.remove(g.id);
                    }
                    return new Answer("application/octet-stream", b);
                default:
                    return new Answer("ERROR unknown request");
            }
        }
    }

    // ---- solo scores ------------------------------------------------------------------------

    /** Better solo score first: the lowest colours are compared first, as the game ranks. */
    static final Comparator<int[]> BETTER = (a, b) -> {
        int[] x = a.clone(), y = b.clone();
        Arrays.sort(x);
        Arrays.sort(y);
        return Arrays.compare(y, x);
    };

    /** The start and end (ms) of the month holding time, or of the one before it. */
    static long[] period(long time, boolean before) {
        LocalDate d = LocalDate.ofInstant(java.time.Instant.ofEpochMilli(time), ZoneId.systemDefault()).withDayOfMonth(1);
        if (before) {
            d = d.minusMonths(1);
        }
        ZoneId z = ZoneId.systemDefault();
        return new long[] {d.atStartOfDay(z).toInstant().toEpochMilli(), d.plusMonths(1).atStartOfDay(z).toInstant().toEpochMilli()};
    }

    /** Each player's best solo game in the period, best first. */
    List<Played> ranking(long[] period) {
        Map<String, Played> best = new HashMap<>();
        for (Played g : played) {
            Played b = best.get(g.nick);
            if (g.time >= period[0] && g.time < period[1] && (b == null || BETTER.compare(g.score, b.score) < 0)) {
                best.put(g.nick, g);
            }
        }
        List<Played> l = new ArrayList<>(best.values());
        l.sort((a, b) -> BETTER.compare(a.score, b.score));
        return l;
    }

    /** Places of a ranking (1-based; equal scores share a place). */
    static int[] places(List<Played> l) {
        int[] p = new int[l.size()];
        for (int i = 0; i < p.length; i++) {
            p[i] = i > 0 && BETTER.compare(l.get(i).score, l.get(i - 1).score) == 0 ? p[i - 1] : i + 1;
        }
        return p;
    }

    JSONObject gamePlayed(User u, JSONObject post) {
        int[] score = new int[6];
        for (int i = 0; i < 6; i++) {
            score[i] = post.optInt("score" + i);
        }
        Played g = new Played(u.nick, post.optLong("time", System.currentTimeMillis()), score);
        Played before = null;
        for (Played o : played) {
            if (o.nick.equals(u.nick) && (before == null || BETTER.compare(o.score, before.score) < 0)) {
                before = o;
            }
        }
        played.add(g);
        List<Played> l = ranking(period(g.time, false));
        int i = l.indexOf(g);
        return new JSONObject().put("status", "OK").put("newPersonalHighscore", before != null && BETTER.compare(score, before.score) < 0)
                .put("newHighscore", i > -1).put("place", i > -1 ? places(l)[i] : 0);
    }

    JSONObject highscores(String name, boolean archiv) {
        long[] period = period(System.currentTimeMillis(), archiv);
        List<Played> l = ranking(period);
        int[] places = places(l);
        JSONArray hs = new JSONArray();
        JSONObject ret = new JSONObject().put("status", "OK").put("highscores", hs).put("info", new JSONObject().put("from", period[0]).put("to", period[1]));
        for (int i = 0; i < l.size(); i++) {
            JSONObject e = new JSONObject().put("place", "" + places[i]).put("name", l.get(i).nick).put("score", new JSONArray(l.get(i).score));
            if (i < 100) {
                hs.put(e);
            }
            if (l.get(i).nick.equals(name)) {
                ret.put("myScore", e);
            }
        }
        return ret;
    }

    // ---- pictures ---------------------------------------------------------------------------

    final Map<Integer, byte[]> avatars = new HashMap<>();

    /** A plain square picture per avatar id; 0 is the placeholder of players without a picture. */
    synchronized byte[] avatar(int id) throws IOException {
        byte[] b = avatars.get(id);
        if (b == null) {
            BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = id == 0 ? 0x808080 : java.awt.Color.HSBtoRGB(id * 0.27f % 1, 0.6f, 0.9f);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    im.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(im, "png", bo);
            b = bo.toByteArray();
            avatars.put(id, b);
        }
        return b;
    }

    static byte[] serialize(Data d) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(d);
            oo.close();
            return bo.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
