/*
 * Runs the watch's contact search screen: the user types on a letter or a number keyboard, and the
 * matching contacts or numbers are listed for picking. Query text, results and the current
 * keyboard live in static fields, so the keyboard views and this class work on one shared state.
 * `UpdateItems` refreshes the list from `mSearchData`. `matchIndex` supplies the highlighted range
 * for each row. Views are looked up only after layout or inflation finishes, and keyboard
 * switching and listeners are wired at that point. A row tap either opens number selection, opens
 * the chat, or broadcasts the chosen number and closes the screen.
 */
package net.brasatia.touchone.touchonemessaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brasatia.touchone.touchonemessaging.SearchKeyboard.SearchMainKeyboard;
import net.brasatia.touchone.touchonemessaging.SearchKeyboard.SearchNumberKeyboard;
import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.LocalCommunicator;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbAdapter;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

public class SearchActivity extends Activity {

    /**
     * Points at the most recently created instance and is never cleared in `onDestroy`, so it can
     * outlive the screen.
     */
    public static Activity activityInstance;
    private static WearableListView mListView;
    private static List<SearchDataItem> mSearchDataItemList;
    /**
     * Is static, so it keeps its last value across instances; `onCreate` always overrides it by
     * switching to the keyboard chosen for the entry mode.
     */
    private static int mCurrentKeyboard = WearSmsConstants.KEYBOARD_MAIN;
    public static TextView mShowTitleArea;
    public static MyWearListAdapter mSearchDataListAdapter;
    /**
     * Holds the text shown in the title. On the number keyboard these are the typed digits. On the
     * letter keyboard it is the slice of the first candidate's name matched by the typed code.
     */
    public static String typingResult = "";
    /**
     * Holds the code typed on the letter keyboard, which `findCandidatesViaLetterNumberCode`
     * searches with. It is emptied when leaving the letter keyboard and in `onDestroy`.
     */
    public static String mainKeyBoardTypingRecord = "";
    public static boolean isCenterAreaContainerInFront = false;
    /**
     * One search model shared by every instance. `onCreate` hands it a fresh database adapter each
     * time, and its result list is what the list view shows.
     */
    public static SearchData mSearchData = new SearchData();
    /**
     * Set from the `SRType` extra in `onCreate`: any value other than "NewChat" counts as the
     * contact page. It decides which keyboard opens first and what a row tap does.
     */
    private static boolean isFromContactPage = true;
    /**
     * True while the list shows the single placeholder row built by `UpdateItems` from the typed
     * number. That row has no contact behind it.
     */
    private static boolean hasNoContactNumber = false;
    /**
     * Becomes true in `onResume` and false only in `onDestroy`, so it stays true while the screen
     * is paused.
     */
    public static boolean gIsInSearchActivity = false;
    // Two buttons (change keyboard and delete)
    private ImageButton mChangeKeyboardButton;
    private ImageButton mDeleteButton;
    // Main layout and other resources
    private LinearLayout mSearchPageCenterAreaContainer;
    private SearchMainKeyboard mSearchMainKeyboard;
    private SearchNumberKeyboard mSearchNumberKeyboard;
    private WearDbAdapter mWearDbAdapter;
    /**
     * Starts empty and receives its single scale animation on the first layout pass. Only animated
     * keyboard switches use it, and the first switch in `onCreate` is not animated.
     */
    private AnimationSet mAnimationSet = new AnimationSet(true);
    //Flag recording the keyboard state.
    //While it is false, the next button press restores the current keyboard and sets it back to true.
    private boolean ChangeKeyboardFlag = true;

