/*
 * The tests' setUp methods call freshPhone before building any activity or service. It puts the
 * app's static fields back to the values the tests expect and grants the permissions the app asks
 * for. watch() registers the capable watch the app sends to. messages and onlyMessage decode what
 * a node received on the communication path, and fromWatch builds a request as it would arrive
 * from the watch.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.brasatia.touchone.touchonemessaging.DataTransmissionClasses.CapableNodesConnection;
import net.brasatia.touchone.touchonemessaging.IOHandlerClasses.NodeListenerService;
import net.brasatia.touchone.touchonemessaging.SupportClasses.MobileSmsConstants;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Test helpers: a fresh phone (static state of the app and the link reset) and the watch's side
 * of the link.
 */
final class TestLink {

    /**
     * Granted all together by freshPhone(true), and a test that needs a refusal denies some of
     * them afterwards.
     */
    static final String[] PERMISSIONS = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.GET_ACCOUNTS};

    private TestLink() {
    }

    /**
     * The item counts go back to 20 conversations, 10 messages and 3 contacts with vibration ON,
     * the defaults SettingsPageTest reads back. The static transmitter list is cleared in place
     * rather than replaced.
     */
    static void freshPhone(boolean grantPermissions) {
        Wearable.reset();
        NodeListenerService.mCapableNodesConnection = null;
        MainActivity.mCapableNodesConnection = null;
        MainActivity.gIsInMainActivity = false;
        CapableNodesConnection.dataTransmitterList.clear();
        MobileSmsConstants.CONVERSATION_ITEM_COUNT = 20;
        MobileSmsConstants.MESSAGE_ITEM_COUNT = 10;
        MobileSmsConstants.RECENT_CONTACT_ITEM_COUNT = 3;
        MobileSmsConstants.VIBRATE_NOTIFICATION = "ON";
        if (grantPermissions) {
            Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
    }

    static Node watch() {
        return Wearable.registerNode("watch-1", "Capable Watch", true, MobileSmsConstants.CAPABILITY);
    }

    /** The JSON messages the node received on the communication path, in order. */
    static List<JSONObject> messages(Node node) throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (MessageEvent event : node.received()) {
            // Messages on other paths, such as the database file on /message_db_path, are skipped,
            // and the rest are decoded as UTF-8 JSON.
            if (event.getPath().equals("/communication_wearable_mobile")) {
                messages.add(new JSONObject(new String(event.getData(), StandardCharsets.UTF_8)));
            }
        }
        return messages;
    }

    static JSONObject onlyMessage(Node node) throws Exception {
        List<JSONObject> messages = messages(node);
        // Fails unless the node got exactly one such message.
        assertEquals(1, messages.size());
        return messages.get(0);
    }

    static MessageEvent fromWatch(String json) {
        // Uses the same path that messages() filters on, so requests and replies share one
        // channel.
        return new MessageEvent("/communication_wearable_mobile", json.getBytes(StandardCharsets.UTF_8));
    }
}
