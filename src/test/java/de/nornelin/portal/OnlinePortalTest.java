/*
 * Drives a headless MenuMaster with Simulator ticks against one in-process Portal, which is
 * started once per class. Peer objects act as further players by calling the Portal's HTTP
 * endpoints and web socket directly. Each test calls start() or registered(). These install a
 * Factory whose AXIOServer copies every board Data into the shared board list, and until() then
 * ticks the client until a condition on client or Portal state holds. Portal maps are only read
 * inside synchronized (portal) blocks, the same lock the Portal holds while it answers ajax and
 * async requests.
 */
package de.nornelin.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.nornelin.gen.JavaView;
import de.nornelin.menu.AXIOMUser;
import de.nornelin.menu.AchievementsPage;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.FactoryImpl;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.multiuser.OnlineB;
import de.nornelin.menu.multiuser.OnlineD;
import de.nornelin.menu.multiuser.OnlineWrapper;
import de.nornelin.menu.sub.Highscores;
import de.nornelin.nativ.Nativ;
import de.nornelin.nativ.Simulator;
import de.nornelin.server.AXIOBSWWeb;
import de.nornelin.server.AXIOServer;
import de.nornelin.server.Async;
import de.nornelin.server.Data;
import de.nornelin.server.Server;
import de.nornelin.server.elements.RunningGameElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client against the portal stand-in: one headless client (the menu, as the platform runs it)
 * with connect type 2, and other players that talk to the portal directly (Peer). The client's
 * URLs have fixed ports, so the stand-in gets a loopback address of its own.
 */
public class OnlinePortalTest {
    static Portal portal;
    /**
     * Incremented in each setUp so that nicks (ann1, bob1, ann2, ...) differ per test: the Portal
     * keeps its users for the whole class, and register rejects a nick that is already taken.
     */
    static int count;
    /** What the client's board got, in order. */
    static final List<Data> board = new CopyOnWriteArrayList<>();

    /**
     * A new folder per test, handed to the client through the axio.dataDir property in setUp.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * The client under test, rebuilt by each start(); ticks and until step it through Simulator.
     */
    MenuMaster mm;
    String ann;

    @BeforeClass
    public static void startPortal() throws Exception {
        if (System.getProperty("axio.portalHost") == null) {
            Random r = new Random();
            System.setProperty("axio.portalHost", "127." + (1 + r.nextInt(250)) + "." + r.nextInt(250) + "." + (1 + r.nextInt(250)));
        }
        portal = new Portal();
        // HTTP on 8082 and the web socket on 8787, the ports that Peer's URLs use; pic 0 opens no
        // picture listener.
        portal.start(Async.LOCALHOST, 8082, 8787, 0);
    }

    @AfterClass
    public static void stopPortal() throws Exception {
        portal.stop();
    }

    @Before
    public void setUp() {
        // Set before any start(), so a client started in this test gets this test's folder.
        System.setProperty("axio.dataDir", dir.getRoot().getPath());
        Nativ.screenDimensionWidth = 1280;
        Nativ.screenDimensionHeight = 800;
        // A static field, so it is set again before each test, ahead of the Factory built in
        // start().
        FactoryImpl.ASYNC_CONNECT_TYPE = 2;
        // the placeholder picture counts as fresh, so the client does not ask the picture host
        Nativ.writeText("nobodyUserPicConf", new Vector<>(List.of("" + System.currentTimeMillis())));
        // Pre-increment: the first test to run gets ann1.
        ann = "ann" + ++count;
        // The board list is static, so it is emptied before each test; otherwise typ() would also
        // count the previous test's Data.
        board.clear();
    }

    @After
    public void tearDown() {
        // bswWeb is a static field and outlives mm, so its web socket is closed after every test.
        MenuMaster.bswWeb.disconnectWebsocket();
    }

    /** A start of the client as the platform does it; its server records what the board gets. */
    void start() {
        // Each start installs a new factory whose server first records d in board and then hands
        // it on, so tests can count by typ what the board received.
        Factory.setFactory(new FactoryImpl() {
            @Override
            public Server createServer() {
                return new AXIOServer() {
                    @Override
                    public void dataToBoard(int playin, int cmd, Data d) {
                        board.add(d);
                        super.dataToBoard(playin, cmd, d);
                    }
                };
            }
        });
        // A new MenuMaster on each call; registerLoginAndLoginAfterRestart calls start twice to
        // act as a restart on the same data folder.
        mm = new MenuMaster();
        mm.init();
        ticks(30);
    }

