/*
 * Lets the user compose a new message on the watch: pick a recipient through SearchActivity, type
 * or edit the text, then hand both to ChatListActivity. The chosen contact arrives by broadcast
 * into mDisplayName, mPhoneNumber and mNormalizedNumber. Those fields, together with the text
 * length, decide whether the send button is enabled. Text editing goes to an external editor app
 * launched for a result, which writes the text and selection back. A separate broadcast command
 * slides away the floating next-button cover and lets the confirm card pass touches through.
 * Sending writes the recipient into the shared SmsListenerService.gChatListData before the chat
 * list starts.
 */
package net.brasatia.touchone.touchonemessaging;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.LocalCommunicator;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbAdapter;

public class NewChatActivity extends Activity {
    /**
     * request code for the message editing activity
     */
    private final static int REQUEST_CODE = 1;
    /**
     * stand for whether current is in NewChatActivity
     */
    public static boolean gIsInNewChatActivity = false;

    /**
     * Root of whichever layout was inflated, square or round; it is also the parent that the
     * next-button cover is removed from.
     */
    private RelativeLayout newChatActivity;
    /**
     * Floating window holding the next button and the confirm card; once a contact number is
     * confirmed it is animated off screen and detached.
     */
    private LinearLayout newChatFloatWindow;
    /**
     * to show and edit contact
     */
    private TextView mContactEdit = null;
    /**
     * to show and edit message
     */
    private EditText mMessageEdit = null;
    /**
     * send messages button
     */
    private ImageButton mSentBtn = null;
    /**
     * search button
     */
    private ImageButton mNextBtn = null;
    /**
     * next button text
     */
    private TextView mNextBtnText = null;
    /**
     * whether the next button cover has been dismissed
     */
    private boolean mIsNextBtnCoverDismissed = false;
    /**
     * editing contact phone number
     */
    private String mPhoneNumber = null;
    /**
     * editing normalized contact phone number
     */
    private String mNormalizedNumber = null;
    /**
     * editing contact display name
     */
    private String mDisplayName = null;

