/*
 * Robolectric tests of the watch's search and display rules. They cover RankCandidate scores and
 * ordering, SearchActivity's match ranges within displayed numbers and names, and the date labels
 * that ChatListItem and ConversationItem derive from status and age. They also run SearchData
 * against a small database written to the app's database path after freshWatch has reset static
 * search state.
 */
package net.brasatia.touchone.touchonemessaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.brasatia.touchone.touchonemessaging.Models.User;
import net.brasatia.touchone.touchonemessaging.SupportClasses.RankCandidate;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchRulesTest {

    /**
     * Builds a search item carrying only a score and a display name, enough for RankItem to order
     * it.
     */
    private static SearchDataItem candidate(float score, String name) {
        User user = new User();
        user.setDisplayName(name);
        SearchDataItem item = new SearchDataItem();
        item.setScore(score);
        item.setUser(user);
        return item;
    }

    @Test
    public void candidatesRankWholeThenFirstNameThenLastNameThenMiddleMatches() {
        RankCandidate rank = new RankCandidate();
        User user = new User();
        // The expected scores fall into thousands tiers: whole match 4000s, first name 3000s, last
        // name 2000s, middle 1000s, and a start of -1 gives 0.
        user.setLastNameIndex(5);
        assertEquals(4006f, rank.ScoreItem(6, 0, 6, user), 0.0001f);
        assertEquals(3002.993f, rank.ScoreItem(3, 0, 10, user), 0.0001f);
        assertEquals(2002.997f, rank.ScoreItem(3, 4, 10, user), 0.0001f);
        assertEquals(1002.993f, rank.ScoreItem(3, 2, 10, user), 0.0001f);
        assertEquals(0f, rank.ScoreItem(3, -1, 10, user), 0f);

        // Given out of order, RankItem must return the highest score first: 4006, then 2002.997,
        // then 1002.993.
        ArrayList<SearchDataItem> ranked = rank.RankItem(new ArrayList<>(Arrays.asList(
                candidate(1002.993f, "middle"), candidate(4006f, "whole"), candidate(2002.997f, "last"))));
        assertEquals("whole", ranked.get(0).getUser().getDisplayName());
        assertEquals("last", ranked.get(1).getUser().getDisplayName());
        assertEquals("middle", ranked.get(2).getUser().getDisplayName());
    }

    @Test
    public void substringMatchGivesTheStartOrMinusOne() {
        RankCandidate rank = new RankCandidate();
        // Returns the first index where the key occurs in the code, or -1 if it never does.
        assertEquals(1, rank.MatchSubStringStartPosition("23", "1234"));
        assertEquals(2, rank.MatchSubStringStartPosition("34", "1234"));
        assertEquals(3, rank.MatchSubStringStartPosition("822", "144822"));
        assertEquals(-1, rank.MatchSubStringStartPosition("24", "1234"));
        assertEquals(1, rank.MatchSubStringStartPosition("112", "111222")); // starts inside a run of its first key
        assertEquals(-1, rank.MatchSubStringStartPosition("13", "1412")); // as long as the rest, but differs
        assertEquals(-1, rank.MatchSubStringStartPosition("34", "123")); // the name ends mid-match
    }

    @Test
    public void matchIndexGivesTheMatchedRangeSkippingSeparatorsOfNumbers() {
        // The result is a start and an exclusive end in the displayed text. For "5550" in
        // "650-555-0101", {4, 9} covers "555-0", so the dash counts toward the end. No match gives
        // {0, 0}.
        assertArrayEquals(new int[]{1, 3}, SearchActivity.matchIndex("23", "1234", true));
        assertArrayEquals(new int[]{4, 7}, SearchActivity.matchIndex("555", "650-555-0101", true));
        assertArrayEquals(new int[]{4, 9}, SearchActivity.matchIndex("5550", "650-555-0101", true));
        assertArrayEquals(new int[]{0, 0}, SearchActivity.matchIndex("9", "650", true));
        assertArrayEquals(new int[]{1, 4}, SearchActivity.matchIndex("112", "111222", true));
        assertArrayEquals(new int[]{0, 0}, SearchActivity.matchIndex("13", "1412", true));
        // The matched code at index 3 of "144822" is expected to map to the word "Lee" in "Ann
        // Lee".
        assertEquals("Lee", SearchActivity.getMatchedLetter("822", "144822", "Ann Lee"));
    }

    @Test
    public void chatAndConversationDatesFollowTheirStatus() {
        long now = System.currentTimeMillis();
        long lastYear = now - 400L * 86400000L;
        // The expected strings use the same formatter as the item, so locale and time zone agree.
        String time = new SimpleDateFormat("hh:mm").format(new Date(now));

        ChatListItem message = new ChatListItem();
        // A pending message shows "Sending..." until its status is updated; after updateStatus
        // with 1 or 0, a message from now shows its hh:mm time.
        message.setPendingData("m1", now, "Hi");
        assertEquals("Sending...", message.getDate());
        message.updateStatus(1);
        assertEquals(time, message.getDate());
        message.updateStatus(0);
        assertEquals(time, message.getDate());
        // After setData with this 400-day-old time, the message shows "Failed" until
        // updateStatus(1), and then shows dd/MM instead of a time.
        message.setData(lastYear, "Hi", 0, "m2", 0);
        assertEquals("Failed", message.getDate());
        message.updateStatus(1);
        assertEquals(new SimpleDateFormat("dd/MM").format(new Date(lastYear)), message.getDate());

        ConversationItem conversation = new ConversationItem();
        // A conversation shows dd/MM in short format and dd/MM/yyyy in complete format. Status 2
        // shows "Sending...", status 0 shows "Failed", and with null as the last argument
        // getDisplayName gives back the number "650".
        conversation.setData("650", 0, lastYear, "Hi", "c1", null);
        assertEquals(new SimpleDateFormat("dd/MM").format(new Date(lastYear)), conversation.getDate("Short Format Time"));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(lastYear)), conversation.getDate("Complete Format Time"));
        conversation.updateStatus(2);
        assertEquals("Sending...", conversation.getDate("Short Format Time"));
        conversation.updateStatus(0);
        assertEquals("Failed", conversation.getDate("Short Format Time"));
        assertEquals("650", conversation.getDisplayName());
    }

    private static List<String> names(List<SearchDataItem> items) {
        List<String> names = new ArrayList<>();
        for (SearchDataItem item : items) {
            // Each entry is the display name, a space, then the phone number. The letter-search
            // results below end in a bare space, so their number is an empty string, not null.
            names.add(item.getUser().getDisplayName() + " " + item.getPhoneNumber());
        }
        return names;
    }

    @Test
    public void numberAndLetterSearchesRankTheirCandidates() {
        // Resets static search state before seeding, so earlier tests leave no data behind.
        WatchLink.freshWatch();
        new PhoneDatabase(WatchLink.database())
                .user(1, "Lee Stone", 0, "82276442", 4).contact(1, "123-5551", "1235551")
                .user(2, "Ann Lee", 0, "144822", 4).contact(2, "555-1234", "5551234")
                .contact(3, "555-0000", "5550000").close();
        SearchData search = new SearchData();
        // The adapter must be set before any find call, because it reads the database just
        // written.
        search.setWearDbAdapter(new WearDbAdapter(WatchLink.app()));

        search.findCandidatesViaNumber("555");
        // Ann Lee's 555-1234 begins with the key and ranks above Lee Stone's 123-5551, where it
        // appears mid-number. 555-0000, added with 3 as its first argument, is not expected among
        // the results.
        assertEquals(Arrays.asList("Ann Lee 555-1234", "Lee Stone 123-5551"), names(search.getSearchDataList()));
        search.findCandidatesViaNumber("999");
        // No match leaves the list null, while the empty key below gives an empty list instead.
        assertNull(search.getSearchDataList());

        search.findCandidatesViaLetterNumberCode("822");
        // Lee Stone's code begins with "822" and ranks ahead of Ann Lee's, where "822" starts at
        // index 3.
        assertEquals(Arrays.asList("Lee Stone ", "Ann Lee "), names(search.getSearchDataList()));
        search.findCandidatesViaLetterNumberCode("");
        assertEquals(0, search.getSearchDataList().size());
    }
}