    /**
     * Builds the screen for the detected screen shape, and creates the database adapter before any
     * search can run. The keyboard and listener setup is deferred until the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Keeps the running activity
        activityInstance = this;

        //Initialize Database
        mWearDbAdapter = new WearDbAdapter(this);
        //Pass DB handler to the search data
        mSearchData.setWearDbAdapter(mWearDbAdapter);
        // To check the keyboard to switch to when showing
        isFromContactPage = !getIntent().getStringExtra("SRType").equals("NewChat");
        // The round-screen layout is inflated directly, so its views can be found at once. The
        // other layouts come through a `WatchViewStub` that inflates asynchronously, so lookups
        // must wait for `onLayoutInflated`.
        if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_MOTO360) {
            setContentView(R.layout.search_360);

            final RelativeLayout mSearchActivityLayout = (RelativeLayout) findViewById(R.id.search_activity_layout);

            //Initialize everything
            mSearchPageCenterAreaContainer = (LinearLayout) mSearchActivityLayout.findViewById(R.id.center_area_container);
            mShowTitleArea = (TextView) mSearchActivityLayout.findViewById(R.id.title_area);
            mSearchMainKeyboard = (SearchMainKeyboard) mSearchActivityLayout.findViewById(R.id.search_main_keyboard);
            mSearchNumberKeyboard = (SearchNumberKeyboard) mSearchActivityLayout.findViewById(R.id.search_number_keyboard);
            mChangeKeyboardButton = (ImageButton) mSearchActivityLayout.findViewById(R.id.alphabet_number);
            mListView = (WearableListView) mSearchActivityLayout.findViewById(R.id.search_wearablleList);
            mDeleteButton = (ImageButton) mSearchActivityLayout.findViewById(R.id.search_delete);

            // Switching keyboards and building the animation wait for the first layout, because
            // the pivot needs the measured width and height, which are zero before layout.
            mSearchActivityLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes this setup run once. Later layout
                            // passes would otherwise re-attach the listeners and add another
                            // animation to the set.
                            mSearchActivityLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (isFromContactPage) {
                                searchPageSwitchKeyboard(WearSmsConstants.KEYBOARD_MAIN, false);
                            } else {
                                searchPageSwitchKeyboard(WearSmsConstants.KEYBOARD_NUMBER, false);
                                mChangeKeyboardButton.setImageResource(R.drawable.alphabet_icon);
                            }
                            setChangeKeyboardButtonListener(mChangeKeyboardButton);
                            setDeleteButtonListener(mDeleteButton);
                            setWearListListener(mListView);

                            // Grows the view from 80% to full size over 200 ms about its centre.
                            // For example, a 320×320 layout gives the absolute pivot (160, 160).
                            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                                    Animation.ABSOLUTE, mSearchActivityLayout.getWidth() / 2,
                                    Animation.ABSOLUTE, mSearchActivityLayout.getHeight() / 2);
                            //Animation duration in milliseconds
                            scaleAnimation.setDuration(200);
                            //Add animation
                            mAnimationSet.addAnimation(scaleAnimation);
                        }
                    });
        } else {
            setContentView(R.layout.search_main);
            // In this branch the stub's inflation listener does the view lookup and wiring, while
            // a separate layout listener builds the animation once the stub has a size.
            final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);

            stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {

                @Override
                public void onLayoutInflated(WatchViewStub stub) {
                    mSearchPageCenterAreaContainer = (LinearLayout) stub.findViewById(R.id.center_area_container);
                    mShowTitleArea = (TextView) stub.findViewById(R.id.title_area);
                    mSearchMainKeyboard = (SearchMainKeyboard) stub.findViewById(R.id.search_main_keyboard);
                    mSearchNumberKeyboard = (SearchNumberKeyboard) stub.findViewById(R.id.search_number_keyboard);
                    mChangeKeyboardButton = (ImageButton) stub.findViewById(R.id.alphabet_number);
                    mListView = (WearableListView) stub.findViewById(R.id.search_wearablleList);
                    mDeleteButton = (ImageButton) stub.findViewById(R.id.search_delete);

                    if (isFromContactPage) {
                        searchPageSwitchKeyboard(WearSmsConstants.KEYBOARD_MAIN, false);
                    } else {
                        searchPageSwitchKeyboard(WearSmsConstants.KEYBOARD_NUMBER, false);
                        mChangeKeyboardButton.setImageResource(R.drawable.alphabet_icon);
                    }
                    setChangeKeyboardButtonListener(mChangeKeyboardButton);
                    setDeleteButtonListener(mDeleteButton);
                    setWearListListener(mListView);

                }
            });

            stub.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            stub.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                                    Animation.ABSOLUTE, stub.getWidth() / 2,
                                    Animation.ABSOLUTE, stub.getHeight() / 2);
                            //Animation duration in milliseconds
                            scaleAnimation.setDuration(200);
                            //Add animation
                            mAnimationSet.addAnimation(scaleAnimation);
                        }
                    });
        }
    }

    /**
     * Removes one typed character and searches again. On the letter keyboard the code record loses
     * its last digit, and the title is rebuilt from the first candidate's matched letters. On the
     * number keyboard the title loses its last digit and the number search is re-run.
     */
    private void setDeleteButtonListener(ImageButton deleteButton) {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!ChangeKeyboardFlag) {
                    //Change layout on certain conditions
                    if (mCurrentKeyboard == WearSmsConstants.KEYBOARD_MAIN) {
                        mChangeKeyboardButton.setImageResource(R.drawable.digital_icon);
                    } else {
                        mChangeKeyboardButton.setImageResource(R.drawable.alphabet_icon);
                    }

                    //Change layout back to where it was
                    searchPageSwitchKeyboard(mCurrentKeyboard, true);

                    //Flip the flag record
                    ChangeKeyboardFlag = true;
                }

