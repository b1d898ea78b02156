/*
 * Drives SearchActivity's round keyboard with synthetic touches at fixed angles around the screen.
 * It checks letter search by transcoded names, digit search by phone numbers, stepping back with
 * delete, and where a tapped result leads for each SRType. setUp updates the screen shape before
 * any search screen is built. The tests run under Robolectric's native graphics mode, and each
 * input step idles the main looper before the title or results are read.
 */
package net.brasatia.touchone.touchonemessaging;

import static net.brasatia.touchone.touchonemessaging.PhoneMessagesTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.view.WearableListView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import net.brasatia.touchone.touchonemessaging.SupportClasses.ScreenShapeDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    // the keys sit around the round screen's edge: a letter key or digit at its angle, 140 px from the centre
    private static final int ABC = 135, DEF = 90, MNO = 0;
    /**
     * Indexed by digit value: '3' is at 36° and '0' at 144°.
     */
    private static final int[] DIGIT = {144, 108, 72, 36, 0, -36, -72, -108, -144, 180};

    private SearchActivity search;

    @Before
    public void setUp() {
        WatchLink.freshWatch();
        WatchLink.syncedDatabase(WatchLink.database(), System.currentTimeMillis()).close();
        ScreenShapeDetector.updateScreenShape(WatchLink.app());
    }

    private void open(String type) {
        search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(WatchLink.app(), SearchActivity.class).putExtra("SRType", type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int angle) {
        // Puts the key on a circle of radius 140 around (160, 160). y is negated because screen y
        // grows downward, so 90° gives (160, 20) and 0° gives (300, 160).
        float x = (float) (160 + 140 * Math.cos(Math.toRadians(angle)));
        float y = (float) (160 - 140 * Math.sin(Math.toRadians(angle)));
        View screen = search.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        // The down and up events share one point and are 50 ms apart, and both go to the decor
        // view so the keyboard receives a complete tap.
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns the character into an index, so only the characters 0 to 9 are
            // valid here.
            press(DIGIT[digit - '0']);
        }
    }

    private String title() {
        return ((TextView) search.findViewById(R.id.title_area)).getText().toString();
    }

    private WearableListView results() {
        return search.findViewById(R.id.search_wearablleList);
    }

    private String result(int position, int id) {
        return rowText(results(), position, id);
    }

    private void tapResult(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        WearableListView list = results();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void letterKeysFindContactsByTheirTranscodedNamesAndDeleteStepsBack() {
        open("MainContact");
        press(ABC);
        assertEquals("A", title());
        // A single ABC press matches both synced contacts, listed Ann Lee then Bob Stone.
        assertEquals(2, results().getAdapter().getCount());
        assertEquals("Ann Lee", result(0, R.id.searched_result_letter));
        assertEquals("Bob Stone", result(1, R.id.searched_result_letter));

        press(MNO);
        assertEquals("An", title());
        press(DEF);
        assertEquals("And", title());
        assertEquals(0, results().getAdapter().getCount());

        // Delete removes the last key and restores the results of the shorter input, not an empty
        // list.
        search.findViewById(R.id.search_delete).performClick();
        assertEquals("An", title());
        assertEquals(2, results().getAdapter().getCount());

        tapResult(1);
        Intent choice = shadowOf(WatchLink.app()).getNextStartedActivity();
        assertEquals("net.brasatia.touchone.touchonemessaging.ContactNumberSelect", choice.getAction());
        assertEquals(Arrays.asList("650-555-0102", "650-555-0103"), choice.getStringArrayListExtra("candidate_phone_numbers"));
        assertEquals("Bob Stone", choice.getStringExtra("candidate_name"));
        assertEquals("SearchLT", choice.getStringExtra("CNCType"));
    }

    @Test
    public void aCodeStartingInsideARunOfItsFirstKeyFindsTheNameAndShowsItsLetters() {
        // Replaces the data with only Cab Dee, whose code is matched starting inside its first run
        // of 1s.
        new PhoneDatabase(WatchLink.database()).user(3, "Cab Dee", 0, "111222", 4).close();
        open("MainContact");
        press(ABC);
        press(ABC);
        press(DEF);
        // The title shows the matched letters in the form abD rather than the key letters.
        assertEquals("abD", title());
        assertEquals("Cab Dee", result(0, R.id.searched_result_letter));
    }

    @Test
    public void numberKeysFindContactsByDigitsAndAResultOpensItsChat() {
        open("MainContact");
        press(ABC);
        // Switching to number keys clears both the typed input and the results.
        search.findViewById(R.id.alphabet_number).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", title());
        assertEquals(0, results().getAdapter().getCount());

        type("0103");
        assertEquals("0103", title());
        assertEquals(1, results().getAdapter().getCount());
        assertEquals("Bob Stone", result(0, R.id.searched_result_letter));
        assertEquals("650-555-0103", result(0, R.id.searched_result_number));
        search.findViewById(R.id.search_delete).performClick();
        assertEquals("010", title());
        // Stepping back to "010" must widen the results to 3 numbers.
        assertEquals(3, results().getAdapter().getCount());

        type("3");
        tapResult(0);
        // A result with a single number opens the chat directly, without a number choice.
        assertEquals(ChatListActivity.class.getName(), shadowOf(WatchLink.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("650-555-0103", SmsListenerService.gChatListData.getPhoneNumber());
        assertEquals("Bob Stone", SmsListenerService.gChatListData.getDisplayName());
        assertTrue(search.isFinishing());
    }

    @Test
    public void fromANewChatATypedNumberWithoutContactIsOffered() {
        // The new-chat screen is running first, so it can receive the number picked in search.
        NewChatActivity newChat = Robolectric.setupActivity(NewChatActivity.class);
        open("NewChat");
        type("999");
        assertEquals(1, results().getAdapter().getCount());
        // With no contact holding 999, the typed digits are offered as the only result.
        assertEquals("999", result(0, R.id.searched_result_letter));

        tapResult(0);
        assertTrue(search.isFinishing());
        assertEquals("999", ((TextView) newChat.findViewById(R.id.new_chat_contact)).getText().toString());
        // Picking for a new chat fills in its contact field but leaves gChatListData without a
        // phone number.
        assertNull(SmsListenerService.gChatListData.getPhoneNumber());
    }
}
