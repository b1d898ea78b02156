/*
 * Static helpers shared by the test classes. freshWatch must run first in each test: it resets the
 * link and every static flag, list and search field the tests touch, then registers the phone node
 * the tests read. Tests seed data with syncedDatabase or database(), drive the service built by
 * service(), inject phone messages with phoneSends, and inspect the watch's replies with
 * messages(phone). The database path here matches the one the app and Start use.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.brasatia.touchone.touchonemessaging.SupportClasses.ScreenShapeDetector;
import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers: a fresh watch (static state of the app and the link reset, the phone connected)
 * and the phone's side of the link.
 */
final class WatchLink {

    private WatchLink() {
    }

    /**
     * The link is reset before anything else and the phone node is registered last, so the
     * returned node starts with no received messages from earlier tests.
     */
    static Node freshWatch() {
        Wearable.reset();
        MainActivity.gIsInMainPage = false;
        ChatListActivity.gIsInChatListActivity = false;
        NewChatActivity.gIsInNewChatActivity = false;
        SearchActivity.gIsInSearchActivity = false;
        ContactNumberSelect.gIsInContactNumberSelect = false;
        MainUiCoverActivity.gIsInCoverPage = false;
        // The shared chat data object is kept and emptied field by field rather than replaced.
        SmsListenerService.gNotificationLists.clear();
        SmsListenerService.gChatListData.setPhoneNumber(null);
        SmsListenerService.gChatListData.setDisplayName(null);
        SmsListenerService.gChatListData.setConversationGuid(null);
        SmsListenerService.gChatListData.getChatList().clear();
        // Both screen-shape values are returned to their unset states.
        WearSmsConstants.SCREEN_SHAPE = -1;
        // The detector's field named shape is set through reflection.
        ReflectionHelpers.setStaticField(ScreenShapeDetector.class, "shape", ScreenShapeDetector.ScreenShape.UNDETECTED);
        SearchActivity.typingResult = "";
        SearchActivity.mainKeyBoardTypingRecord = "";
        SearchActivity.mSearchData.clearData();
        // Per the class comment, the third argument registers the phone as connected.
        return Wearable.registerNode("phone", "Phone", true);
    }

    /**
     * The watch app's own database file, which the tests seed and compare against.
     */
    static File database() {
        return RuntimeEnvironment.getApplication().getDatabasePath("wear_messenger_db");
    }

    /** The synced database of the tests: two contacts, one starred, and one conversation. */
    static PhoneDatabase syncedDatabase(File file, long now) {
        // The database is returned still open, and the caller must close it. Contact 2 gets two
        // numbers, and message m2, stamped now, carries the same text as c1's last message; m1 is
        // 2000 ms older.
        return new PhoneDatabase(file)
                .user(1, "Ann Lee", 1, "144822", 4).contact(1, "+1 650-555-0101", "6505550101")
                .user(2, "Bob Stone", 0, "14176442", 4).contact(2, "650-555-0102", "6505550102")
                .contact(2, "650-555-0103", "6505550103")
                .conversation("c1", "+1 650-555-0101", "6505550101", 1, now, "See you")
                .message("m1", "c1", "Hi Ann", 1, now - 2000, 1)
                .message("m2", "c1", "See you", 0, now, 1);
    }

    static SmsListenerService service() {
        // Created but not started; tests call its callbacks directly.
        return Robolectric.buildService(SmsListenerService.class).create().get();
    }

    static void phoneSends(SmsListenerService service, String json) {
        // Encodes the JSON as UTF-8 on the phone-to-watch path and hands it straight to
        // onMessageReceived, as if the phone had sent it.
        service.onMessageReceived(new MessageEvent("/communication_wearable_mobile", json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Returns the phone's received messages in order, parsed as JSON, or an empty list if there
     * are none. Any message on another path fails the test.
     */
    static List<JSONObject> messages(Node phone) throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (MessageEvent event : phone.received()) {
            assertEquals("/communication_wearable_mobile", event.getPath());
            messages.add(new JSONObject(new String(event.getData(), StandardCharsets.UTF_8)));
        }
        return messages;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