    /** First start, a local player, and the online name ann registered and logged in. */
    AXIOMUser registered() {
        start();
        // registered() expects a DialogView here after the first start; textField fails on
        // anything else.
        DialogView d = (DialogView) MenuMaster.modalDialog;
        Nativ.setTextViewProp(textField(d), "", "Ann", 0);
        // Runs the dialog's action 0 after the name has been typed into its first text field.
        d.action(0);
        AXIOMUser u = OnlineWrapper.getActiveUser();
        // as the online page, register once the portal has answered the ping
        until(() -> MenuMaster.bswWeb.hasWeb());
        MenuMaster.bswWeb.register(u, ann, ann + "@example.org");
        // All three must hold: the client is logged in, its own flag for the open web socket is
        // set, and the Portal sees annN on its socket, so Peers can reach ann afterwards.
        until(() -> MenuMaster.bswWeb.isLoggedIn() && ((AXIOBSWWeb) MenuMaster.bswWeb).websocketConnected && portal.socket.online(ann));
        return u;
    }

    /** The first text field in v's tree. */
    static Object textField(JavaView v) {
        // Depth-first in child order: a child with a nativUIView gives that view, otherwise its
        // subtree is searched; null if no child in the tree has one.
        for (JavaView c : v.childs) {
            Object t = c.nativUIView != null ? c.nativUIView : textField(c);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Simulator.tick(mm);
        }
    }

