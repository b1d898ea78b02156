package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Wearable.reset();
    }

    @Test
    public void startShowsStatusAndSyncButtonByBluetoothState() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Ready to synchronize", ((TextView) activity.findViewById(R.id.progress)).getText().toString());
        assertTrue(activity.findViewById(R.id.Sync_data_button).isEnabled());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        MainActivity off = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Please turn on Bluetooth", ((TextView) off.findViewById(R.id.progress)).getText().toString());
        assertFalse(off.findViewById(R.id.Sync_data_button).isEnabled());
    }
}
