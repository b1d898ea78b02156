/*
 * Drives the new-chat screen from start to send under Robolectric. Tapping the confirm cover
 * starts the search screen. Two broadcasts then carry what the search screen reports when a
 * contact is picked. Typing text enables the send button, and sending starts the chat screen with
 * that text. The chat screen sends a SendMsg request to the phone node, and the test answers it
 * with a success response. The steps share the watch database prepared in setUp and the static
 * SmsListenerService.gChatListData, which the send step points at the chosen conversation.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.wearable.Node;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewChatTest {

    /**
     * Node returned by WatchLink.freshWatch; WatchLink.messages(phone) later reads the requests
     * the watch sent to it.
     */
    private Node phone;

    @Before
    public void setUp() {
        phone = WatchLink.freshWatch();
        // The synced database is closed at once so the screens under test open the file
        // themselves.
        WatchLink.syncedDatabase(WatchLink.database(), System.currentTimeMillis()).close();
    }

    @Test
    public void newChatTakesARecipientFromSearchAndATextAndOpensTheChatThatSendsIt() throws Exception {
        NewChatActivity newChat = Robolectric.setupActivity(NewChatActivity.class);
        // The cover must start SearchActivity with SRType NewChat, the same extra SearchTest uses
        // to open search on behalf of a new chat.
        newChat.findViewById(R.id.new_chat_search_result_confirm).performClick();
        Intent searchIntent = shadowOf(WatchLink.app()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        assertEquals("NewChat", searchIntent.getStringExtra("SRType"));

        // what the search screen sends when a contact is picked and it closes
        WatchLink.app().sendBroadcast(new Intent(newChat.getString(R.string.touchone_newchat_activity_broadcast))
                .putExtra("new_chat_list_display_name", "Ann Lee")
                .putExtra("new_chat_list_phone_number", "+1 650-555-0101")
                .putExtra("new_chat_list_normalized_number", "6505550101"));
        // This second broadcast carries the CheckIsContactNumberSelected command. Idling the main
        // looper afterwards runs the queued UI work before the name and the cover are checked.
        WatchLink.app().sendBroadcast(new Intent(newChat.getString(R.string.synchronizing_editing_broadcast))
                .putExtra("Command", "CheckIsContactNumberSelected"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann Lee", ((TextView) newChat.findViewById(R.id.new_chat_contact)).getText().toString());
        assertNull(newChat.findViewById(R.id.new_chat_search_result_confirm)); // the cover slid away

        // Send stays disabled while the message box is empty, and becomes enabled once text is
        // entered.
        assertFalse(newChat.findViewById(R.id.new_chat_sent).isEnabled());
        ((EditText) newChat.findViewById(R.id.new_chat_message)).setText("Lunch?");
        assertTrue(newChat.findViewById(R.id.new_chat_sent).isEnabled());
        newChat.findViewById(R.id.new_chat_sent).performClick();

        // The started intent carries the typed text as padding_message, and the new-chat screen
        // finishes. gChatListData now points at c1, the conversation the assertions expect the
        // synced data to hold for this number.
        Intent chatIntent = shadowOf(WatchLink.app()).getNextStartedActivity();
        assertEquals("Lunch?", chatIntent.getStringExtra("padding_message"));
        assertTrue(newChat.isFinishing());
        assertEquals("c1", SmsListenerService.gChatListData.getConversationGuid());

        // Starting ChatListActivity with that intent makes it send the pending text. The first
        // request recorded for the phone is a SendMsg that keeps the formatted number from the
        // pick broadcast.
        Robolectric.buildActivity(ChatListActivity.class, chatIntent).setup();
        JSONObject request = WatchLink.messages(phone).get(0);
        assertEquals("SendMsg", request.getString("type"));
        assertEquals("+1 650-555-0101", request.getString("phone_number"));
        assertEquals("Lunch?", request.getString("msg_body"));
        // The reply reuses the request's msg_guid with status 1, the status that PhoneMessagesTest
        // shows turning a Sending... row into a time.
        WatchLink.phoneSends(WatchLink.service(), "{\"type\":\"SentMsgResponse\",\"msg_guid\":\""
                + request.getString("msg_guid") + "\",\"status\":1}");
    }
}