    /**
     * Handed to LocalCommunicator on send to look up the conversation guid.
     */
    private WearDbAdapter mWearDbAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWearDbAdapter = new WearDbAdapter(this);
        // Only the square shape gets the square layout; every other shape, Moto 360 included, uses
        // the round layout and its root id.
        if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_SQUARE) {
            setContentView(R.layout.new_chat_activity);
            newChatActivity = (RelativeLayout) findViewById(R.id.new_chat_layout);
        } else {
            setContentView(R.layout.new_chat_activity_round);
            newChatActivity = (RelativeLayout) findViewById(R.id.new_chat_layout_round);
        }
        newChatFloatWindow = (LinearLayout) newChatActivity.findViewById(R.id.new_chat_float_window_container);
        mNextBtn = (ImageButton) newChatFloatWindow.findViewById(R.id.new_chat_search_result_confirm);
        mNextBtnText = (TextView) newChatFloatWindow.findViewById(R.id.next_button_text);
        LinearLayout confirmWindowCard = (LinearLayout) newChatFloatWindow.findViewById(R.id.confirm_card);

        LinearLayout mChatContainer = (LinearLayout) newChatActivity.findViewById(R.id.new_chat_container);
        mContactEdit = (TextView) mChatContainer.findViewById(R.id.new_chat_contact);
        mMessageEdit = (EditText) mChatContainer.findViewById(R.id.new_chat_message);
        mSentBtn = (ImageButton) mChatContainer.findViewById(R.id.new_chat_sent);

        mMessageEdit.requestFocus();
        mMessageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the editor app is missing, the launch intent is null (NullPointerException)
                // or cannot be resolved; both are ignored, and the field keeps its text.
                try {
                    // Opens the editor app through its launch intent, passing the current text and
                    // selection so editing continues where the cursor was.
                    Intent intent = getPackageManager().getLaunchIntentForPackage("net.brasatia.touchone.touchone");
                    // Clearing the flags drops the new-task flag that launch intents carry; with
                    // it, startActivityForResult would return a cancelled result at once.
                    intent.setFlags(0);
                    intent.putExtra("IncomeText", mMessageEdit.getText().toString());
                    intent.putExtra("SelStart", mMessageEdit.getSelectionStart());
                    intent.putExtra("SelEnd", mMessageEdit.getSelectionEnd());
                    startActivityForResult(intent, REQUEST_CODE);
                    // The cursor stays hidden until afterTextChanged shows it again when the
                    // edited text comes back.
                    mMessageEdit.setCursorVisible(false);
                } catch (ActivityNotFoundException | NullPointerException e) {
                }
            }
        });
        // On Moto 360 screens the height is smaller than the width, so the edit area's weight is
        // reduced by the missing height.
        if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_MOTO360) {
            LinearLayout mMessageEditContainer = (LinearLayout) mChatContainer.findViewById(R.id.new_chat_edit_area_container);
            int motoScreenWidth = getResources().getDisplayMetrics().widthPixels;
            int motoScreenHeight = getResources().getDisplayMetrics().heightPixels;
            float originalHeight = motoScreenWidth * 0.62f;
            int difference = motoScreenWidth - motoScreenHeight;
            // Example: width 320 and height 290 give originalHeight 198.4 and difference 30. The
            // cast truncates 168.4 to 168 before scaling, so the weight is 168 * 1000 / 320 = 525.
            int newWeight = (int)(originalHeight - difference) * 1000 / motoScreenWidth;
            // A height of 0 with a weight lets the parent LinearLayout size this area from the
            // weight alone.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, newWeight);
            mMessageEditContainer.setLayoutParams(params);
        }

        confirmWindowCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so nothing under the card reacts until the
                // cover has been dismissed.
                return !mIsNextBtnCoverDismissed;
            }
        });
        // The next button, the contact field and, on square screens only, the search icon all open
        // the same search page.
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchActivity();
            }
        });
        if (WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_SQUARE) {
            ImageView mSearchIcon = (ImageView) mChatContainer.findViewById(R.id.new_chat_search_indicate_icon);
            mSearchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearchActivity();
                }
            });
        }
        mContactEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchActivity();
            }
        });

        mSentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recipient travels through the shared SmsListenerService.gChatListData; only
                // the typed text goes into the intent.
                SmsListenerService.gChatListData.setDisplayName(mDisplayName);

                String foundGuid = LocalCommunicator.retrieveConversationGuid(mWearDbAdapter, mPhoneNumber, mNormalizedNumber);
                SmsListenerService.gChatListData.setConversationGuid(foundGuid);
                ConversationItem curItem = SmsListenerService.gConversationData.findConversationItemByGuid(foundGuid);
                // Prefers the phone number stored with an existing conversation for this guid;
                // falls back to the chosen number when there is no item or no stored number.
                if ((curItem == null) || (curItem.getPhoneNumber() == null)) {
                    SmsListenerService.gChatListData.setPhoneNumber(mPhoneNumber);
                } else {
                    SmsListenerService.gChatListData.setPhoneNumber(curItem.getPhoneNumber());
                }
                Intent gotoChatList = new Intent(NewChatActivity.this, ChatListActivity.class);
                gotoChatList.putExtra("padding_message", mMessageEdit.getText().toString());
                startActivity(gotoChatList);
                // Finishing removes this screen from the back stack, so Back from the chat list
                // does not return to it.
                finish();
            }
        });

        // Starts disabled; afterTextChanged or mBroadcastReceiver enable it only once both text
        // and a contact exist.
        mSentBtn.setEnabled(false);

        mMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restores the cursor that was hidden when the external editor was launched.
                if (!mMessageEdit.isCursorVisible()) {
                    mMessageEdit.setCursorVisible(true);
                }
                // Empty text always disables the button. Non-empty text enables it only once a
                // phone number is set; otherwise the button is left as it was.
                if (s.length() == 0) {
                    // Context.getDrawable(int) exists from Lollipop on; older versions load the
                    // drawable through Resources.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mSentBtn.setImageDrawable(getDrawable(R.drawable.sent_disable));
                    } else {
                        mSentBtn.setImageDrawable(getResources().getDrawable(R.drawable.sent_disable));
                    }
                    mSentBtn.setEnabled(false);
                } else if (s.length() > 0 && mPhoneNumber != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mSentBtn.setImageDrawable(getDrawable(R.drawable.sent_enable));
                    } else {
                        mSentBtn.setImageDrawable(getResources().getDrawable(R.drawable.sent_enable));
                    }
                    mSentBtn.setEnabled(true);
                }
            }
        });

        //scale text sizes to the laid-out view heights
        newChatActivity.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the sizing runs only once, on the first layout, when
                        // the view heights are known.
                        newChatActivity.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The text fills 60% of the contact field height: a 50 px field gives 30
                        // px text in both fields. The next label uses 40% of the button height.
                        float textSize = mContactEdit.getHeight() * 0.6f;
                        mContactEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        mMessageEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        mNextBtnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNextBtn.getHeight() * 0.4f);
                    }
                });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NimbusFilter");
        // Both actions go to the editing-sync receiver, which reacts only to its Command extra.
        intentFilter.addAction(getResources().getString(R.string.synchronizing_editing_broadcast));
        // Only senders holding this app's own signature permission reach these receivers.
        String senderPermission = getResources().getString(R.string.internal_broadcast_permission);
        // Every registration here must stay paired with an unregisterReceiver call in onDestroy.
        registerReceiver(mSynchronizingEditingReceiver, intentFilter, senderPermission, null);
        registerReceiver(mBroadcastReceiver, new IntentFilter(getResources().getString(R.string.touchone_newchat_activity_broadcast)), senderPermission, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled returns are ignored and the text is left unchanged; missing selection extras
        // default to 0.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            String text = data.getStringExtra("OutcomeText");
            int selStart = data.getIntExtra("SelStart", 0);
            int selEnd = data.getIntExtra("SelEnd", 0);
            mMessageEdit.setText(text);
            mMessageEdit.setSelection(selStart, selEnd);
        }
    }

    //start search activity
    private void startSearchActivity() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("SRType", "NewChat");
        startActivity(intent);
    }

    //slide the next button cover away and remove it
    private void closeNextBtnCover() {
        // Slides the float window down by the root's full height over 200 ms, then detaches it
        // from the root when the animation ends.
        ViewPropertyAnimator mViewPropertyAnimator = newChatFloatWindow.animate();
        mViewPropertyAnimator.translationX(0).translationY(newChatActivity.getHeight()).setDuration(200);
        mViewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                newChatActivity.removeView(newChatFloatWindow);
            }
        });
        // Disabled at once so the next button cannot start another search while the window slides
        // away.
        mNextBtn.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mSynchronizingEditingReceiver);
        unregisterReceiver(mBroadcastReceiver);
        // Cleared after unregistering, so other code stops treating this screen as open.
        gIsInNewChatActivity = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        gIsInNewChatActivity = true;
    }

    //receiver to set newChat activity chosen item contact editing information
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three fields are replaced on every broadcast; missing extras become null.
            mDisplayName = intent.getStringExtra("new_chat_list_display_name");
            mPhoneNumber = intent.getStringExtra("new_chat_list_phone_number");
            mNormalizedNumber = intent.getStringExtra("new_chat_list_normalized_number");
            // Shows the name when it is non-empty, otherwise the raw phone number.
            if (mDisplayName != null && !mDisplayName.equals("")) {
                mContactEdit.setText(mDisplayName);
            } else {
                mContactEdit.setText(mPhoneNumber);
            }
            // a text typed before the contact was chosen can now be sent
            if (mMessageEdit.length() > 0) {
                // Uses setImageResource on every SDK, unlike the text watcher's version-dependent
                // drawable loading.
                mSentBtn.setImageResource(R.drawable.sent_enable);
                mSentBtn.setEnabled(true);
            }
        }
    };

    //receiver to synchronize device editing
    private BroadcastReceiver mSynchronizingEditingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("Command")) {
                // The command is matched case-insensitively; any other command is ignored.
                if (intent.getStringExtra("Command").equalsIgnoreCase("CheckIsContactNumberSelected")) {
                    closeNextBtnCover();
                    // Setting the flag lets the confirm card pass touches through from now on.
                    mIsNextBtnCoverDismissed = true;
                }
            }
        }
    };
}