                // Does nothing when the title is empty, so deleting on an empty query leaves the
                // list unchanged.
                if (typingResult.length() > 0) {
                    if (mCurrentKeyboard == WearSmsConstants.KEYBOARD_MAIN) {
                        mainKeyBoardTypingRecord = mainKeyBoardTypingRecord.substring(0, mainKeyBoardTypingRecord.length() - 1);

                        mSearchData.clearData();
                        mSearchData.findCandidatesViaLetterNumberCode(mainKeyBoardTypingRecord);

                        if (mSearchData.getSearchDataList() != null && mSearchData.getSearchDataList().size() > 0) {
                            // The title is recomputed rather than shortened by one character,
                            // because one code digit maps to a letter of whichever candidate now
                            // ranks first. For example, if the shorter code matches positions
                            // [1,3] of "Jo Ann", the title becomes "oA".
                            typingResult = getMatchedLetter(mainKeyBoardTypingRecord,
                                    mSearchData.getSearchDataList().get(0).getUser().getTranscodeName(),
                                    mSearchData.getSearchDataList().get(0).getUser().getDisplayName());
                        } else {
                            // With no candidate left, there is no name to take letters from, so
                            // the title simply drops its last character.
                            typingResult = typingResult.substring(0, typingResult.length() - 1);
                        }
                        mShowTitleArea.setText(typingResult);
                    } else {
                        typingResult = typingResult.substring(0, typingResult.length() - 1);
                        mShowTitleArea.setText(typingResult);

                        mSearchData.clearData();
                        mSearchData.findCandidatesViaNumber(typingResult);
                    }
                    UpdateItems();
                }

            }
        });
    }


    /**
     * Toggles between the two keyboards. The button icon always shows the keyboard that a press
     * will switch to, so the number keyboard shows the alphabet icon and vice versa. Every switch
     * discards the query and results, because a letter code and a digit string cannot be carried
     * across.
     */
    private void setChangeKeyboardButtonListener(ImageButton changeKeyboard) {

        changeKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the letter keyboard's code record is cleared here. `typingResult` is
                // cleared below for both directions.
                if (ChangeKeyboardFlag) {
                    if (mCurrentKeyboard == WearSmsConstants.KEYBOARD_MAIN) {
                        mainKeyBoardTypingRecord = "";
                        mChangeKeyboardButton.setImageResource(R.drawable.alphabet_icon);
                        searchPageSwitchKeyboard(WearSmsConstants.KEYBOARD_NUMBER, true);
                    } else {
                        mChangeKeyboardButton.setImageResource(R.drawable.digital_icon);
                        searchPageSwitchKeyboard(WearSmsConstants.KEYBOARD_MAIN, true);
                    }
                    // Clears the title and the search results, then calls `UpdateItems` so the
                    // list empties immediately.
                    mShowTitleArea.clearComposingText();
                    typingResult = "";
                    mShowTitleArea.setText(typingResult);

                    mSearchData.clearData();
                    UpdateItems();
                } else {
                    //Change layout on certain conditions
                    if (mCurrentKeyboard == WearSmsConstants.KEYBOARD_MAIN) {
                        mChangeKeyboardButton.setImageResource(R.drawable.digital_icon);
                    } else {
                        mChangeKeyboardButton.setImageResource(R.drawable.alphabet_icon);
                    }

                    //Change layout back to where it was
                    searchPageSwitchKeyboard(mCurrentKeyboard, true);

                    //Flip the flag record
                    ChangeKeyboardFlag = true;
                }

            }
        });
    }

    /**
     * Creates the adapter over the search model's current list. The adapter's constructor stores
     * that list in the static `mSearchDataItemList`, which both the adapter and the tap handler
     * read.
     */
    private void setWearListListener(WearableListView listView) {
        // Attach an adapter to the section and layout associated Wearable list
        mSearchDataListAdapter = new MyWearListAdapter(mSearchData.getSearchDataList());
        listView.setAdapter(mSearchDataListAdapter);
        listView.setClickListener(new WearableListView.ClickListener() {
            @Override
            public void onClick(WearableListView.ViewHolder viewHolder) {

                // Main keyboard: let the user pick one of the selected contact's numbers first
                if (mCurrentKeyboard == WearSmsConstants.KEYBOARD_MAIN
                        && !mSearchDataItemList.isEmpty()) {
                    // On the letter keyboard a row is a contact, which may have several numbers,
                    // so the tap opens the number selection screen. That screen receives the
                    // contact's raw and normalized numbers, its name and the entry mode.
                    Intent gotoNumberSelect = new Intent("net.brasatia.touchone.touchonemessaging.ContactNumberSelect");

                    // The view's tag is the adapter position stored by `onBindViewHolder`. It is
                    // parsed back to an index into the shared list, and here it yields the contact
                    // id used to fetch that contact's numbers.
                    int chooseItem_id = mSearchDataItemList.get(Integer.valueOf(viewHolder.itemView.getTag().toString())).getUser().getContactId();

                    // Pass the phone numbers of the selected contact to the number selection screen
                    gotoNumberSelect.putExtra("candidate_phone_numbers", mSearchData.findNumbersByUserId("phone_number", chooseItem_id));
                    gotoNumberSelect.putExtra("candidate_normalized_numbers", mSearchData.findNumbersByUserId("normalized_number", chooseItem_id));
                    gotoNumberSelect.putExtra("candidate_name", mSearchDataItemList.get(Integer.valueOf(viewHolder.itemView.getTag().toString())).getUser().getDisplayName());
                    if (isFromContactPage) {
                        gotoNumberSelect.putExtra("SRPageType", "MainContact");
                    } else {
                        gotoNumberSelect.putExtra("SRPageType", "NewChat");
                    }

                    gotoNumberSelect.putExtra("CNCType", "SearchLT");
                    //Start Activity
                    startActivity(gotoNumberSelect);
                } else {
                    // On the number keyboard, or when the list is empty, the row already stands
                    // for one number, so the tap acts on it directly.
                    String phoneNumber = mSearchDataItemList.get(Integer.valueOf(viewHolder.itemView.getTag().toString())).getPhoneNumber();
                    String normalizedNumber = mSearchDataItemList.get(Integer.valueOf(viewHolder.itemView.getTag().toString())).getNormalizedNumber();

                    if (isFromContactPage) {
                        String displayName = mSearchDataItemList.get(Integer.valueOf(viewHolder.itemView.getTag().toString())).getUser().getDisplayName();
                        // From the contact page, the chat target is written into the service's
                        // shared chat data, including the conversation id looked up by either
                        // number form. The chat list is then opened and this screen closes.
                        SmsListenerService.gChatListData.setPhoneNumber(phoneNumber);
                        SmsListenerService.gChatListData.setDisplayName(displayName);
                        String conversationGuid = LocalCommunicator.retrieveConversationGuid(mWearDbAdapter, phoneNumber, normalizedNumber);
                        SmsListenerService.gChatListData.setConversationGuid(conversationGuid);

                        Intent gotoChatList = new Intent(SearchActivity.this, ChatListActivity.class);
                        startActivity(gotoChatList);
                        finish();
                    } else {
                        Intent intent = new Intent(getResources().getString(R.string.touchone_newchat_activity_broadcast));
                        // In new-chat mode the choice is broadcast to the new chat screen instead.
                        // The placeholder row built from the typed number has no contact, so no
                        // name is sent for it.
                        if (!hasNoContactNumber) {
                            intent.putExtra("new_chat_list_display_name", mSearchDataItemList.get(Integer.valueOf(viewHolder.itemView.getTag().toString())).getUser().getDisplayName());
                        }
                        intent.putExtra("new_chat_list_phone_number", phoneNumber);
                        intent.putExtra("new_chat_list_normalized_number", normalizedNumber);

                        //Broadcast the chosen number to the new chat screen
                        sendBroadcast(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onTopEmptyRegionClick() {
            }
        });
    }

    /**
     * Raises the chosen keyboard above the centre container and records it in `mCurrentKeyboard`.
     * It animates only when asked, and a keyboard code other than the two known ones changes
     * nothing.
     */
    private void searchPageSwitchKeyboard(int keyBoard, boolean animated) {

        switch (keyBoard) {
            case WearSmsConstants.KEYBOARD_NUMBER:

                // The container is raised first and the keyboard second, so the keyboard ends up
                // on top of the container in the parent's drawing order.
                mSearchPageCenterAreaContainer.bringToFront();
                mSearchNumberKeyboard.bringToFront();
                isCenterAreaContainerInFront = false;
                mSearchNumberKeyboard.loadSearchNumberKeyboard();
                mCurrentKeyboard = WearSmsConstants.KEYBOARD_NUMBER;
                if (animated) {
                    mSearchNumberKeyboard.startAnimation(mAnimationSet);
                }
                break;
            case WearSmsConstants.KEYBOARD_MAIN:

                mSearchPageCenterAreaContainer.bringToFront();
                mSearchMainKeyboard.bringToFront();
                isCenterAreaContainerInFront = false;
                mSearchMainKeyboard.loadSearchMainKeyboard();
                mCurrentKeyboard = WearSmsConstants.KEYBOARD_MAIN;
                if (animated) {
                    mSearchMainKeyboard.startAnimation(mAnimationSet);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns the letters of a name that the typed code matched. For example, a range of [1,3] on
     * "Jo Ann" uses "JoAnn" and returns "oA".
     */
    public static String getMatchedLetter(String inputTransformedCode, String transformedCode,
                                          String searchNameResults) {
        // The range is computed over the transcoded name but is applied to the display name with
        // every non-letter removed. The two line up because the phone transcodes that same
        // letters-only name, one digit per letter.
        int[] substringPosition = matchIndex(inputTransformedCode, transformedCode, true);

        // Strips everything except ASCII letters, so spaces, hyphens and accented letters are not
        // counted when the range is applied.
        String formedName = searchNameResults.replaceAll("[^A-Za-z]", "");


        return formedName.substring(substringPosition[0], substringPosition[1]);
    }

    /**
     * Returns the start and exclusive end of where the input appears in the candidate, or [0,0]
     * when no character matches. In a broken match, a character that is not of the searched kind
     * is skipped without ending the match. For example, "5551" against "555-1234" gives [0,5],
     * spanning the hyphen. A match that runs off the end of the candidate stops at its first
     * character, so "23" against "12" gives [1,2].
     */
    public static int[] matchIndex(String searchInput, String searchResult, boolean isNumberSearch) {
        int[] indexes = new int[]{0, 0};
        boolean marked = false;

        for (int i = 0, j = 0; i < searchResult.length(); i++) {
            // Walks the candidate with two cursors: i over the candidate and j over the
            // input. For example, input "23" against candidate "1234" marks [1,2] at i=1, then j
            // reaches 2 at i=2, so the result is [1,3].
            if (searchInput.substring(j, j + 1).equals(searchResult.substring(i, i + 1))) {
                if (!marked) {
                    marked = true;
                    indexes[0] = i;
                    indexes[1] = i + 1;

                    // If the input is exactly as long as the rest of the candidate and that rest
                    // equals it, the match runs to the end and the loop stops.
                    if (searchInput.length() == (searchResult.length() - i) && searchResult.startsWith(searchInput, i)) {
                        indexes[1] = searchResult.length();
                        break;
                    }
                }

                j += 1;
            } else {
                if (marked) {
                    // A mismatched character of the searched kind breaks the match. A character of
                    // any other kind, such as a separator in a phone number, is passed over with
                    // `j` unchanged.
                    if ((isNumberSearch && isNumber(searchResult.substring(i, i + 1))) ||
                            (!isNumberSearch && isLetter(searchResult.substring(i, i + 1)))) {

                        // The search restarts one past the broken match's start; a character
                        // there that equals the first input character starts a new match, so j
                        // restarts at 1 rather than 0.
                        i = indexes[0] + 1;
                        if (searchInput.substring(0, 1).equals(searchResult.substring(i, i + 1))) {
                            indexes[0] = i;
                            indexes[1] = i + 1;
                            j = 1;

                            if (searchInput.length() == (searchResult.length() - i) && searchResult.startsWith(searchInput, i)) {
                                indexes[1] = searchResult.length();
                                break;
                            }
                        } else {
                            // The restart position did not begin a new match, so the state returns
                            // to unmatched. The loop's increment then continues scanning after
                            // that position.
                            marked = false;
                            j = 0;
                            indexes[0] = 0;
                            indexes[1] = 0;
                        }
                    }
                }
            }

            // All input characters have been consumed, so the match ends at the current candidate
            // character.
            if (j == searchInput.length()) {
                indexes[1] = i + 1;
                break;
            }
        }
        return indexes;
    }

    /**
     * Matches exactly one ASCII digit. A longer or empty string returns false.
     */
    private static boolean isNumber(String inputLetter) {
        Pattern pattern = Pattern.compile("[0-9]");
        Matcher matcher = pattern.matcher(inputLetter);

        if (matcher.matches()) {
            return true;
        }

        return false;
    }

    /**
     * Matches exactly one ASCII letter, used when a letter-mode span should skip characters such
     * as spaces.
     */
    private static boolean isLetter(String inputLetter) {
        Pattern pattern = Pattern.compile("[A-Za-z]");
        Matcher matcher = pattern.matcher(inputLetter);

        if (matcher.matches()) {
            return true;
        }

        return false;
    }

    /**
     * Binds rows from the static `mSearchDataItemList`, not from a private copy. When
     * `UpdateItems` reassigns that field, the next `notifyDataSetChanged` shows the new list.
     */
    public class MyWearListAdapter extends WearableListView.Adapter {
        public MyWearListAdapter(List<SearchDataItem> items) {
            mSearchDataItemList = items;
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WearableListView.ViewHolder(
                    new SearchResultItemView(SearchActivity.this));
        }

        /**
         * Chooses the row layout from the current keyboard. Letter search shows only the name,
         * with the matched letters highlighted. The placeholder row shows only the typed number. A
         * contact number row splits the height between the name and the number, with the matched
         * digits highlighted.
         */
        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            SearchResultItemView mSearchResultItemView = (SearchResultItemView) holder.itemView;

            if (mCurrentKeyboard == WearSmsConstants.KEYBOARD_MAIN) {
                String name = mSearchDataItemList.get(position).getUser().getDisplayName();
                String transformedName = mSearchDataItemList.get(position).getUser().getTranscodeName();

                RelativeLayout nameLayout = (RelativeLayout) mSearchResultItemView.findViewById(R.id.wearlistitem_name);
                // A weight of 1 on the name and 0 on the number gives the name the whole row,
                // because the heights are 0 and are shared out by weight.
                nameLayout.setLayoutParams(new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                RelativeLayout numberLayout = (RelativeLayout) mSearchResultItemView.findViewById(R.id.wearlistitem_number);
                //Cancel set size for the number layout
                numberLayout.setLayoutParams(new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));

                TextView numberTxtView = (TextView) mSearchResultItemView.findViewById(R.id.searched_result_number);
                numberTxtView.setText("");

                TextView letterTxtView = (TextView) mSearchResultItemView.findViewById(R.id.searched_result_letter);
                // Text size is a fraction of the list height in pixels, so rows scale with the
                // screen. For example, a 300 px list gives 60 px letters.
                letterTxtView.setTextSize(COMPLEX_UNIT_PX, mListView.getHeight() * 0.2f);

                //Set the matched letters to be white
                String searchItem = getMatchedLetter(mainKeyBoardTypingRecord, transformedName, name);
                // The matched letters are located again in the full display name in letter mode,
                // so spaces inside the name are skipped rather than breaking the highlighted span.
                letterTxtView.setText(setSpanString(searchItem, name, false));

                // Save the index of the search results, revert back to the Activity for processing.
                holder.itemView.setTag(position);
            } else {

                // Only the placeholder row from `UpdateItems` has no contact, so it shows its
                // number alone at a larger size.
                if (hasNoContactNumber) {
                    String newNumber = mSearchDataItemList.get(position).getPhoneNumber();

                    RelativeLayout nameLayout = (RelativeLayout) mSearchResultItemView.findViewById(R.id.wearlistitem_name);
                    nameLayout.setLayoutParams(new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                    RelativeLayout numberLayout = (RelativeLayout) mSearchResultItemView.findViewById(R.id.wearlistitem_number);
                    //Cancel set size for the number layout
                    numberLayout.setLayoutParams(new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));

                    TextView numberTxtView = (TextView) mSearchResultItemView.findViewById(R.id.searched_result_number);
                    numberTxtView.setText("");

                    TextView letterTxtView = (TextView) mSearchResultItemView.findViewById(R.id.searched_result_letter);
                    letterTxtView.setTextSize(COMPLEX_UNIT_PX, mListView.getHeight() * 0.25f);
                    letterTxtView.setText(newNumber);
                } else {
                    String name = mSearchDataItemList.get(position).getUser().getDisplayName();
                    String number = mSearchDataItemList.get(position).getPhoneNumber();

                    RelativeLayout nameLayout = (RelativeLayout) mSearchResultItemView.findViewById(R.id.wearlistitem_name);
                    // Equal weights of 0.5 give the name and the number half the row height each.
                    nameLayout.setLayoutParams(new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f));
                    RelativeLayout numberLayout = (RelativeLayout) mSearchResultItemView.findViewById(R.id.wearlistitem_number);
                    numberLayout.setLayoutParams(new LinearLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f));

                    TextView letterTxtView = (TextView) mSearchResultItemView.findViewById(R.id.searched_result_letter);
                    TextView numberTxtView = (TextView) mSearchResultItemView.findViewById(R.id.searched_result_number);

                    letterTxtView.setText(name);

                    //Set the matched digits to be white
                    numberTxtView.setText(setSpanString(typingResult, number, true));
                    letterTxtView.setTextSize(COMPLEX_UNIT_PX, mListView.getHeight() * 0.15f);
                    numberTxtView.setTextSize(COMPLEX_UNIT_PX, mListView.getHeight() * 0.15f);
                }
                // Save the index of the search results, revert back to the Activity for processing.
                holder.itemView.setTag(position);
            }
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty, so no rows are bound before the search model has a
            // list.
            return mSearchDataItemList != null ? mSearchDataItemList.size() : 0;
        }

        /**
         * Wraps the text with a white colour over the range `matchIndex` finds. When nothing
         * matches, the range [0,0] colours nothing.
         */
        private SpannableStringBuilder setSpanString(String searchInput, String searchResult, boolean isNumberSearch) {
            ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);

            SpannableStringBuilder spanStrBuilder = new SpannableStringBuilder(searchResult);
            int[] spanAreaIndex = matchIndex(searchInput, searchResult, isNumberSearch);
            spanStrBuilder.setSpan(whiteSpan, spanAreaIndex[0], spanAreaIndex[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spanStrBuilder;
        }
    }

    /**
     * Refreshes the list from the search model and scrolls back to the top. It needs the adapter
     * and list view, so it can only run after `setWearListListener` and before `onDestroy` clears
     * them.
     */
    public static void UpdateItems() {
        mSearchDataItemList = mSearchData.getSearchDataList();

        if (!isFromContactPage) {
            if (mCurrentKeyboard == WearSmsConstants.KEYBOARD_NUMBER) {
                // In new-chat mode, a typed number that matches no contact is offered as a one-row
                // list. The typed digits serve as both the raw and the normalized number, so the
                // user can start a chat with any number.
                if ((mSearchDataItemList == null || mSearchDataItemList.size() == 0) &&
                        (typingResult != null && !typingResult.equals(""))) {
                    //No contact matched: offer the typed number itself
                    SearchDataItem newContactNumberItem = new SearchDataItem();
                    newContactNumberItem.setPhoneNumber(typingResult);
                    newContactNumberItem.setNormalizedNumber(typingResult);

                    mSearchDataItemList = new ArrayList<SearchDataItem>();
                    mSearchDataItemList.add(newContactNumberItem);

                    hasNoContactNumber = true;
                } else if (hasNoContactNumber) {
                    // Any non-empty result, or an empty query, removes the placeholder mode so
                    // rows are bound as contacts again.
                    hasNoContactNumber = false;
                }
            }
        }

        //Reset the views
        mSearchDataListAdapter.notifyDataSetChanged();
        mListView.scrollToPosition(0);
    }

    /**
     * Marks the screen as active on each resume. The mark is not removed on pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        gIsInSearchActivity = true;
    }

    /**
     * In new-chat mode, a "CheckIsContactNumberSelected" command is broadcast as the screen
     * closes. The method then resets all static state so the next instance starts from an empty
     * query on a fresh list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isFromContactPage) {
            Intent checkIsContactNumberSelectedIntent = new Intent(getResources().getString(R.string.synchronizing_editing_broadcast));
            checkIsContactNumberSelectedIntent.putExtra("Command", "CheckIsContactNumberSelected");
            sendBroadcast(checkIsContactNumberSelectedIntent);
        }

        gIsInSearchActivity = false;
        // clean all global variables
        mSearchData.clearData();
        // The static fields would otherwise keep this activity's views and adapter reachable after
        // it is destroyed.
        mSearchPageCenterAreaContainer = null;
        mSearchMainKeyboard.clearKeyboard();
        mSearchMainKeyboard = null;
        mSearchNumberKeyboard.clearKeyboard();
        mSearchNumberKeyboard = null;
        mListView = null;
        mAnimationSet = null;
        mSearchDataListAdapter = null;
        mChangeKeyboardButton = null;
        mDeleteButton = null;

        // Clears the list in place. This is the list object last assigned by the adapter or
        // `UpdateItems`.
        if (mSearchDataItemList != null) {
            mSearchDataItemList.clear();
        }

        typingResult = "";
        mainKeyBoardTypingRecord = "";
        mShowTitleArea = null;
    }
}