    /** Ticks (40 ms each) until c holds, at most 20 s. */
    void until(BooleanSupplier c) {
        // The condition is checked before the first tick, so one that already holds costs no tick;
        // otherwise each round ticks once and sleeps 40 ms, about 500 rounds before the 20000 ms
        // limit fails the test.
        for (long end = System.currentTimeMillis() + 20000; !c.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Simulator.tick(mm);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // Rethrown unchecked, since until declares no checked exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    Portal.User user(String nick) {
        synchronized (portal) {
            // Portal.register keys users by the lower-cased nick, so lookups lower-case too.
            return portal.users.get(nick.toLowerCase());
        }
    }

    /** The owner's searches in the portal. */
    List<Portal.Search> searches(String owner) {
        synchronized (portal) {
            // Copies the matches into a new list while holding the lock, so callers can read it
            // after the Portal changes again.
            return portal.searches.values().stream().filter(s -> s.owner.equals(owner)).collect(java.util.stream.Collectors.toList());
        }
    }

    Portal.Search searchOf(String owner) {
        List<Portal.Search> l = searches(owner);
        // With several searches, the first in the Portal's insertion order (its map is a
        // LinkedHashMap).
        return l.isEmpty() ? null : l.get(0);
    }

    int dialog() {
        // Gives -1 when no modal dialog is open; tests wait for ids such as 5, 6, 10 and 13.
        return MenuMaster.modalDialog == null ? -1 : ((DialogView) MenuMaster.modalDialog).getId();
    }

    /**
     * A game action in the form the tests send it: typ 4400 with the action int as v[0].
     */
    static Data action(int act) {
        Data d = new Data();
        d.typ = 4400;
        d.v.addElement(act);
        return d;
    }

    // ---- the jobs ---------------------------------------------------------------------------

    @Test
    public void registerLoginAndLoginAfterRestart() {
        AXIOMUser u = registered();
        // The password that Portal.register generated is the one the client stored as onlinePwd.
        assertEquals(u.onlinePwd, user(ann).password);
        start();
        // no dialog: the stored online name logs in once the (configured) ping has answered
        until(() -> MenuMaster.bswWeb.isLoggedIn());
        // Registering annN again must fail, because the Portal keeps one user per lower-cased
        // nick; the wait looks for an error text in dialog 23's first field.
        OnlineWrapper.addModalDialog(23);
        MenuMaster.bswWeb.register(OnlineWrapper.getActiveUser(), ann, "x@example.org");
        until(() -> ((DialogView) MenuMaster.modalDialog).errText[0] != null);
    }

    @Test
    public void playersOnlineAndFriends() throws Exception {
        Async a = registered().async;
        // Peer's constructor registers bobN, logs in and opens its web socket before it returns.
        Peer bob = new Peer("bob" + count);
        // listavailable lines are "<online> <friend> <nick>": bob is online (1) and not yet a
        // friend (0).
        assertTrue(Arrays.asList(a.getAvailable("")).contains("1 0 " + bob.nick));
        // listonline gives "<nick> 1" for each other user that is online.
        assertTrue(Arrays.asList(a.getOnline()).contains(bob.nick + " 1"));
        assertEquals("OK", a.addFriend(bob.nick));
        // After addfriend, listfriends holds only bob, now marked as a friend: "1 1 bobN".
        assertEquals(List.of("1 1 " + bob.nick), Arrays.asList(a.getFriends()));
        assertEquals("OK", a.delFriend(bob.nick));
        assertEquals(0, a.getFriends().length);
    }

    @Test
    public void searchesInvitationsAndOwnList() throws Exception {
        registered();
        Peer bob = new Peer("bob" + count);
        MenuMaster.bswWeb.createAsyncSpielSuche("asyncautostart.~");
        until(() -> searchOf(ann) != null);
        // The wait expects min 3: Portal.newSearch decodes the anzMitSpieler value once more,
        // splits it at blanks and takes the first count as min.
        MenuMaster.bswWeb.createAsyncSpielSuche("asyncautostart.~;!karten.~;anzMitSpieler.3%25204");
        until(() -> searches(ann).stream().anyMatch(s -> s.min == 3 && s.options.containsKey("!karten")));
        // the client keeps the one own search it shows and deletes the others
        MenuMaster.bswWeb.getSearches(0, 12, "g:AXIOhexau:my");
        until(() -> searches(ann).size() == 1);
        OnlineD od = (OnlineD) OnlineWrapper.getOnlinePage().menus[3];
        Portal.Search kept = searchOf(ann);
        assertEquals(kept.id, od.getShowElement().searchId);
        // Portal.typ gives "2" to the owner or to an active member of a search.
        assertEquals("2", od.getShowElement().filter.get("typ").get(0));
        // An owner's delete removes the search, and every other active or invited player gets sub
        // 3.
        MenuMaster.bswWeb.deleteSearch(kept.id);
        until(() -> searchOf(ann) == null);
        // an invitation: the invitee hears of it; declining leaves an open search
        MenuMaster.bswWeb.createAsyncSpielSuche("asyncautostart.~;mitspieler." + bob.nick);
        until(() -> dialog() == 10);
        MenuMaster.delModalDialog();
        assertNotNull(bob.got(15, 5));
        // The sub 5 push has v = [5, search id, game, owner], so index 3 is annN.
        assertEquals(ann, bob.got(15, 5).v.elementAt(3));
        // bob.get returns only after the Portal has answered, so the assertion below needs no
        // wait. A delete by a non-owner only drops bob from the search and adds him to declined.
        // The search stays because, with ann alone in aktiv, checkStart still lacks min 2.
        bob.get("get=newSearch&filter=delete." + searchOf(ann).id);
        assertTrue(searchOf(ann).mitspieler.isEmpty());
        // bob invites ann: the client asks her (dialog 6), and No declines
        bob.get("get=newSearch&filter=name.AXIOhexa;optgruppe.alle;asyncautostart.~;mitspieler." + ann);
        until(() -> dialog() == 6);
        ((DialogView) MenuMaster.modalDialog).action(1);
        // Only a delete by a non-owner adds to declined in Portal.newSearch, so this shows that
        // the answer No reached the Portal as such a delete.
        until(() -> searchOf(bob.nick).declined.contains(ann));
    }

    @Test
    public void matchedSearchIsPlayedToItsEnd() throws Exception {
        registered();
        Peer bob = new Peer("bob" + count);
        MenuMaster.bswWeb.createAsyncSpielSuche("asyncautostart.~");
        until(() -> searchOf(ann) != null);
        // bob sees ann's search among the others' and joins it: the game starts on both sides
        JSONObject list = bob.get("list=genericapp.AktiveSuchen&get=list&count=12&from=0&filter=g:AXIOhexau:other");
        String sid = searchOf(ann).id;
        assertTrue(list.toString().contains(sid));
        // copy adds bob to aktiv. With two active players and min 2, checkStart removes the
        // search, creates the game and sends sub 4 with the game id to both.
        bob.get("get=newSearch&filter=copy." + sid);
        Data start = bob.got(15, 4);
        assertNotNull(start);
        // In the sub 4 push, v[3] is the new game's id.
        String gid = (String) start.v.elementAt(3);
        // Waits until the client runs that very game and its board has got at least one 4400 Data.
        until(() -> MenuMaster.server.asyncGame != null && gid.equals(MenuMaster.server.asyncGame.gameId) && typ(4400) > 0);
        // ann (seat 0) places next to a start field and draws; bob's client sees it
        MenuMaster.server.dataToGame(0, 4400, action(7 | 3 << 6));
        // The same 1 << 28 that LocalGameTest sends after a first move in phase 1.
        MenuMaster.server.dataToGame(0, 4400, action(1 << 28));
        until(() -> currentPlayer(gid) == 1);
        // Portal.async nudges every player but the sender after a gameaction, so bob gets a typ 5
        // with the game id.
        assertNotNull(bob.got(5, -1));
        // gamepeek returns the Data that bob's seat got since his last next; the last 4403 among
        // them is taken.
        int[] set = (int[]) bob.peek(gid).stream().filter(d -> d.typ == 4403).reduce((x, y) -> y).get().v.elementAt(0);
        assertEquals(List.of(7, 3, 0), List.of(set[0], set[1], set[2]));
        // bob places next to another start field; ann's board gets his move
        int before = typ(4403);
        // 11 | 7 << 6 | 4 << 12 = 11 + 448 + 16384 = 16843.
        bob.game("gameaction", gid, action(11 | 7 << 6 | 4 << 12));
        until(() -> typ(4403) > before);
        // the active games list shows the game
        MenuMaster.bswWeb.getActiveGames(0, 12);
        OnlineB ob = (OnlineB) OnlineWrapper.getOnlinePage().menus[1];
        // The list fills in a later tick, so the wait checks it again until an element with gid
        // appears.
        until(() -> ob.runningGames.stream().anyMatch(e -> gid.equals(((RunningGameElement) e).spielId)));
        // the end: both get the ranking, then the game is gone
        synchronized (portal) {
            // Ends the game inside the Portal, then nudges every player but bob, that is ann, so
            // her client fetches the end.
            portal.games.get(gid).informer.spielEnde();
            portal.nudge(portal.games.get(gid), bob.nick);
        }
        until(() -> typ(4406) > 0);
        // One entry per seat, two for this two-player game.
        assertEquals(2, ((int[]) bob.peek(gid).stream().filter(d -> d.typ == 4406).findFirst().get().v.elementAt(0)).length);
        synchronized (portal) {
            // async removes a game once it has ended and every player in spieler is in endSeen;
            // after both sides have fetched the end it must be gone.
            assertFalse(portal.games.containsKey(gid));
        }
    }

    /**
     * Throws NullPointerException once the game has been removed from the Portal.
     */
    int currentPlayer(String gid) {
        synchronized (portal) {
            return portal.games.get(gid).informer.currentPlayer();
        }
    }

    /**
     * Counts the board Data of typ t received so far in this test.
     */
    int typ(int t) {
        return (int) board.stream().filter(d -> d.typ == t).count();
    }

    @Test
    public void highscoresPlayedSoloGameAndConfigSync() throws Exception {
        registered();
        Peer bob = new Peer("bob" + count);
        // The first day of this month minus one day, at 00:00 in the system zone, so bob's game
        // falls into the archive period, not the current one.
        long lastMonth = LocalDate.now().withDayOfMonth(1).minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Portal.gamePlayed reads score0..score5 and time from the POST body.
        JSONObject g = bob.post("get=appgameplayed&app=AXIOhexa&lang=de",
                new JSONObject().put("time", lastMonth).put("solo", true).put("score0", 20).put("score1", 21).put("score2", 22).put("score3", 23).put("score4", 24).put("score5", 25));
        assertEquals("OK", g.getString("status"));
        // ann's solo game goes up, and a new highscore makes the client sync its config
        ((AXIOBSWWeb) MenuMaster.bswWeb).addPlayedGame(true, new int[] {30, 31, 32, 33, 34, 35});
        // The Portal stamps lastOnlineUpdate during configupdate and sends the config back, so
        // equal values on both sides show that the sync went through.
        until(() -> user(ann).config.has("lastOnlineUpdate")
                && user(ann).config.getLong("lastOnlineUpdate") == Factory.getMConfig().optLong("lastOnlineUpdate"));
        assertTrue(Nativ.readFile("playedGames").isEmpty());
        AchievementsPage ap = (AchievementsPage) MenuMaster.backGrounds[4];
        Highscores current = (Highscores) ap.menus[2];
        Highscores archiv = (Highscores) ap.menus[3];
        ((AXIOBSWWeb) MenuMaster.bswWeb).getHighscoreLists(current, false, true);
        ((AXIOBSWWeb) MenuMaster.bswWeb).getHighscoreLists(archiv, true, true);
        until(() -> current.highscoreList != null && current.highscoreList.has("highscores")
                && archiv.highscoreList != null && archiv.highscoreList.has("highscores"));
        assertTrue(current.highscoreList.getJSONArray("highscores").toString().contains("\"" + ann + "\""));
        // ann's game is the only one in the current month's ranking, so places gives her 1.
        assertEquals(1, current.highscoreList.getJSONObject("myScore").getInt("place"));
        assertTrue(archiv.highscoreList.getJSONArray("highscores").toString().contains("\"" + bob.nick + "\""));
        // ann has no game in the previous month, so the archive list carries no myScore for her.
        assertFalse(archiv.highscoreList.has("myScore"));
    }

    // ---- the client's answers to the portal's errors ------------------------------------------

    @Test
    public void wrongPasswordAsksForTheLogin() {
        AXIOMUser u = registered();
        // The right password gives an empty string, a wrong one a non-empty message.
        assertEquals("", Async.isRegisteredUserOnline(ann, u.onlinePwd, 0));
        assertFalse(Async.isRegisteredUserOnline(ann, "wrong", 0).isEmpty());
        // With a wrong onlinePwd and async cleared, the login must end in dialog 5 and stay logged
        // out.
        u.onlinePwd = "wrong";
        u.async = null;
        MenuMaster.bswWeb.login(u);
        until(() -> dialog() == 5);
        assertFalse(MenuMaster.bswWeb.isLoggedIn());
    }

    @Test
    public void lostSessionLogsInAgainAndRepeatsTheRequest() {
        registered();
        MenuMaster.bswWeb.createAsyncSpielSuche("asyncautostart.~");
        until(() -> searchOf(ann) != null);
        synchronized (portal) {
            // Without any session, every later ajax call is answered with RELOGIN. Clearing the
            // searches makes the wait below pass only for a search made after the new login.
            portal.sessions.clear();
            portal.searches.clear();
        }
        MenuMaster.bswWeb.createAsyncSpielSuche("asyncautostart.~");
        until(() -> searchOf(ann) != null);
        // hasSession compares the stored nick exactly, here annN as registered.
        assertTrue(portal.hasSession(ann));
    }

    @Test
    public void unknownGameIsReported() {
        registered();
        // The Portal numbers its games from ++counter, so no game is ever named g0; the client
        // must show dialog 13.
        MenuMaster.bswWeb.startAsyncGame("g0", OnlineWrapper.getActiveUser());
        until(() -> dialog() == 13);
    }

    @Test
    public void loginAndEmailCodeKeepTheSecretsOutOfTheLog() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush, so each write reaches log at once; finally puts the old stream back, whatever
        // the outcome.
        System.setErr(new PrintStream(log, true));
        try {
            AXIOMUser u = registered();
            String email = ann + "+1@example.org";
            ((AXIOBSWWeb) MenuMaster.bswWeb).sendEmailCode(email, null);
            until(() -> log.toString().contains("get=emailcode"));
            assertTrue(log.toString().contains("email=" + URLEncoder.encode(email, "UTF-8") + "&"));
            // Neither the login code (the SHA-1 of nick, blank and password, as Portal.check
            // computes it) nor the password itself may appear.
            assertFalse(log.toString().contains(Nativ.sha1(ann + " " + u.onlinePwd)));
            assertFalse(log.toString().contains(u.onlinePwd));
            // a player without an online name is not logged in
            MUser nameless = Factory.createMuser();
            nameless.onlineName = null;
            MenuMaster.bswWeb.login(nameless);
            assertFalse(MenuMaster.bswWeb.isLoggedIn());
        } finally {
            System.setErr(err);
        }
    }

