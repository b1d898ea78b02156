package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Writes the database file directly before the activity starts, so both lists are built from
 * exactly these rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startListsConversationsAndContacts() {
        long now = System.currentTimeMillis();
        // One starred user with one number and one conversation, so each list must lay out exactly
        // one row.
        new PhoneDatabase(RuntimeEnvironment.getApplication().getDatabasePath("wear_messenger_db"))
                .user(1, "Ann Lee", 1, "144822", 4).contact(1, "+1 650-555-0101", "6505550101")
                .conversation("c1", "+1 650-555-0101", "6505550101", 1, now, "See you")
                .message("m1", "c1", "See you", 0, now, 1).close();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        ListView conversations = activity.findViewById(R.id.conversation_list_view);
        assertEquals(1, conversations.getChildCount());
        assertEquals("Ann Lee", ((TextView) conversations.getChildAt(0).findViewById(R.id.contact)).getText().toString());
        assertEquals("See you", ((TextView) conversations.getChildAt(0).findViewById(R.id.message)).getText().toString());
        ListView contacts = activity.findViewById(R.id.favorite_list_view);
        assertEquals(1, contacts.getChildCount());
        assertEquals("Ann Lee", ((TextView) contacts.getChildAt(0).findViewById(R.id.list_favorite_contact_item)).getText().toString());
    }
}
