/*
 * Checks MainActivity under Robolectric in four areas. The status line and Sync button follow the
 * Bluetooth state, including a change while the screen is open. Missing permissions are explained
 * in a dialog and requested, and a denial is reported in a toast without asking again on resume.
 * The menu opens the about page and an external view intent, and the store button falls back to a
 * web page when nothing takes the first intent.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the progress view, which is where MainActivity writes its status line.
     */
    private static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.progress)).getText().toString();
    }

    @Test
    public void startShowsStatusAndSyncButtonByBluetoothState() {
        TestLink.freshPhone(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Ready to synchronize", status(activity));
        assertTrue(activity.findViewById(R.id.Sync_data_button).isEnabled());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        // A second activity is created after Bluetooth goes off so that it starts in that state;
        // the controller is kept to read that same activity after the broadcast below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity off = controller.get();
        assertEquals("Please turn on Bluetooth", status(off));
        assertFalse(off.findViewById(R.id.Sync_data_button).isEnabled());

        // Bluetooth comes on while the screen is open: Sync works
        TestLink.watch();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // The intent carries no state extra; the status must update from this broadcast alone,
        // with the adapter already switched on.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity on = controller.get();
        assertEquals("Ready to synchronize", status(on));
        on.findViewById(R.id.Sync_data_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.alertDialogListView)).getCount());
    }

    @Test
    public void missingPermissionsAreAskedForAndADenialIsToldToTheUser() {
        TestLink.freshPhone(false);
        // All permissions are granted and then two are taken back, so exactly two are missing. The
        // dialog names those two and the request below asks for just them.
        shadowOf(app).grantPermissions(TestLink.PERMISSIONS);
        shadowOf(app).denyPermissions(TestLink.PERMISSIONS[0], TestLink.PERMISSIONS[5]);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("You need to grant access to: \nSend SMS, \nRead Call Log",
                shadowOf(dialog).getMessage().toString());
        // The positive button starts the system permission request; the looper is drained so the
        // request is recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);

        // The result is fed in by hand, one grant and one denial; a single denial is enough for
        // the toast.
        activity.onRequestPermissionsResult(124, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());
        // Resuming after the prompt must not raise a fresh dialog or request, so the latest ones
        // are still the same objects.
        controller.pause().resume(); // the system prompt closes: no new prompt
        assertSame(dialog, ShadowAlertDialog.getLatestDialog());
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void menuOpensAboutPageAndCommunity() {
        TestLink.freshPhone(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        shadowOf(activity).clickMenuItem(R.id.about_us);
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutPage.class.getName(), about.getComponent().getClassName());
        AboutPage page = Robolectric.buildActivity(AboutPage.class, about).setup().get();
        // AboutPage sets a bare TextView as its content, so the first child of the content frame
        // is that view.
        TextView text = (TextView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("TouchOne Messaging\nVersion 1.0", text.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.community);
        Intent community = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, community.getAction());
        assertEquals("https://plus.google.com/u/0/communities/102757695168193850049", community.getDataString());
    }

    @Test
    public void storeButtonOpensTheStoreAppOrElseItsWebPage() {
        TestLink.freshPhone(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.googlePlayBtn).performClick();
        // With activity checking off by default, Robolectric records the store intent as started
        // even though nothing handles it.
        assertEquals("market://details?id=net.brasatia.touchone.touchone",
                shadowOf(app).getNextStartedActivity().getDataString());

        // no store app: only a browser handles the web page
        shadowOf(app).checkActivities(true);
        String webPage = "http://play.google.com/store/apps/details?id=net.brasatia.touchone.touchone";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
        activity.findViewById(R.id.googlePlayBtn).performClick();
        assertEquals(webPage, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
