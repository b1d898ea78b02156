/*
 * Drives an incoming two-part SMS end to end. A system broadcast reaches the receiver, which must
 * start NodeListenerService, and the test then runs that service with the started intent. It
 * checks the single message the watch gets: both parts joined into one body, and the number given
 * a leading plus. deliverPdu builds the raw PDUs the broadcast carries.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.Node;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import net.brasatia.touchone.touchonemessaging.IOHandlerClasses.NodeListenerService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForwardSmsTest {

    @Before
    public void setUp() {
        TestLink.freshPhone(true);
    }

    @Test
    public void incomingSmsInTwoPartsReachesTheWatchAsOneMessage() throws Exception {
        Node watch = TestLink.watch();
        Application app = RuntimeEnvironment.getApplication();
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{deliverPdu("16505550101", "Hello "), deliverPdu("16505550101", "watch")});
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        // Broadcasts are delivered on the main looper, so it has to be drained before the started
        // service intent exists.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NodeListenerService.class.getName(), started.getComponent().getClassName());
        // The service is only recorded as started, so it is built and its start command run by
        // hand with the captured intent.
        Robolectric.buildService(NodeListenerService.class, started).create().startCommand(0, 1);

        JSONObject message = TestLink.onlyMessage(watch);
        assertEquals("ReceiveNewMsg", message.getString("type"));
        assertEquals("+16505550101", message.getString("phone_number"));
        assertEquals("Hello watch", message.getString("msg_body"));
    }

    /** A GSM SMS-DELIVER PDU from an international number, its text in UCS-2. */
    static byte[] deliverPdu(String digits, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length field counts digits, not bytes: 11 for "16505550101".
        pdu.write(digits.length());
        pdu.write(0x91);
        // Digits are packed two per byte with each pair swapped, and an odd count is padded with
        // F; "16505550101F" becomes bytes 0x61, 0x05, 0x55, 0x05, 0x01, 0xF1.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x31, 0x21, 0x43, 0x65, 0x00});
        // The user data length is the UTF-16BE byte count, two per character, so "Hello " gives
        // 12; it fits the single length byte only for texts up to 127 characters.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }
}
