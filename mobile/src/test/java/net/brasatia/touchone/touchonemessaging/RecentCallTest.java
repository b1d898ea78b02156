/*
 * Checks that the phone sends its recent-call list to the watch once a call is over. It covers an
 * incoming call that rings and then ends, and an outgoing call. Each test starts from a reset
 * phone with permissions granted, contacts, calls and messages from PhoneData, and a capable watch
 * node, and starts NodeListenerService before any broadcast. A test sends phone broadcasts,
 * reports a call-log change and drains the main looper so queued work has run before the watch's
 * received messages are read.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.google.android.gms.wearable.Node;

import net.brasatia.touchone.touchonemessaging.IOHandlerClasses.NodeListenerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentCallTest {

    private Application app;
    private Node watch;

    @Before
    public void setUp() {
        TestLink.freshPhone(true);
        PhoneData.register();
        PhoneData.contactsCallsAndSms();
        app = RuntimeEnvironment.getApplication();
        watch = TestLink.watch();
        // the service is running and connected to the watch
        Robolectric.buildService(NodeListenerService.class, new Intent()).create().startCommand(0, 1);
    }

    /**
     * Signals the call log's observers, then runs everything queued on the main looper, so a
     * reaction posted there has happened before the test asserts.
     */
    private void callLogChanges() {
        app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects exactly one message. Its Data field holds the call list as a JSON string, so it is
     * parsed a second time. The first call keeps both the number as stored and its digits-only
     * form, e.g. "+1 650-555-0101" and "6505550101".
     */
    private void assertRecentCallsSent() throws Exception {
        JSONObject message = TestLink.onlyMessage(watch);
        assertEquals("RecentCallDatas", message.getString("type"));
        JSONArray calls = new JSONArray(message.getString("Data"));
        assertEquals(3, calls.length());
        assertEquals("+1 650-555-0101", calls.getJSONObject(0).getString("phoneNumber"));
        assertEquals("6505550101", calls.getJSONObject(0).getString("normalizedNumber"));
        assertEquals(5000L, calls.getJSONObject(0).getLong("time"));
        assertEquals("650-555-0199", calls.getJSONObject(1).getString("phoneNumber"));
        assertEquals("(650) 555-0102", calls.getJSONObject(2).getString("phoneNumber"));
    }

    @Test
    public void endedIncomingCallPushesTheRecentCallList() throws Exception {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "6505550101");
        shadowOf(Looper.getMainLooper()).idle();
        callLogChanges();
        // While the phone is still ringing, a call-log change must send nothing.
        assertEquals(0, TestLink.messages(watch).size());

        // Going back to idle ends the call, and only the log change after it may push the list.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(Looper.getMainLooper()).idle();
        callLogChanges();
        assertRecentCallsSent();
    }

    @Test
    public void outgoingCallPushesTheRecentCallList() throws Exception {
        Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        // The outgoing-call broadcast alone, with no call-state change, is enough for the next log
        // change to push the list.
        outgoing.putExtra(Intent.EXTRA_PHONE_NUMBER, "6505550199");
        app.sendBroadcast(outgoing);
        shadowOf(Looper.getMainLooper()).idle();
        callLogChanges();
        assertRecentCallsSent();
    }
}