    @Test
    public void aReplyWithoutCharsetAndAFailedRequestReachTheCallbackOnTheUiThread() throws Exception {
        registered();
        // no "Content-Type": this server writes the header as "Content-type"
        HttpServer s = HttpServer.create(new InetSocketAddress(Async.LOCALHOST, 0), 0);
        // Every path gets status 200 and the same JSON body; the handler sets no header of its
        // own.
        s.createContext("/", x -> {
            byte[] b = "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        String url = "http://" + Async.LOCALHOST + ":" + s.getAddress().getPort() + "/";
        Reply r = new Reply();
        // r and the method name "done" are handed to request, which Reply provides as a public
        // method.
        MenuMaster.bswWeb.request(r, "done", url, null, true);
        until(() -> r.got.size() == 1);
        s.stop(0);
        // The reply wraps the body as content, parsed as JSON although no charset was sent.
        assertEquals("OK", r.got.get(0).getJSONObject("content").getString("status"));
        // nothing listens there now
        MenuMaster.bswWeb.request(r, "done", url, null, true);
        until(() -> r.got.size() == 2);
        // A connection that fails reaches the callback with responsecode 600.
        assertEquals(600, r.got.get(1).getInt("responsecode"));
        // Both callbacks ran on the test thread, the one that ticks the client in until.
        assertEquals(List.of(Thread.currentThread(), Thread.currentThread()), r.threads);
    }

    /** A request's callback: the replies and the threads they came on. */
    public static class Reply {
        /**
         * Copy-on-write, since until's condition reads these lists while done adds to them.
         */
        final List<JSONObject> got = new CopyOnWriteArrayList<>();
        final List<Thread> threads = new CopyOnWriteArrayList<>();

        public void done(JSONObject jo) {
            threads.add(Thread.currentThread());
            got.add(jo);
        }
    }

    @Test
    public void configRepliesThatAreNoJsonChangeNothing() {
        start();
        // Shaped like the replies the request callbacks get: responsecode, isjson, isplain and
        // content.
        JSONObject plain = new JSONObject().put("responsecode", 200).put("isjson", false).put("isplain", true).put("content", "busy");
        long before = Factory.getMConfig().optLong("lastOnlineUpdate");
        ((AXIOBSWWeb) MenuMaster.bswWeb).doConfigGetDone(plain);
        ((AXIOBSWWeb) MenuMaster.bswWeb).doConfigUpdateDone(plain);
        assertEquals(before, Factory.getMConfig().optLong("lastOnlineUpdate"));
    }

    @Test
    public void aGameOpenedFromAMessageIsNotOpenedAgainAtTheNextLogin() throws Exception {
        AXIOMUser u = registered();
        Peer bob = new Peer("bob" + count);
        bob.get("get=newSearch&filter=name.AXIOhexa;optgruppe.alle;asyncautostart.~");
        // Ann joins bob's open search: two active players reach min 2, so checkStart starts the
        // game and pushes sub 4 with its id to both.
        MenuMaster.bswWeb.copyAsyncSpielSuche(searchOf(bob.nick).id);
        String gid = (String) bob.got(15, 4).v.elementAt(3);
        MenuMaster.bswWeb.startAsyncGame(gid, u);
        // Page 1 with asyncGame on gid shows that the game was opened.
        until(() -> MenuMaster.curPage == 1 && MenuMaster.server.asyncGame != null && gid.equals(MenuMaster.server.asyncGame.gameId));
        MenuMaster.setPage(0);
        MenuMaster.bswWeb.login(u);
        // About two seconds of ticks after the login, time for the client to open a game; the page
        // must still be 0 after it.
        long end = System.currentTimeMillis() + 2000;
        until(() -> System.currentTimeMillis() > end);
        assertTrue(MenuMaster.bswWeb.isLoggedIn());
        assertEquals(0, MenuMaster.curPage);
    }

    /** Another player: talks to the portal as the client does, over HTTP and the web socket. */
    static class Peer {
        final String nick;
        String pwd;
        /**
         * Only the name=value part of the last Set-Cookie, e.g. SID=<hex>; it is sent with every
         * later request.
         */
        String cookie = "";
        /**
         * Cursor for game requests: sent in the URL and replaced by the first int of each reply.
         */
        int next;
        final List<Data> socket = new CopyOnWriteArrayList<>();
        static final String URL = "http://" + Async.LOCALHOST + ":8082/BSW2.0Web/";

        Peer(String nick) throws Exception {
            this.nick = nick;
            // Registration returns the password the Portal made; login proves it with the SHA-1
            // code that Portal.check recomputes.
            pwd = get("get=register&nick=" + nick + "&type=email&value=" + nick + "@example.org&agb=1").getJSONObject("data").getString("password");
            // post keeps the code out of the URL; http stores the SID cookie from this answer.
            post("get=login&name=" + nick, new JSONObject().put("loginCode", Nativ.sha1(nick + " " + pwd)));
            WebSocketClient ws = new WebSocketClient(new URI("ws://" + Async.LOCALHOST + ":8787/websocket")) {
                public void onOpen(ServerHandshake h) {
                }

                public void onMessage(String s) {
                }

                public void onMessage(ByteBuffer b) {
                    try {
                        // Each binary frame is one serialized Data; only the bytes between
                        // position and limit are read.
                        socket.add((Data) new ObjectInputStream(new ByteArrayInputStream(Arrays.copyOfRange(b.array(), b.position(), b.limit()))).readObject());
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }

                public void onClose(int code, String reason, boolean remote) {
                }

                public void onError(Exception e) {
                }
            };
            ws.connectBlocking();
            Data hello = new Data();
            hello.typ = 5;
            hello.v.addElement(nick);
            hello.v.addElement("de");
            hello.v.addElement(true);
            // The hello is typ 5 with v = [nick, "de", true].
            ws.send(bytes(hello));
            // Waits at most 5 s for the Portal to see the nick on its socket; on timeout it goes
            // on without failing.
            for (long end = System.currentTimeMillis() + 5000; !portal.socket.online(nick) && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
        }

        /** The first web socket message of typ (and for sub > -1 with that v[0]) within 10 s. */
        Data got(int typ, int sub) throws InterruptedException {
            // Scans every received Data again each 20 ms. Nothing is removed, so a later call can
            // return the same Data again.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                for (Data d : socket) {
                    // equals compares v[0] with the boxed Integer sub.
                    if (d.typ == typ && (sub < 0 || d.v.elementAt(0).equals(sub))) {
                        return d;
                    }
                }
            }
            return null;
        }

        /**
         * Java serialization of d, the form the Portal's async gameaction reads back with
         * ObjectInputStream.
         */
        static byte[] bytes(Data d) throws Exception {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(d);
            oo.close();
            return bo.toByteArray();
        }

        byte[] http(String url, String type, byte[] post) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestProperty("Cookie", cookie);
            // POST only when a body is given; only then is type sent as Content-Type.
            if (post != null) {
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", type);
                c.setDoOutput(true);
                c.getOutputStream().write(post);
            }
            // Reading a header sends the request; the cookie is taken before the body.
            String sc = c.getHeaderField("Set-Cookie");
            if (sc != null) {
                cookie = sc.split(";")[0];
            }
            // For status 400 and above, getInputStream throws IOException, so Portal errors such
            // as 403 or 404 end the caller with an exception.
            return c.getInputStream().readAllBytes();
        }

        JSONObject get(String params) throws Exception {
            // Every ajax call carries mode=home; the body is parsed as one JSON object.
            return new JSONObject(new String(http(URL + "ajax.jsp?mode=home&" + params, null, null), StandardCharsets.UTF_8));
        }

        JSONObject post(String params, JSONObject jo) throws Exception {
            // Sent as form data postData=<URL-encoded JSON>, which Portal.handle unpacks.
            byte[] body = ("postData=" + java.net.URLEncoder.encode(jo.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8);
            return new JSONObject(new String(http(URL + "ajax.jsp?mode=home&" + params, "application/x-www-form-urlencoded", body), StandardCharsets.UTF_8));
        }

        /** A game request as AsyncGame sends it; the Data the seat got since the last one. */
        List<Data> game(String cmd, String gid, Data action) throws Exception {
            // The Portal reads q[0] as nick, q[1] as login code, q[2] as game id, q[3] as next
            // and, for gameaction, q[4] as the typ 4400.
            byte[] b = http(URL + "async/" + cmd + "?" + nick + "&" + Nativ.sha1(nick + " " + pwd) + "&" + gid + "&" + next + "&4400&lang=de",
                    "application/octet-stream", action == null ? null : bytes(action));
            // Reply layout: int next, int count, then for each entry an int length and that many
            // bytes of one serialized Data.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            next = in.readInt();
            List<Data> l = new java.util.ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) {
                byte[] d = new byte[in.readInt()];
                in.readFully(d);
                l.add((Data) new ObjectInputStream(new ByteArrayInputStream(d)).readObject());
            }
            return l;
        }

        List<Data> peek(String gid) throws Exception {
            // No body, so http sends a plain GET.
            return game("gamepeek", gid, null);
        }
    }
}
