package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;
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
        assertEquals(WearSmsConstants.SCREEN_SHAPE_ROUND, ScreenShapeDetector.retrieveScreenShape(WatchLink.app(), "Unknown Watch"));

        ShadowBuild.setModel("Gear Live");
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(WearSmsConstants.SCREEN_SHAPE_SQUARE, WearSmsConstants.SCREEN_SHAPE);

        PreferenceManager.getDefaultSharedPreferences(WatchLink.app()).edit().putInt("screen_shape", WearSmsConstants.SCREEN_SHAPE_MOTO360).apply();
        ScreenShapeDetector.updateScreenShape(WatchLink.app());
        assertEquals(WearSmsConstants.SCREEN_SHAPE_MOTO360, WearSmsConstants.SCREEN_SHAPE);
    }

    @Test
    public void incompleteDatabaseWarnsAndLeavesThroughMainActivity() {
        WatchLink.database().getParentFile().mkdirs();
        SQLiteDatabase empty = SQLiteDatabase.openOrCreateDatabase(WatchLink.database(), null);
        empty.setVersion(1);
        empty.close();

        WatchLink.phoneSends(WatchLink.service(), "{\"type\":\"RecentCallDatas\",\"Data\":\"[]\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Data Incomplete! Please synchronize the data before using!", ShadowToast.getTextOfLatestToast());
        Intent exit = shadowOf(WatchLink.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("ExitApp", false));
        // finishing in onCreate, it is never resumed
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).create().get().isFinishing());
    }
}
