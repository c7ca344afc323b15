/*
 * Handles incoming GCM push messages: it either hands the "de.nornelin.msg." entries to a running
 * menu, or stores them in a local SQLite database and posts a system notification.
 * onMessageReceived picks the path. When BaseActivity.menuMaster exists and is running, the menu
 * gets a Hashtable of the stripped keys. Otherwise a message with a gameId is written into the
 * notificationids and notifications tables, and sendNotification shows it under an id derived from
 * that gameId. Each message opens and closes notifications.db, and the static init flag limits
 * table creation to the first message of the process.
 */
package de.nornelin.nativ.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import de.nornelin.nativ.Nativ;

import java.util.Hashtable;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Static, so it is true again only when the process starts; the first message of each process
     * creates both tables before anything reads them.
     */
    private static boolean init = true;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        if (init) {
            final SQLiteDatabase db =
                    getApplicationContext().openOrCreateDatabase("notifications.db", MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS notificationids (id INTEGER PRIMARY KEY AUTOINCREMENT, gameId TEXT, locked INTEGER DEFAULT 1)");
            db.execSQL("CREATE TABLE IF NOT EXISTS notifications (id INTEGER, msgkey TEXT, msgvalue TEXT)");
            db.close();
            init = false;
        }
        // A message with an empty bundle is dropped: there is no menu call, no storage and no
        // notification.
        if (!data.isEmpty()) {
            String gameId = data.getString("de.nornelin.msg.gameId");
            // The menu gets only the keys that start with "de.nornelin.msg.", with those 16 prefix
            // characters removed.
            if (BaseActivity.menuMaster != null && BaseActivity.menuMaster.running) {

                final Hashtable<String, String> content = new Hashtable<String, String>();
                for (final String msgKey : data.keySet()) {

                    if (msgKey.startsWith("de.nornelin.msg.")) {
                        content.put(msgKey.substring(16),
                                data.getString(msgKey));
                    }
                }
                BaseActivity.menuMaster.receiveNotification(content, 0);
            } else {
                // Stays 0 when gameId is missing or fails the shape check below, so all such
                // messages share notification id 0 and each replaces the previous one.
                int guid = 0;
                if (gameId != null) {
                    // notification id is built from the hex parts before the first dash and the last four characters
                    final int indexOfDash = gameId.indexOf('-');
                    // The dash must not be the first character and at least five characters must
                    // follow it, so the last four characters never overlap the part before the
                    // dash.
                    if (indexOfDash > 0 && indexOfDash < gameId.length() - 5) {
                        final int idstart = Integer.parseUnsignedInt(gameId.substring(0, indexOfDash), 16);
                        final int idend = Integer.parseInt(gameId.substring(gameId.length() - 4), 16);
                        // Example: gameId "1a2b-...-00ff" gives idstart 0x1a2b and idend 0xff, so
                        // guid is 0x1a2b00ff; the shift keeps only the low 16 bits of idstart, and
                        // idend, being four hex digits, fits in the low 16 bits.
                        guid = (idstart << 16) | (idend);
                    }
                    final String createNotificationIds = "CREATE TABLE IF NOT EXISTS notificationids (id INTEGER PRIMARY KEY AUTOINCREMENT, gameId TEXT, locked INTEGER DEFAULT 1)";
                    final String createNotifications = "CREATE TABLE IF NOT EXISTS notifications (id INTEGER, msgkey TEXT, msgvalue TEXT)";
                    try {
                        final SQLiteDatabase db = getApplicationContext().openOrCreateDatabase("notifications.db",
                                MODE_PRIVATE,
                                null);
                        // Looks up sqlite_master so that both tables are recreated if the
                        // notifications table is missing, even though the init step already ran.
                        final Cursor cur = db
                                .query("sqlite_master", new String[] { "name" }, "name = ?",
                                        new String[] { "notifications" },
                                        null, null, null);

                        if (cur.getCount() == 0) {
                            db.execSQL(createNotificationIds);
                            db.execSQL(createNotifications);
                        }
                        cur.close();
                        int id = -1;
                        final Cursor cursor = db.query("notificationids", new String[] { "id" }, "gameId = ?", new String[]{ gameId }, null, null, null);
                        // A known gameId reuses its row id, and the new message rows are added
                        // next to any rows already stored under it.
                        if (cursor.moveToFirst()) {
                            id = cursor.getInt(0);
                        } else {
                            // An unseen gameId gets a fresh row; locked is set to 1, and any
                            // message rows under the new id are deleted before the new ones are
                            // written.
                            final ContentValues values = new ContentValues();
                            values.put("gameId", gameId);
                            id = (int) db.insert("notificationids", null, values);
                            values.clear();
                            values.put("locked", true);
                            db.update("notificationids", values, "id = ?",
                                    new String[] { String.valueOf(id) });
                            db.delete("notifications", "id = ?", new String[]{ String.valueOf(id) });
                        }
                        // SQLiteDatabase.insert returns -1 on failure, in which case nothing is
                        // stored for this message.
                        if (id > -1) {
                            // Each prefixed key becomes one row holding the id, the key without
                            // its 16-character prefix, and the value.
                            for (final String msgKey : data.keySet()) {
                                if (msgKey.startsWith("de.nornelin.msg.")) {
                                    final ContentValues values = new ContentValues();
                                    values.put("id", id);
                                    values.put("msgkey", msgKey.substring(16));
                                    values.put("msgvalue", data.getString(msgKey));
                                    db.insert("notifications", null, values);
                                }
                            }
                            // locked is cleared only after every message row has been inserted, so
                            // a row with locked 1 marks a message whose entries are still being
                            // written.
                            final ContentValues values = new ContentValues();
                            values.put("locked", false);
                            db.update("notificationids", values, "id = ?",
                                    new String[] { String.valueOf(id) });
                        }
                        cursor.close();
                        db.close();
                    } catch (Exception e) {
                        Nativ.e("", e);
                    }
                }

                // text is passed as null, so the notification text comes from the message's own
                // "message" entry.
                sendNotification(null, data, guid);
            }
        }

    }

    /**
     * Called when message is deleted.
     */
    @Override
    public void onDeletedMessages() {
        Nativ.d("Messages deleted!");
    }

    /**
     * Called when message is sent.
     *
     * @param msgId String representing an ID generated on device for this message.
     */
    @Override
    public void onMessageSent(String msgId) {
        Nativ.d("Message sent: " + msgId);
    }

    /**
     * Called when there is an error sending message.
     *
     * @param msgID String representing an ID generated on device for this message.
     * @param error String explaining the error occurred.
     */
    @Override
    public void onSendError(String msgID, String error) {
        Nativ.e("Send error: " + msgID + " - " + error);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param text    message received from server.
     * @param msgData data bundle received from server.
     * @param notifId id of the notification to show.
     */
    private void sendNotification(String text, final Bundle msgData, final int notifId) {

        final Context context = getApplicationContext();
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the main activity to
        // the front instead of stacking a new one.
        Intent intent = new Intent(this, BaseActivity.getMainActivityClass(context));
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final Resources res = getResources();

        // The app_name string resource is the fallback title when the message has no header entry.
        String title =
                res.getString(res.getIdentifier("app_name", "string", context.getPackageName()));

        if (msgData != null) {

            if (text == null) {
                // Falls back to "Empty Message" when the bundle has no message entry.
                text = msgData.getString("de.nornelin.msg.message", "Empty Message");
            }
            title =
                    msgData.getString("de.nornelin.msg.header", title);
            for (final String msgKey : msgData.keySet()) {
                if (msgKey.startsWith("de.nornelin.msg.")) {
                    // Extras keep the full "de.nornelin.msg." prefix, unlike the keys passed to the
                    // running menu.
                    intent.putExtra(msgKey, msgData.getString(msgKey));
                }
            }
        }

        // Request code 0 is the same for every notification, so all of them share one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with those of the latest
        // message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        int ressourceId =
                res.getIdentifier("ic_notification", "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable of that name exists, so the launcher icon is
        // used instead.
        if (ressourceId == 0) {
            ressourceId = res.getIdentifier("ic_launcher", "drawable", context.getPackageName());
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(ressourceId)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text)
                .setSound(defaultSoundUri).setAutoCancel(true).setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with the same notifId replaces the notification already shown, giving one
        // visible notification per game.
        notificationManager.notify(notifId, notificationBuilder.build());
    }
}
