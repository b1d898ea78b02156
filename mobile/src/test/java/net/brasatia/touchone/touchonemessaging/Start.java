/*
 * Renders the phone app's first screen to an image instead of asserting anything. The main looper
 * is drained, then the window's decor view is drawn into a bitmap of its own laid-out size. The
 * native graphics mode makes drawing produce real pixels, and the qualifiers fix a 360 by 640 dp
 * screen at xhdpi, which is 720 by 1280 pixels.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the phone app's MainActivity under Robolectric as the host, with Bluetooth on,
 * its first screen written to target/phone-start.png (or the path in -Dshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Set before setupActivity so the adapter is already on when the activity is created.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // A relative path resolves against the working directory, and its folder must exist or the
        // stream throws.
        File file = new File(System.getProperty("shot", "target/phone-start.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Phone screen written to " + file.getAbsolutePath());
    }
}
