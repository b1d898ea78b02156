/*
 * Checks how taps lead on from the main page's conversation and contact lists and from the
 * number-choice screen. They open either ChatListActivity or ContactNumberSelect, and each result
 * is read from the next started intent and the static SmsListenerService.gChatListData. setUp adds
 * a recent call from Bob Stone, at time 5, on top of the synced data.
 */
package net.brasatia.touchone.touchonemessaging;

import static net.brasatia.touchone.touchonemessaging.PhoneMessagesTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickContactTest {

    @Before
    public void setUp() {
        WatchLink.freshWatch();
        WatchLink.syncedDatabase(WatchLink.database(), System.currentTimeMillis())
                .recentCall("650-555-0103", "6505550103", "Bob Stone", 5).close();
    }

    /**
     * Idles before the click so the list has laid out its rows, and after it so work posted by the
     * click handler runs. The position also serves as the item id.
     */
    private static void tap(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes one intent from the shadow's queue, so calls must follow the order in
     * which activities were started.
     */
    private static Intent nextStarted() {
        return shadowOf(WatchLink.app()).getNextStartedActivity();
    }

    @Test
    public void conversationTapOpensItsChat() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tap(main.findViewById(R.id.conversation_list_view), 0);

        // The chat is started by action name rather than by component, unlike the number-choice
        // and search paths, which the tests check by class name.
        assertEquals("net.brasatia.touchone.touchonemessaging.ChatListActivity", nextStarted().getAction());
        assertEquals("c1", SmsListenerService.gChatListData.getConversationGuid());
        assertEquals("+1 650-555-0101", SmsListenerService.gChatListData.getPhoneNumber());
        assertEquals("Ann Lee", SmsListenerService.gChatListData.getDisplayName());
        // Opening the conversation must also reset its unread count in the database.
        PhoneMessagesTest.assertTable("select unread_count from Conversations where guid = 'c1'", "0");
    }

    @Test
    public void contactTapOpensTheChatOrTheNumberChoice() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView contacts = main.findViewById(R.id.favorite_list_view);

        // Recent calls are listed before starred contacts, so row 0 is Bob's call and row 1 is Ann
        // Lee.
        tap(contacts, 1); // Ann Lee, starred, one number
        assertEquals("net.brasatia.touchone.touchonemessaging.ChatListActivity", nextStarted().getAction());
        assertEquals("c1", SmsListenerService.gChatListData.getConversationGuid());

        tap(contacts, 0); // recent call of Bob Stone: one number
        assertEquals("net.brasatia.touchone.touchonemessaging.ChatListActivity", nextStarted().getAction());
        assertEquals("650-555-0103", SmsListenerService.gChatListData.getPhoneNumber());

        // Replaces the data with only Bob Stone, now starred and holding two Contacts rows, so his
        // row must lead to a number choice instead of a chat.
        new PhoneDatabase(WatchLink.database()).user(2, "Bob Stone", 1, "14176442", 4)
                .contact(2, "650-555-0102", "6505550102").contact(2, "650-555-0103", "6505550103").close();
        main = Robolectric.setupActivity(MainActivity.class);
        tap(main.findViewById(R.id.favorite_list_view), 0); // Bob Stone, starred, two numbers
        Intent choice = nextStarted();
        assertEquals("net.brasatia.touchone.touchonemessaging.ContactNumberSelect", choice.getAction());
        assertEquals(Arrays.asList("650-555-0102", "650-555-0103"), choice.getStringArrayListExtra("candidate_phone_numbers"));
        assertEquals("Bob Stone", choice.getStringExtra("candidate_name"));
        assertEquals("MainContact", choice.getStringExtra("SRPageType"));
    }

    /**
     * The two number lists are parallel: index 0 of each belongs to 650-555-0102. pageType picks
     * whether the choice opens a chat or returns the number to a new chat.
     */
    private static ContactNumberSelect numberChoice(String pageType) {
        Intent intent = new Intent(WatchLink.app(), ContactNumberSelect.class)
                .putExtra("candidate_phone_numbers", new ArrayList<>(Arrays.asList("650-555-0102", "650-555-0103")))
                .putExtra("candidate_normalized_numbers", new ArrayList<>(Arrays.asList("6505550102", "6505550103")))
                .putExtra("candidate_name", "Bob Stone")
                .putExtra("SRPageType", pageType)
                .putExtra("CNCType", "MainContact");
        return Robolectric.buildActivity(ContactNumberSelect.class, intent).setup().get();
    }

    @Test
    public void numberChoiceOpensTheChatOrHandsTheNumberToTheNewChat() {
        ContactNumberSelect select = numberChoice("MainContact");
        WearableListView numbers = select.findViewById(R.id.wearAbleList);
        // Row labels prefix each number with "Message to ". Tapping row 1 picks the second number.
        assertEquals("Message to 650-555-0103", rowText(numbers, 1, R.id.contact_numbers));
        tap(numbers, 1);
        assertEquals(ChatListActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("650-555-0103", SmsListenerService.gChatListData.getPhoneNumber());
        assertEquals("Bob Stone", SmsListenerService.gChatListData.getDisplayName());
        assertTrue(select.isFinishing());

        // The new-chat screen is running before the choice opens, so it can receive the picked
        // name when row 0 is tapped.
        NewChatActivity newChat = Robolectric.setupActivity(NewChatActivity.class);
        select = numberChoice("NewChat");
        tap(select.findViewById(R.id.wearAbleList), 0);
        assertEquals("Bob Stone", ((TextView) newChat.findViewById(R.id.new_chat_contact)).getText().toString());
        assertTrue(select.isFinishing());
    }
}
