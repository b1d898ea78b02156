/*
 * Replaces two SmsManager methods under Robolectric. Sending checks the app's SEND_SMS permission
 * before handing on to the stock shadow, and dividing splits text into fixed-size pieces.
 */
package net.brasatia.touchone.touchonemessaging;

import android.Manifest;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The platform's SMS manager: it refuses to send without SEND_SMS, and splits a long text into
 * parts of 153 characters (the host has no SMS service to do it).
 */
@Implements(SmsManager.class)
public class PlatformSmsManager extends ShadowSmsManager {
    @Implementation
    @Override
    protected void sendTextMessage(String destinationAddress, String scAddress, String text,
                                   PendingIntent sentIntent, PendingIntent deliveryIntent) {
        // Without the permission the call throws SecurityException, so tests can check how the app
        // handles a refused send.
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Sending SMS message: uid does not have android.permission.SEND_SMS.");
        }
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
    }

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        // Up to 160 characters stay one part; longer text uses 153-character parts, so 200
        // characters give parts of 153 and 47. Empty text gives an empty list, since the loop
        // never runs.
        int size = text.length() <= 160 ? 160 : 153;
        for (int start = 0; start < text.length(); start += size) {
            parts.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return parts;
    }
}
