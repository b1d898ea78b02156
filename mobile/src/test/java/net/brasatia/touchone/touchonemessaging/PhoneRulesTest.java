/*
 * Pins down phone-side rules with fixed inputs. It checks how MobileDatabaseLoader normalizes
 * numbers and finds a display name by number in an in-memory database. It also checks when a
 * DataTransmitter delivers the database file versus plain messages to its watch, and how
 * CapableNodesConnection merges a new node list into its transmitters.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import net.brasatia.touchone.touchonemessaging.DataTransmissionClasses.CapableNodesConnection;
import net.brasatia.touchone.touchonemessaging.DataTransmissionClasses.DataItem;
import net.brasatia.touchone.touchonemessaging.DataTransmissionClasses.DataTransmitter;
import net.brasatia.touchone.touchonemessaging.MobileDbHelpers.MobileDatabaseLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneRulesTest {

    private Context context;

    @Before
    public void setUp() {
        TestLink.freshPhone(true);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void numbersAreNormalizedToTheirNationalDigits() {
        MobileDatabaseLoader loader = new MobileDatabaseLoader(context);
        // Expected: a leading plus with its country code and all punctuation are dropped, leaving
        // national digits. Text without digits keeps its letters and loses only a leading plus.
        assertEquals("6505550101", loader.normalizePhoneNumber("+1 650-555-0101"));
        assertEquals("2079460958", loader.normalizePhoneNumber("+44 20 7946 0958"));
        assertEquals("6505550102", loader.normalizePhoneNumber("(650) 555.0102"));
        assertEquals("abc", loader.normalizePhoneNumber("+abc"));
        assertEquals("Bank", loader.normalizePhoneNumber("Bank"));
    }

    @Test
    public void displayNameIsFoundByNumberLooselyForLongNumbersAndExactlyForShortOnes() {
        // A database with no path lives in memory and is gone on close, so each run starts from
        // just these two tables.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Users (contact_id INTEGER, display_name VARCHAR(100))");
        db.execSQL("CREATE TABLE Contacts (contact_id INTEGER, normalized_number VARCHAR(50))");
        db.execSQL("INSERT INTO Users VALUES (1, 'Ann'), (2, 'Short')");
        db.execSQL("INSERT INTO Contacts VALUES (1, '6505550101'), (2, '12345')");
        // The stored ten-digit number is found from an eleven-digit query with a leading 1, and
        // from one differing in its first digit, so long numbers match loosely. The five-digit one
        // needs every digit, and "1234" finds nothing.
        assertEquals("Ann", MobileDatabaseLoader.retrieveDisplayNameByNumber("16505550101", db));
        assertEquals("Ann", MobileDatabaseLoader.retrieveDisplayNameByNumber("7505550101", db));
        assertEquals("Short", MobileDatabaseLoader.retrieveDisplayNameByNumber("12345", db));
        assertNull(MobileDatabaseLoader.retrieveDisplayNameByNumber("1234", db));
        db.close();
    }

    @Test
    public void transmitterSendsTheDatabaseOnlyWhenChosenAndMessagesAlways() throws Exception {
        Node watch = TestLink.watch();
        CapableNodesConnection connection = new CapableNodesConnection(context, new ArrayList<>(Arrays.asList(watch)));
        DataTransmitter transmitter = connection.getDataTransmitterList().get(0);
        File dbFile = new File(context.getCacheDir(), "db");
        try (FileOutputStream out = new FileOutputStream(dbFile)) {
            out.write(new byte[]{1, 2, 3});
        }

        // The database file must not go out when queued before any choice, nor while the
        // transmitter is chosen for another id.
        transmitter.addDataItemToQueue(new DataItem(dbFile, null));
        transmitter.setIsChosen("another-watch");
        transmitter.addDataItemToQueue(new DataItem(dbFile, null));
        assertTrue(watch.received().isEmpty());

        // Once chosen for this watch's id the file is sent. Across the six items, exactly two
        // deliveries are expected: the file's bytes first on the database path, then one on the
        // message path.
        transmitter.setIsChosen(watch.getId());
        transmitter.addDataItemToQueue(new DataItem(dbFile, null));
        transmitter.addDataItemToQueue(new DataItem(dbFile, new byte[]{9}));
        transmitter.setUnChosen(watch.getId());
        transmitter.addDataItemToQueue(new DataItem(dbFile, null));
        transmitter.addDataItemToQueue(new DataItem(null, new byte[]{7}));

        assertEquals(2, watch.received().size());
        assertEquals("/message_db_path", watch.received().get(0).getPath());
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, watch.received().get(0).getData()));
        assertEquals("/communication_wearable_mobile", watch.received().get(1).getPath());
        // The transmitter ends in the IDLE status after the last item.
        assertEquals("IDLE", transmitter.getTransmissionStatus());
    }

    @Test
    public void nodeListUpdateKeepsKnownWatchesAddsNewOnesAndDropsGoneOnes() {
        Node first = Wearable.registerNode("watch-a", "A", true);
        Node second = Wearable.registerNode("watch-b", "B", true);
        CapableNodesConnection connection = new CapableNodesConnection(context, new ArrayList<>(Arrays.asList(first, second)));
        DataTransmitter kept = connection.getDataTransmitterList().get(1);
        kept.setIsChosen("watch-b");

        // This id differs from "watch-b" only in case and is expected to count as the same watch.
        Node sameAsSecond = Wearable.registerNode("WATCH-B", "B", true);
        Node third = Wearable.registerNode("watch-c", "C", true);
        // The known transmitter is reused as is, chosen flag intact, and is now first because its
        // node comes first. "watch-a" is dropped and "watch-c" gets a new transmitter.
        connection.updateDataTransmittersList(new ArrayList<>(Arrays.asList(sameAsSecond, third)));

        assertEquals(2, connection.getDataTransmitterList().size());
        assertSame(kept, connection.getDataTransmitterList().get(0));
        assertTrue(kept.getIsChosen());
        assertEquals("watch-c", connection.getDataTransmitterList().get(1).getNode().getId());
    }
}
