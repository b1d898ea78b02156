/*
 * Checks how NodeListenerService answers a SendMsg request from the watch. The text goes out
 * through SmsManager, in parts when it is long. Each result the SMS manager reports comes back to
 * the watch as a SentMsgResponse carrying the request's guid and a status. When a needed
 * permission is denied, the watch gets a PermissionError naming the missing permissions and
 * MainActivity is started. Results are simulated by firing the saved intent of the sent
 * PendingIntent as an ordered broadcast carrying the chosen result code.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.google.android.gms.wearable.Node;

import java.util.List;

import net.brasatia.touchone.touchonemessaging.IOHandlerClasses.NodeListenerService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SendSmsTest {

    private Application app;
    private Node watch;
    private NodeListenerService service;

    @Before
    public void setUp() {
        TestLink.freshPhone(true);
        app = RuntimeEnvironment.getApplication();
        watch = TestLink.watch();
        service = Robolectric.buildService(NodeListenerService.class).create().get();
    }

    /**
     * Builds the request by string concatenation, so guid and body must hold no quote or
     * backslash, and the destination is always 6505550101. The message goes straight to
     * onMessageReceived, since the service is only created, not started.
     */
    private void watchAsks(String guid, String body) {
        service.onMessageReceived(TestLink.fromWatch("{\"type\":\"SendMsg\",\"phone_number\":\"6505550101\","
                + "\"msg_guid\":\"" + guid + "\",\"msg_body\":\"" + body + "\"}"));
    }

    // what the SMS manager broadcasts once the message has gone out (or failed)
    private void smsManagerReports(PendingIntent sentIntent, int resultCode) {
        // The intent wrapped by the PendingIntent is sent with resultCode as the ordered
        // broadcast's initial result, which a receiver reads through getResultCode. Idling the
        // main looper then delivers it.
        Intent sent = shadowOf(sentIntent).getSavedIntent();
        app.sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watchRequestIsSentAndItsResultReported() throws Exception {
        watchAsks("guid-1", "On my way");
        // The parameters are read now because the second request below replaces the last sent
        // message.
        ShadowSmsManager.TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("6505550101", params.getDestinationAddress());
        assertEquals("On my way", params.getText());
        watchAsks("guid-4", "Nearly there"); // goes out before the first one's result is back

        // Both reports reuse the first message's sent intent. RESULT_OK must yield status 1 and
        // generic failure status 0, with one SentMsgResponse per report in arrival order.
        smsManagerReports(params.getSentIntent(), Activity.RESULT_OK);
        smsManagerReports(params.getSentIntent(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);

        List<JSONObject> results = TestLink.messages(watch);
        assertEquals(2, results.size());
        assertEquals("SentMsgResponse", results.get(0).getString("type"));
        assertEquals("guid-1", results.get(0).getString("msg_guid"));
        assertEquals(1, results.get(0).getInt("status"));
        assertEquals(0, results.get(1).getInt("status"));
    }

    @Test
    public void longTextGoesInParts() {
        // The text is well over 160 characters, so the multipart call is expected, and joining the
        // parts must give back the exact text.
        String longText = "This text is long enough to need more than one part when it is sent as a short "
                + "message, because it is well over the one hundred and sixty characters that fit in one.";
        watchAsks("guid-2", longText);
        ShadowSmsManager.TextMultipartParams params = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("6505550101", params.getDestinationAddress());
        assertTrue(params.getParts().size() > 1);
        assertEquals(longText, String.join("", params.getParts()));
    }

    @Test
    public void deniedSendPermissionIsReportedToTheWatchAndTheUserIsAsked() throws Exception {
        // Two permissions are denied, and the error names both, joined by a comma and a space, in
        // the order shown.
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_CALL_LOG);
        watchAsks("guid-3", "Hi");

        JSONObject error = TestLink.onlyMessage(watch);
        assertEquals("PermissionError", error.getString("type"));
        assertEquals("You need to grant access to Send SMS, Read Call Log", error.getString("msg_body"));
        // Besides the error sent to the watch, the user is asked by starting MainActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
