/*
 * Delivers push bundles to the listener service under Robolectric and checks what it posts to the
 * notification manager and stores in the notifications.db tables. With no activity running, each
 * push is stored key by key and shown, one notification per game id. With BaseActivity running,
 * the push reaches the menu's modal dialog and no notification is posted.
 */
package de.nornelin.nativ.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import de.nornelin.menu.DialogView;
import de.nornelin.menu.MenuMaster;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GcmListenerServiceTest {

    private static final String GAME = "1a2b-xxxx-00ff";

    /**
     * Takes alternating keys and values and stores each value under its key with the
     * de.nornelin.msg. prefix. An odd number of arguments makes the last value lookup go past the
     * array.
     */
    private static Bundle push(String... keysAndValues) {
        final Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.putString("de.nornelin.msg." + keysAndValues[i], keysAndValues[i + 1]);
        }
        return b;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    /**
     * Reads the first column of the first row, so it fits single-value queries such as COUNT(*).
     */
    private static int count(SQLiteDatabase db, String sql) {
        final Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        final int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void pushWhileNotRunningIsStoredAndShown() {
        final GcmListenerService service = Robolectric.setupService(GcmListenerService.class);
        service.onMessageReceived("sender", push("gameId", GAME, "header", "Zug", "message", "Du bist dran"));
        // The test expects the notification id to be made from the first and last groups of the
        // game id, read as hex.
        final Notification first = notifications().getNotification(0x1a2b00ff);
        assertEquals("Zug", text(first, Notification.EXTRA_TITLE));
        assertEquals("Du bist dran", text(first, Notification.EXTRA_TEXT));

        service.onMessageReceived("sender", push("gameId", GAME, "message", "Wieder du"));
        service.onMessageReceived("sender", push("message", "Ohne Spiel"));

        final SQLiteDatabase db = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("notifications.db", Context.MODE_PRIVATE, null);
        // Both game pushes share one id row, and the push without a game id adds none.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM notificationids"));
        // There is one row per key: 3 keys from the first push plus 2 from the second give 5.
        assertEquals(5, count(db, "SELECT COUNT(*) FROM notifications n JOIN notificationids i ON n.id = i.id"
                + " WHERE i.gameId = '" + GAME + "' AND i.locked = 0"));
        assertEquals(2, count(db, "SELECT COUNT(*) FROM notifications WHERE msgkey = 'gameId'"));
        db.close();
        // Two notifications are shown: one for the game id and one, under id 0, for the push
        // without a game id.
        assertEquals(2, notifications().size());
        // The second push replaced the first one's text, and having no header it shows the title
        // Axio.
        assertEquals("Wieder du", text(notifications().getNotification(0x1a2b00ff), Notification.EXTRA_TEXT));
        assertEquals("Axio", text(notifications().getNotification(0x1a2b00ff), Notification.EXTRA_TITLE));
        assertEquals("Ohne Spiel", text(notifications().getNotification(0), Notification.EXTRA_TEXT));
    }

    @Test
    public void pushForAGameIdWithAHighFirstGroupIsStoredAndShown() {
        final GcmListenerService service = Robolectric.setupService(GcmListenerService.class);
        service.onMessageReceived("sender", push("gameId", "9a2b3c4d-xxxx-00ff", "message", "Du bist dran"));
        // Only the last four hex digits of the longer first group, 3c4d, go into the id.
        assertEquals("Du bist dran", text(notifications().getNotification(0x3c4d00ff), Notification.EXTRA_TEXT));
        final SQLiteDatabase db = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("notifications.db", Context.MODE_PRIVATE, null);
        assertEquals(1, count(db, "SELECT COUNT(*) FROM notificationids WHERE gameId = '9a2b3c4d-xxxx-00ff'"));
        db.close();
    }

    @Test
    public void pushWhileRunningReachesTheGamePage() {
        System.setProperty("axio.connectType", "2");
        final ActivityController<BaseActivity> app = Robolectric.buildActivity(BaseActivity.class).setup();
        Robolectric.setupService(GcmListenerService.class).onMessageReceived("sender",
                push("spielId", "137", "type", "1002", "gameId", GAME));
        // Lets the main looper run what the push posted over the next 40 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertEquals(GAME, ((DialogView) MenuMaster.modalDialog).gameId);
        assertEquals(0, notifications().size());
        app.pause().stop().destroy();
        // The properties are cleared so later tests start without them.
        System.clearProperty("axio.connectType");
        System.clearProperty("axio.dataDir");
    }

    @Test
    public void pushWithoutKeysShowsNothing() {
        Robolectric.setupService(GcmListenerService.class).onMessageReceived("sender", new Bundle());
        assertEquals(0, notifications().size());
    }
}
