/*
 * Drives SmsListenerService through a database transfer on the wearable channel path
 * "/message_db_path": one run with real bytes and one with null content. Each test starts from
 * freshWatch, which resets static app state and returns the phone node. That node's received
 * messages are read back as the JSON feedback the watch sent. The success test calls
 * onChannelOpened, then onInputClosed, then onDestroy, and checks the sync flag and cover page
 * between steps.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.Node;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncReceiveTest {

    /**
     * The phone node registered for this test; messages(phone) lists what the watch sent to it.
     */
    private Node phone;

    @Before
    public void setUp() {
        phone = WatchLink.freshWatch();
    }

    @Test
    public void databaseFromThePhoneReplacesTheWatchsBehindTheCoverPage() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        // The phone's copy is built in the cache directory and closed first, so the bytes read
        // next are the complete file.
        File sent = new File(WatchLink.app().getCacheDir(), "phone_db");
        WatchLink.syncedDatabase(sent, System.currentTimeMillis()).close();
        byte[] bytes = Files.readAllBytes(sent.toPath());
        Channel channel = new Channel("/message_db_path", bytes);

        SmsListenerService service = WatchLink.service();
        service.onChannelOpened(channel);

        // The flag is already set right after the channel opens, before its input is closed.
        assertTrue(SmsListenerService.gIsSynchronizingData);
        // Pops the intent the service started, which must target the cover page.
        Intent cover = shadowOf(WatchLink.app()).getNextStartedActivity();
        assertEquals(MainUiCoverActivity.class.getName(), cover.getComponent().getClassName());
        // Built from that intent so the cover page gets the same extras the service gave it.
        MainUiCoverActivity coverPage = Robolectric.buildActivity(MainUiCoverActivity.class, cover).setup().get();
        assertEquals("Synchronizing with the phone…", ((TextView) coverPage.findViewById(R.id.toast_message)).getText().toString());

        // The watch's own database must now be byte-for-byte the file that was sent.
        assertArrayEquals(bytes, Files.readAllBytes(WatchLink.database().toPath()));
        JSONObject feedback = WatchLink.messages(phone).get(0);
        assertEquals("synchronize_feedback", feedback.getString("type"));
        assertEquals("successful.", feedback.getString("synchronize_result"));

        // Closing the input ends the transfer; idling the looper runs the posted work that clears
        // the flag and finishes the cover page.
        service.onInputClosed(channel, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SmsListenerService.gIsSynchronizingData);
        assertTrue(coverPage.isFinishing());
        service.onDestroy();
        // After onDestroy the service's client is expected to be disconnected.
        assertFalse(service.tempGoogleApiClient.isConnected());
    }

    @Test
    public void failedTransferRemovesThePartialFileAndTellsThePhone() throws Exception {
        SmsListenerService service = WatchLink.service();
        // A channel with null content stands for a failed transfer; the looper is idled so the
        // failure handling runs before the checks.
        service.onChannelOpened(new Channel("/message_db_path", null));
        shadowOf(Looper.getMainLooper()).idle();

        // No partial database file may remain, the flag must be cleared, and both the phone and a
        // toast report the failure.
        assertFalse(WatchLink.database().exists());
        assertFalse(SmsListenerService.gIsSynchronizingData);
        assertEquals("failed. Please launch the SMS app on the watch and synchronize again.",
                WatchLink.messages(phone).get(0).getString("synchronize_result"));
        assertEquals("Sync DataBase Fail, Please Re-Sync", ShadowToast.getTextOfLatestToast());
    }
}
