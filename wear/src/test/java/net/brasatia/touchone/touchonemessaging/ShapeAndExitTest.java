/*
 * Checks how the screen shape is chosen: from the device model list, from a stored preference, or
 * from window insets. It also checks that the shape selects the new-chat layout, and that an
 * incomplete database gives a warning toast and an exit through MainActivity.
 * WearSmsConstants.SCREEN_SHAPE is static state read by later screens, so each check reads it
 * right after the step that sets it.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import net.brasatia.touchone.touchonemessaging.SupportClasses.ScreenShapeDetector;
import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShapeAndExitTest {

    @Before
    public void setUp() {
        WatchLink.freshWatch();
    }

    @Test
    public void screenShapeComesFromTheModelListUnlessAPreferenceIsStored() {
        assertEquals(WearSmsConstants.SCREEN_SHAPE_SQUARE, ScreenShapeDetector.retrieveScreenShape(WatchLink.app(), "Gear Live"));
        assertEquals(WearSmsConstants.SCREEN_SHAPE_MOTO360, ScreenShapeDetector.retrieveScreenShape(WatchLink.app(), "moto 360"));
        assertEquals(WearSmsConstants.SCREEN_SHAPE_ROUND, ScreenShapeDetector.retrieveScreenShape(WatchLink.app(), "LG Watch Urbane"));
        // A model missing from the list falls back to the round shape.
        assertEquals(WearSmsConstants.SCREEN_SHAPE_ROUND, ScreenShapeDetector.retrieveScreenShape(WatchLink.app(), "Unknown Watch"));

        ShadowBuild.setModel("Gear Live");
        // Starting MainActivity with no stored preference must set the shape from the model.
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(WearSmsConstants.SCREEN_SHAPE_SQUARE, WearSmsConstants.SCREEN_SHAPE);

        // A stored screen_shape preference overrides the model, and updateScreenShape reads it
        // again.
        PreferenceManager.getDefaultSharedPreferences(WatchLink.app()).edit().putInt("screen_shape", WearSmsConstants.SCREEN_SHAPE_MOTO360).apply();
        ScreenShapeDetector.updateScreenShape(WatchLink.app());
        assertEquals(WearSmsConstants.SCREEN_SHAPE_MOTO360, WearSmsConstants.SCREEN_SHAPE);
    }

    @Test
    public void windowInsetsSetTheShapeThatTheNextScreensUse() {
        // a square screen whose model is not in the list
        RuntimeEnvironment.setQualifiers("+notround");
        // The square shape must select new_chat_layout, and the round shape new_chat_layout_round.
        assertEquals(WearSmsConstants.SCREEN_SHAPE_SQUARE, shapeFromWindow());
        assertNotNull(Robolectric.setupActivity(NewChatActivity.class).findViewById(R.id.new_chat_layout));

        RuntimeEnvironment.setQualifiers("+round");
        assertEquals(WearSmsConstants.SCREEN_SHAPE_ROUND, shapeFromWindow());
        assertNotNull(Robolectric.setupActivity(NewChatActivity.class).findViewById(R.id.new_chat_layout_round));
    }

    /** Starts the main page and hands its content the window's insets, as the Wear releases do. */
    private static int shapeFromWindow() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(android.R.id.content).dispatchApplyWindowInsets(main.getWindow().getDecorView().getRootWindowInsets());
        // The shape taken from the insets must also be stored in screen_shape. The default of -1
        // makes a missing preference fail the check.
        assertEquals(WearSmsConstants.SCREEN_SHAPE, PreferenceManager.getDefaultSharedPreferences(WatchLink.app()).getInt("screen_shape", -1));
        return WearSmsConstants.SCREEN_SHAPE;
    }

    @Test
    public void incompleteDatabaseWarnsAndLeavesThroughMainActivity() {
        // A version-1 file with no tables matches the version but not the schema.
        WatchLink.database().getParentFile().mkdirs();
        SQLiteDatabase empty = SQLiteDatabase.openOrCreateDatabase(WatchLink.database(), null);
        empty.setVersion(1);
        empty.close();

        // Even an empty RecentCallDatas message makes the service notice the incomplete data.
        WatchLink.phoneSends(WatchLink.service(), "{\"type\":\"RecentCallDatas\",\"Data\":\"[]\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Data Incomplete! Please synchronize the data before using!", ShadowToast.getTextOfLatestToast());
        Intent exit = shadowOf(WatchLink.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        // The exit goes through a MainActivity intent with ExitApp set to true.
        assertTrue(exit.getBooleanExtra("ExitApp", false));
        // finishing in onCreate, it is never resumed
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).create().get().isFinishing());
    }
}
