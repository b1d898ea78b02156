/*
 * Feeds JSON messages from the phone into SmsListenerService through WatchLink.phoneSends, then
 * checks the effects. These include rows in the watch database, notifications and vibration
 * length, toasts, stored preferences, and the lists of MainActivity or ChatListActivity when one
 * is open. Each test starts from the synced database written in setUp, and some replace it with
 * their own PhoneDatabase before sending. The static helpers assertTable and rowText are also used
 * by PickContactTest and SearchTest.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneMessagesTest {

    /**
     * Uses an unformatted number. The assertions expect it to land in conversation c1, which the
     * synced data holds as "+1 650-555-0101" / 6505550101, and to replace that row's phone_number
     * with this form.
     */
    private static final String NEW_SMS = "{\"type\":\"ReceiveNewMsg\",\"phone_number\":\"+16505550101\",\"msg_body\":\"Dinner?\"}";

    private long now;
    private SmsListenerService service;
    private com.google.android.gms.wearable.Node phone;

    @Before
    public void setUp() {
        phone = WatchLink.freshWatch();
        now = System.currentTimeMillis();
        WatchLink.syncedDatabase(WatchLink.database(), now).close();
        service = WatchLink.service();
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) WatchLink.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private long vibration() {
        // Returns the duration in milliseconds of the latest vibrate call recorded by the
        // Robolectric shadow. The vibrate-setting test expects it to stay 0 when no vibration was
        // requested.
        return shadowOf((Vibrator) WatchLink.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    /**
     * Opens its own read-only connection to the watch file, so it sees only what the service has
     * written there. It then flattens the result into one string and passes the SQL as the failure
     * message.
     */
    static void assertTable(String sql, String expected) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(WatchLink.database().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor cursor = db.rawQuery(sql, null);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Columns are joined by "|" and rows by ";", and a SQL NULL appears as "null"
                // through StringBuilder.append. For example, the rows (First, 1) and (Second, 0)
                // give "First|1;Second|0".
                rows.append(i == 0 ? (rows.length() == 0 ? "" : ";") : "|").append(cursor.getString(i));
            }
        }
        cursor.close();
        db.close();
        assertEquals(sql, expected, rows.toString());
    }

    static String rowText(ListView list, int position, int id) {
        // Idles first so adapter changes are laid out. Subtracting the first visible position is
        // needed because the list holds child views only for rows on screen, so an off-screen
        // position yields a null child.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }

    @Test
    public void newSmsOutsideTheAppIsStoredAndNotifiedWithReply() {
        WatchLink.phoneSends(service, NEW_SMS);

        assertTable("select content, type, status from Messages where conversation_guid = 'c1' order by time desc limit 1", "Dinner?|0|1");
        assertTable("select last_message, unread_count, phone_number from Conversations where guid = 'c1'", "Dinner?|1|+16505550101");
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Ann Lee", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dinner?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("REPLY", notification.actions[0].title.toString());
        // 350 ms is the vibration for a notified message, as opposed to the 150 ms expected when
        // the chat is already open.
        assertEquals(350, vibration());
    }

    @Test
    public void storedHistoryIsTrimmedTo25ConversationsAnd40Messages() {
        // Replaces the synced data with c1 holding 40 messages plus 24 older conversations, making
        // 25 conversations in all.
        PhoneDatabase db = new PhoneDatabase(WatchLink.database());
        db.conversation("c1", "+1 650-555-0101", "6505550101", 0, now, "last");
        for (int i = 0; i < 40; i++) {
            // Messages are spaced one second apart, from now - 40000 for m0 to now - 1000 for m39,
            // so the new SMS is the newest.
            db.message("m" + i, "c1", "text " + i, 0, now - 1000 * (40 - i), 1);
        }
        for (int i = 1; i <= 24; i++) {
            // Conversation i gets number "555000" + (1000 + i), for example 5550001001, and time
            // now - 100000 * i. old24, at now - 2400000, is the oldest.
            db.conversation("old" + i, "555000" + (1000 + i), "555000" + (1000 + i), 0, now - 100000 * i, "old")
                    .message("old-m" + i, "old" + i, "old", 0, now - 100000 * i, 1);
        }
        db.close();

        WatchLink.phoneSends(service, NEW_SMS);
        // A count of 40 after adding a 41st message means one message was dropped. min(content)
        // being "Dinner?" shows the new text is kept, since "D" sorts before the lowercase "t" of
        // "text n".
        assertTable("select count(*), min(content) from Messages where conversation_guid = 'c1'", "40|Dinner?");
        assertTable("select count(*) from Conversations", "25");

        // An unknown number makes a 26th conversation. The count must stay 25, with the oldest
        // conversation, old24, and its messages removed.
        WatchLink.phoneSends(service, "{\"type\":\"ReceiveNewMsg\",\"phone_number\":\"6505550199\",\"msg_body\":\"Who?\"}");
        assertTable("select count(*) from Conversations", "25");
        assertTable("select count(*) from Conversations where guid = 'old24'", "0");
        assertTable("select count(*) from Messages where conversation_guid = 'old24'", "0");
        assertTable("select last_message from Conversations where normalized_number = '6505550199'", "Who?");
    }

    @Test
    public void newSmsOfTheOpenChatIsAppendedThere() {
        // gChatListData is set before the activity starts, so ChatListActivity opens on c1.
        SmsListenerService.gChatListData.setConversationGuid("c1");
        SmsListenerService.gChatListData.setPhoneNumber("+1 650-555-0101");
        ChatListActivity chat = Robolectric.setupActivity(ChatListActivity.class);

        WatchLink.phoneSends(service, NEW_SMS);

        ListView list = chat.findViewById(R.id.chat_list_list);
        // The synced data gives c1 two messages, so the incoming one must be the third row, at
        // position 2. There is no notification, a shorter 150 ms vibration, and the unread count
        // stays 0.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Dinner?", rowText(list, 2, R.id.chat_item_text));
        assertTrue(notifications().isEmpty());
        assertEquals(150, vibration());
        assertTable("select unread_count from Conversations where guid = 'c1'", "0");
    }

    @Test
    public void newSmsOnTheMainPageUpdatesTheConversationList() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        WatchLink.phoneSends(service, "{\"type\":\"ReceiveNewMsg\",\"phone_number\":\"6505550199\",\"msg_body\":\"Who?\"}");

        ListView conversations = main.findViewById(R.id.conversation_list_view);
        // The new conversation from an unknown number appears first and is labelled with its raw
        // number, since no contact has a name for it.
        assertEquals(2, conversations.getAdapter().getCount());
        assertEquals("6505550199", rowText(conversations, 0, R.id.contact));
        assertEquals("Who?", rowText(conversations, 0, R.id.message));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void sentResultTurnsSendingIntoTimeOrFailedInTheChat() throws Exception {
        SmsListenerService.gChatListData.setConversationGuid("c1");
        SmsListenerService.gChatListData.setPhoneNumber("+1 650-555-0101");
        ChatListActivity chat = Robolectric.setupActivity(ChatListActivity.class);
        TextView edit = chat.findViewById(R.id.chat_list_edit);
        edit.setText("First");
        chat.findViewById(R.id.chat_list_send).performClick();
        edit.setText("Second");
        chat.findViewById(R.id.chat_list_send).performClick();
        ListView list = chat.findViewById(R.id.chat_list_list);
        // Rows 0 and 1 come from the synced data, so First and Second are rows 2 and 3, both
        // pending until the phone answers.
        assertEquals("Sending...", rowText(list, 3, R.id.chat_item_date));

        List<JSONObject> sent = WatchLink.messages(phone);
        // Responses are matched by msg_guid. Status 1 must turn First's row into an HH:MM time,
        // and status 0 must turn Second's into Failed.
        WatchLink.phoneSends(service, "{\"type\":\"SentMsgResponse\",\"msg_guid\":\"" + sent.get(0).getString("msg_guid") + "\",\"status\":1}");
        WatchLink.phoneSends(service, "{\"type\":\"SentMsgResponse\",\"msg_guid\":\"" + sent.get(1).getString("msg_guid") + "\",\"status\":0}");

        String date = rowText(list, 2, R.id.chat_item_date);
        assertTrue(date, date.matches("\\d\\d:\\d\\d"));
        assertEquals("Failed", rowText(list, 3, R.id.chat_item_date));
        // type = 1 and the time filter pick only the two messages sent in this test. The stored
        // status follows each response.
        assertTable("select content, status from Messages where type = 1 and time > " + (now - 1000) + " order by content", "First|1;Second|0");
    }

    @Test
    public void sentResultUpdatesTheConversationRowOnTheMainPage() {
        // Replaces the data with one conversation whose last outgoing message, m3, has status 2,
        // which the main page shows as Sending....
        new PhoneDatabase(WatchLink.database()).conversation("c1", "+1 650-555-0101", "6505550101", 0, now, "On my way")
                .message("m3", "c1", "On my way", 1, now, 2).close();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView conversations = main.findViewById(R.id.conversation_list_view);
        assertEquals("Sending...", rowText(conversations, 0, R.id.date));

        WatchLink.phoneSends(service, "{\"type\":\"SentMsgResponse\",\"msg_guid\":\"m3\",\"status\":0}");
        // The open main page must reflect the failed response on the same ListView without being
        // restarted.
        assertEquals("Failed", rowText(conversations, 0, R.id.date));
    }

    @Test
    public void recentCallsReplaceTheStoredOnesAndShowOnTheContactsPage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Data is a JSON array sent as a string, so its quotes are escaped twice: once for Java
        // and once for the outer JSON.
        WatchLink.phoneSends(service, "{\"type\":\"RecentCallDatas\",\"Data\":\"[{\\\"id\\\":0,\\\"phoneNumber\\\":\\\"650-555-0199\\\","
                + "\\\"normalizedNumber\\\":\\\"6505550199\\\",\\\"time\\\":20},{\\\"id\\\":1,\\\"phoneNumber\\\":\\\"650-555-0102\\\","
                + "\\\"normalizedNumber\\\":\\\"6505550102\\\",\\\"time\\\":10}]\"}");

        // 6505550102 gets the name Bob Stone from the synced contacts, while the unmatched number
        // keeps a NULL name.
        assertTable("select phone_number, display_name, time from RecentCalls order by time desc",
                "650-555-0199|null|20;650-555-0102|Bob Stone|10");
        ListView contacts = main.findViewById(R.id.favorite_list_view);
        // The contacts page lists the recent calls newest first, then the starred contact Ann Lee.
        assertEquals(3, contacts.getAdapter().getCount());
        assertEquals("650-555-0199", rowText(contacts, 0, R.id.list_favorite_contact_item));
        assertEquals("Bob Stone", rowText(contacts, 1, R.id.list_favorite_contact_item));
        assertEquals("Ann Lee", rowText(contacts, 2, R.id.list_favorite_contact_item));
    }

    @Test
    public void permissionErrorIsShownAsAToast() {
        WatchLink.phoneSends(service, "{\"type\":\"PermissionError\",\"msg_body\":\"You need to grant access to Send SMS\"}");
        // The toast is shown from work posted to the main looper, so the looper is idled before
        // reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You need to grant access to Send SMS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibrateSettingFromThePhoneIsStoredAndFollowed() {
        WatchLink.phoneSends(service, "{\"type\":\"SETTINGS\",\"SETTING_KEY\":\"NOTIFICATION_VIBRATE\",\"SETTING_VALUE\":\"OFF\"}");
        WatchLink.phoneSends(service, "{\"type\":\"SETTINGS\",\"SETTING_KEY\":\"MSG_NUMBER\",\"SETTING_VALUE\":\"5\"}");
        assertEquals("OFF", PreferenceManager.getDefaultSharedPreferences(WatchLink.app()).getString("NOTIFICATION_VIBRATE", null));
        // NOTIFICATION_VIBRATE is stored in the default preferences, but MSG_NUMBER must not be.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(WatchLink.app()).contains("MSG_NUMBER"));

        WatchLink.phoneSends(service, NEW_SMS);
        assertEquals(1, notifications().size());
        assertNotEquals(350, vibration());
        // With vibration OFF the SMS is still notified, but no vibrate call is made, so the
        // recorded length stays 0.
        assertEquals(0, vibration());
    }
}
