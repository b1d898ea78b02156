package net.brasatia.touchone.touchonemessaging;

import static net.brasatia.touchone.touchonemessaging.PhoneMessagesTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.wearable.Node;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each test starts from a fresh watch and a synced database, with conversation c1 already set as
 * the current chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private Node phone;

    @Before
    public void setUp() {
        // The node is kept so the requests the watch sends to it can be read back with
        // messages(phone).
        phone = WatchLink.freshWatch();
        // The builder is closed at once, so the activity opens a file no other connection holds.
        WatchLink.syncedDatabase(WatchLink.database(), System.currentTimeMillis()).close();
        // gChatListData is static and outlives every activity, so the chat to show must be set
        // before the activity starts.
        SmsListenerService.gChatListData.setConversationGuid("c1");
        SmsListenerService.gChatListData.setPhoneNumber("+1 650-555-0101");
        SmsListenerService.gChatListData.setDisplayName("Ann Lee");
    }

    @Test
    public void chatListsMessagesInTimeOrderAndASendWithoutAnswerFailsAfter30Seconds() throws Exception {
        ChatListActivity chat = Robolectric.setupActivity(ChatListActivity.class);
        ListView list = chat.findViewById(R.id.chat_list_list);
        // The synced database holds two messages for c1, shown oldest first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Hi Ann", rowText(list, 0, R.id.chat_item_text));
        assertEquals("See you", rowText(list, 1, R.id.chat_item_text));

        EditText edit = chat.findViewById(R.id.chat_list_edit);
        // Send stays disabled while the text field is empty.
        assertFalse(chat.findViewById(R.id.chat_list_send).isEnabled());
        edit.setText("On my way");
        assertTrue(chat.findViewById(R.id.chat_list_send).isEnabled());
        chat.findViewById(R.id.chat_list_send).performClick();

        // The sent row appears at once, before the phone answers, with "Sending..." in its date
        // field.
        assertEquals("On my way", rowText(list, 2, R.id.chat_item_text));
        assertEquals("Sending...", rowText(list, 2, R.id.chat_item_date));
        JSONObject request = WatchLink.messages(phone).get(0);
        assertEquals("SendMsg", request.getString("type"));
        assertEquals("+1 650-555-0101", request.getString("phone_number"));
        assertEquals("On my way", request.getString("msg_body"));
        // The request carries the guid of the new row, so the phone's answer can be matched back
        // to that row.
        assertEquals(SmsListenerService.gChatListData.getChatList().get(2).getMessageID(), request.getString("msg_guid"));

        // the timeout runs on its own timer thread, in real time
        long deadline = System.currentTimeMillis() + 40000;
        // Polls for up to 40 s while the timeout is 30 s, leaving room for a slow timer. The loop
        // ends early once the row leaves "Sending...".
        while (SmsListenerService.gChatListData.getChatList().get(2).getDate().equals("Sending...")
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
        }
        Thread.sleep(500); // its broadcast to the chat screen
        assertEquals("Failed", rowText(list, 2, R.id.chat_item_date));
    }

    @Test
    public void textFieldHandsItsTextToTheInputAppAndTakesItsAnswer() {
        // Registers the input app with a launcher filter, so the click on the field finds an
        // activity to hand off to.
        shadowOf(WatchLink.app().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("net.brasatia.touchone.touchone", "net.brasatia.touchone.touchone.InputActivity"));
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(WatchLink.app().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("net.brasatia.touchone.touchone", "net.brasatia.touchone.touchone.InputActivity"), launcher);
        ChatListActivity chat = Robolectric.setupActivity(ChatListActivity.class);
        EditText edit = chat.findViewById(R.id.chat_list_edit);
        edit.setText("Hel");
        // With the cursor at the end, SelStart must arrive as 3.
        edit.setSelection(3);

        edit.performClick();
        ShadowActivity.IntentForResult handOff = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals("net.brasatia.touchone.touchone", handOff.intent.getComponent().getPackageName());
        assertEquals("Hel", handOff.intent.getStringExtra("IncomeText"));
        assertEquals(3, handOff.intent.getIntExtra("SelStart", -1));

        // The answer carries the edited text and cursor, and both are applied to the field.
        Intent answer = new Intent().putExtra("OutcomeText", "Hello").putExtra("SelStart", 5).putExtra("SelEnd", 5);
        shadowOf(chat).receiveResult(handOff.intent, Activity.RESULT_OK, answer);
        assertEquals("Hello", edit.getText().toString());
        assertEquals(5, edit.getSelectionStart());
    }

    @Test
    public void replyFromTheNotificationOpensItsChatAndClearsItsNotifications() {
        // With no chat open, incoming messages are turned into notifications.
        SmsListenerService.gChatListData.setConversationGuid(null);
        SmsListenerService service = WatchLink.service();
        WatchLink.phoneSends(service, "{\"type\":\"ReceiveNewMsg\",\"phone_number\":\"+16505550101\",\"msg_body\":\"Dinner?\"}");
        WatchLink.phoneSends(service, "{\"type\":\"ReceiveNewMsg\",\"phone_number\":\"+16505550101\",\"msg_body\":\"At eight\"}");
        NotificationManager manager = (NotificationManager) WatchLink.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        // The first action of the second notification is the reply. Its saved intent starts the
        // chat as the system would.
        Notification notification = shadowOf(manager).getAllNotifications().get(1);
        Intent reply = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        ChatListActivity chat = Robolectric.buildActivity(ChatListActivity.class, reply).setup().get();
        // Runs the work posted on the main looper, so the chat can load and clear the
        // notifications before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("c1", SmsListenerService.gChatListData.getConversationGuid());
        assertEquals("Ann Lee", ((android.widget.TextView) chat.findViewById(R.id.chat_list_contact)).getText().toString());
        ListView list = chat.findViewById(R.id.chat_list_list);
        // Position 3 holds the newest row: two synced messages come first, then the two received
        // ones.
        assertEquals("At eight", rowText(list, 3, R.id.chat_item_text));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertTrue(SmsListenerService.gNotificationLists.isEmpty());
    }
}
