/*
 * Checks MainActivity's sync flow on a phone with Bluetooth on and PhoneData loaded. The sync
 * button opens a dialog listing connected watches, with check boxes enabled only for those that
 * have the app's capability. The positive button sends the phone database as one file message to
 * the checked watch and to no other, and it shows a toast when nothing is checked. With only an
 * incapable watch connected, the button shows a toast. The received bytes are saved and opened as
 * SQLite to check each synced table, and the dialog must rebuild when a capability appears.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.nio.file.Files;

import net.brasatia.touchone.touchonemessaging.SupportClasses.MobileSmsConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        TestLink.freshPhone(true);
        PhoneData.register();
        PhoneData.contactsCallsAndSms();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Clicking the button only posts the dialog, so the looper is drained before the latest
     * dialog's list is taken.
     */
    private ListView openWatchDialog() {
        activity.findViewById(R.id.Sync_data_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog.findViewById(R.id.alertDialogListView);
    }

    /**
     * Idles first so a rebuilt or newly added row is laid out before its check box is read.
     */
    private static CheckBox checkBox(ListView rows, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return rows.getChildAt(position).findViewById(R.id.availability);
    }

    private static void synchronize() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncSendsThePhoneDatabaseToTheChosenCapableWatchOnly() throws Exception {
        Node capable = TestLink.watch();
        Node other = Wearable.registerNode("watch-2", "Other Watch", true);
        // This third node has the capability but is registered with false, and the dialog must
        // leave it out, since only two rows are expected.
        Wearable.registerNode("cloud", "cloud", false, MobileSmsConstants.CAPABILITY);

        ListView rows = openWatchDialog();
        assertEquals(2, rows.getChildCount());
        assertTrue(checkBox(rows, 0).isEnabled());
        assertFalse(checkBox(rows, 1).isEnabled());

        // With nothing checked, synchronizing only shows a toast and sends nothing.
        synchronize();
        assertEquals("Please chose one watch to synchronize", ShadowToast.getTextOfLatestToast());
        assertTrue(capable.received().isEmpty());

        rows = openWatchDialog();
        // Tapping the disabled second row first must not count as a choice. After the first row is
        // tapped, only the capable watch receives the database.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(checkBox(rows, 0).isChecked());
        synchronize();

        assertTrue(other.received().isEmpty());
        assertEquals(1, capable.received().size());
        MessageEvent file = capable.received().get(0);
        assertEquals("/message_db_path", file.getPath());
        // The message bytes are written to a file because SQLiteDatabase opens by path.
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "synced_db");
        Files.write(copy.toPath(), file.getData());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // assertRows turns an SQL NULL into the text null, as in the display name of the
            // unknown 650-555-0199 call below.
            assertRows(db, "select display_name, transcode_name, last_name_index, starred from Users order by contact_id",
                    "Mary Ann Lee|4175144822|8|1", "J.K Row|88745|3|0");
            assertRows(db, "select contact_id, phone_number, normalized_number from Contacts order by id",
                    "1|+1 650-555-0101|6505550101", "2|(650) 555-0102|6505550102");
            assertRows(db, "select phone_number, normalized_number, display_name from RecentCalls order by time desc",
                    "+1 650-555-0101|6505550101|Mary Ann Lee", "650-555-0199|6505550199|null",
                    "(650) 555-0102|6505550102|J.K Row");
            assertRows(db, "select phone_number, normalized_number, unread_count, time, last_message from Conversations",
                    "+1 650-555-0101|6505550101|1|9000|Last one");
            // Seven messages, the earliest at 1000 and the latest at 7000, are synced under the
            // default limit of 10.
            assertRows(db, "select count(*), max(time), min(time) from Messages", "7|7000|1000");
            assertRows(db, "select content, type, status from Messages where time >= 6000 order by time desc",
                    "Message 7|0|0", "Message 6|1|1");
        } finally {
            db.close();
        }
    }

    @Test
    public void syncWithoutCapableWatchTellsTheUser() {
        Wearable.registerNode("watch-2", "Other Watch", true);
        activity.findViewById(R.id.Sync_data_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please download Android Wear App first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void capabilityChangeWhileTheDialogIsOpenRebuildsItsRowsAndKeepsTheChoice() {
        Node capable = TestLink.watch();
        Wearable.registerNode("watch-2", "Other Watch", true);
        ListView rows = openWatchDialog();
        assertFalse(checkBox(rows, 1).isEnabled());
        rows.performItemClick(rows.getChildAt(0), 0, 0);

        // Registering watch-2 again, now with the capability, must rebuild the open dialog's rows
        // while the earlier check on the first row stays.
        Wearable.registerNode("watch-2", "Other Watch", true, MobileSmsConstants.CAPABILITY);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getChildCount());
        assertTrue(checkBox(rows, 0).isChecked()); // the watch chosen before stays chosen
        assertTrue(checkBox(rows, 1).isEnabled());
        // The shared connection on MainActivity now holds both capable watches.
        assertEquals(2, MainActivity.mCapableNodesConnection.getDataTransmitterList().size());
        // Only the checked watch gets the database, one message as before.
        synchronize();
        assertEquals(1, capable.received().size());
    }

    /**
     * Fails with the SQL as its message when the row count differs, then compares each row with
     * its columns joined by a bar. For example, a row 1, +1 650-555-0101, 6505550101 reads "1|+1
     * 650-555-0101|6505550101". Rows are compared in the order the query returns them, so a query
     * with more than one row needs an order by.
     */
    static void assertRows(SQLiteDatabase db, String sql, String... expected) {
        Cursor cursor = db.rawQuery(sql, null);
        try {
            assertEquals(sql, expected.length, cursor.getCount());
            for (String row : expected) {
                cursor.moveToNext();
                StringBuilder actual = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    actual.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                assertEquals(sql, row, actual.toString());
            }
        } finally {
            cursor.close();
        }
    }
}
