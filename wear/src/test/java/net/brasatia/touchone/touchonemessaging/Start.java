/*
 * Seeds the watch's database file at the app's database path before MainActivity exists, so the
 * activity reads that data when it is created. It then lets the main looper finish queued work and
 * draws the decor view into a bitmap. Native graphics mode makes that drawing produce real pixels.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the watch app's MainActivity under Robolectric as the host, on a round
 * 320x320 screen, with a small database as the phone synchronizes it; its first screen is written
 * to target/watch-start.png (or the path in -Dshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The recent call and conversation c1 are stamped now; c2 is two days older, 2 × 86400000
        // ms.
        long now = System.currentTimeMillis();
        new PhoneDatabase(RuntimeEnvironment.getApplication().getDatabasePath("wear_messenger_db"))
                .user(1, "Ann Lee", 1, "144822", 4).contact(1, "+1 650-555-0101", "6505550101")
                .user(2, "Bob Stone", 1, "11676442", 4).contact(2, "650-555-0102", "6505550102")
                .recentCall("650-555-0199", "6505550199", null, now)
                .conversation("c1", "+1 650-555-0101", "6505550101", 1, now, "See you at six")
                .conversation("c2", "650-555-0102", "6505550102", 0, now - 86400000L * 2, "Thanks!")
                .close();

        // setupActivity takes MainActivity through create, start, resume and visible before
        // returning.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs whatever the activity posted during setup, so the drawn screen shows the loaded
        // data.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // Sized from the decor view after setup has laid it out.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // A -Dshot system property overrides the default path; a relative path resolves against
        // the working directory.
        File file = new File(System.getProperty("shot", "target/watch-start.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Watch screen written to " + file.getAbsolutePath());
    }
}
