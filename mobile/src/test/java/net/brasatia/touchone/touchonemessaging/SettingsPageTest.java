/*
 * Checks SettingsPage, a list of four settings whose values start at the defaults freshPhone sets.
 * Picking a row opens a dialog of options. A chosen option changes the row's text, the stored
 * preference and the static MobileSmsConstants values, and later database builds by
 * MobileDatabaseLoader honour the new counts. The vibrate choice is also forwarded to the watch
 * through an intent for NodeListenerService, which the test runs itself.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.Node;

import net.brasatia.touchone.touchonemessaging.IOHandlerClasses.NodeListenerService;
import net.brasatia.touchone.touchonemessaging.MobileDbHelpers.MobileDatabaseLoader;
import net.brasatia.touchone.touchonemessaging.SupportClasses.MobileSmsConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    private Application app;
    private ListView settings;

    @Before
    public void setUp() {
        TestLink.freshPhone(true);
        app = RuntimeEnvironment.getApplication();
        SettingsPage page = Robolectric.setupActivity(SettingsPage.class);
        // The list is taken as the single root view set as the activity's content.
        settings = (ListView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Uses the child index as the row number, which holds only while the list shows from its first
     * row. All four rows are children here.
     */
    private String value(int row) {
        return ((TextView) settings.getChildAt(row).findViewById(R.id.settingItemValue)).getText().toString();
    }

    /**
     * Taps the row and idles so its options dialog shows, then taps entry number option in that
     * dialog's list and idles again so the choice is applied. For example, choose(1, 0) turns the
     * messages row from 10 to 5.
     */
    private void choose(int row, int option) {
        settings.performItemClick(settings.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.alertDialogListView);
        options.performItemClick(options.getChildAt(option), option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheFourSettingsAndSavesAChoice() throws Exception {
        assertEquals(4, settings.getChildCount());
        assertEquals("20 conversations", value(0));
        assertEquals("10 messages", value(1));
        assertEquals("3 contacts", value(2));
        assertEquals("ON", value(3));

        choose(1, 0);
        assertEquals("5 messages", value(1));
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("MSG_NUMBER", -1));

        choose(0, 0);
        assertEquals("10 conversations", value(0));

        // the next synced database keeps 10 of 14 threads and 5 of the first thread's 7 messages
        PhoneData.register();
        PhoneData.contactsCallsAndSms();
        // Threads 8 to 20 add 13 conversations to PhoneData's one, 14 in all. Each gets a fourth
        // value of 9000 minus the thread, e.g. 8992 for thread 8, and a matching canonical address
        // such as 650-555-018.
        for (int thread = 8; thread <= 20; thread++) {
            PhoneData.row("content://mms-sms/conversations", thread, thread, 9000L - thread, "Hi", 1);
            PhoneData.row("content://mms-sms/canonical-addresses", thread, "650-555-01" + thread);
        }
        new MobileDatabaseLoader(app).ObtainDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("wear_messenger_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        SyncTest.assertRows(db, "select count(*) from Conversations", "10");
        // The first thread's seven messages run from 1000 to 7000, as SyncTest shows, and keeping
        // five of them must leave 3000 as the earliest time.
        SyncTest.assertRows(db, "select count(*), min(time) from Messages", "5|3000");
        db.close();
    }

    @Test
    public void vibrateChoiceGoesToTheWatch() throws Exception {
        Node watch = TestLink.watch();
        choose(3, 1);
        assertEquals("OFF", value(3));
        assertEquals("OFF", MobileSmsConstants.VIBRATE_NOTIFICATION);

        // The page only starts a service intent, which Robolectric records without running. The
        // test therefore creates NodeListenerService with that intent itself before reading what
        // the watch got.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NodeListenerService.class, started).create().startCommand(0, 1);
        JSONObject setting = TestLink.onlyMessage(watch);
        assertEquals("SETTINGS", setting.getString("type"));
        assertEquals("NOTIFICATION_VIBRATE", setting.getString("SETTING_KEY"));
        assertEquals("OFF", setting.getString("SETTING_VALUE"));
    }
}
