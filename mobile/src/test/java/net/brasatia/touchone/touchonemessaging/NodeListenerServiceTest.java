/*
 * Exercises NodeListenerService directly. A feedback message from the watch becomes a toast. An
 * intent started before any capable watch exists leaves the connection unset until a later start.
 * A started intent is handled by the first extra it recognizes, and incomplete or unrecognized
 * payloads send nothing. Each test starts from a fresh phone and one created service whose start
 * command is rerun per intent.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

import net.brasatia.touchone.touchonemessaging.IOHandlerClasses.NodeListenerService;
import net.brasatia.touchone.touchonemessaging.SupportClasses.MobileSmsConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NodeListenerServiceTest {

    private ServiceController<NodeListenerService> service;

    @Before
    public void setUp() {
        TestLink.freshPhone(true);
        service = Robolectric.buildService(NodeListenerService.class).create();
    }

    private void start(Intent intent) {
        // Reuses the one service instance, and static state such as mCapableNodesConnection
        // carries over between starts within a test.
        service.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void watchSyncFeedbackIsShownToTheUser() {
        service.get().onMessageReceived(TestLink.fromWatch(
                "{\"type\":\"synchronize_feedback\",\"synchronize_result\":\"successful.\"}"));
        // The toast is posted to the main looper, so it is drained before reading; the expected
        // text puts "Synchronization " before the watch's result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Synchronization successful.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void intentWaitsForACapableWatchAndThenGoesOut() throws Exception {
        Intent recentCalls = new Intent();
        recentCalls.putExtra("RECENT_CALL_LIST", "[]");
        start(recentCalls);
        assertNull(NodeListenerService.mCapableNodesConnection);

        // the watch app is installed later: the capability listener leaves it to the next start
        Node watch = TestLink.watch();
        start(recentCalls);
        assertEquals("RecentCallDatas", TestLink.onlyMessage(watch).getString("type"));

        // a watch that appears later is added to the connection by the capability listener
        Node second = Wearable.registerNode("watch-2", "Second Watch", true, MobileSmsConstants.CAPABILITY);
        start(recentCalls);
        assertEquals(1, TestLink.messages(second).size());
        assertEquals(2, TestLink.messages(watch).size());
    }

    @Test
    public void extrasAreHandledByTheFirstMatchingKeyOnly() throws Exception {
        Node watch = TestLink.watch();
        Intent both = new Intent();
        // An empty bundle under BUNDLE still wins over RECENT_CALL_LIST and still yields a
        // new-message record, the first of the two sent.
        both.putExtra("BUNDLE", new Bundle());
        both.putExtra("RECENT_CALL_LIST", "[]");
        start(both);
        Intent unknownStatus = new Intent();
        unknownStatus.putExtra("MESSAGE_ID", "guid-1");
        // The test expects nothing for status 2 and one response for status 0, carrying that
        // message id and status.
        unknownStatus.putExtra("STATUS", 2);
        start(unknownStatus);
        Intent failed = new Intent();
        failed.putExtra("MESSAGE_ID", "guid-2");
        failed.putExtra("STATUS", 0);
        start(failed);
        Intent keyOnly = new Intent();
        // A setting key without a value is expected to send nothing.
        keyOnly.putExtra("SETTING_KEY", "NOTIFICATION_VIBRATE");
        start(keyOnly);

        List<JSONObject> sent = TestLink.messages(watch);
        assertEquals(2, sent.size());
        assertEquals("ReceiveNewMsg", sent.get(0).getString("type"));
        assertEquals("SentMsgResponse", sent.get(1).getString("type"));
        assertEquals("guid-2", sent.get(1).getString("msg_guid"));
        assertEquals(0, sent.get(1).getInt("status"));
    }
}
