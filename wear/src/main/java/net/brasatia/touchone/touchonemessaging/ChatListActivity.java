/*
 * Shows one conversation on a watch screen as a list of message rows, with a text field and a send
 * button below it. onCreate sizes the title, edit area and margins from the display size and
 * screen shape. It binds the list to the message list in SmsListenerService.gChatListData and
 * registers a receiver for refresh and close commands. onResume picks the conversation, cancels
 * its notifications, reloads messages from the database and sends any message passed in the
 * intent. Each sent row is shown as pending, stored, and given a 30-second timer that marks it
 * failed unless stopMsgStatusListenerTimer cancels it first.
 */
package net.brasatia.touchone.touchonemessaging;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.brasatia.touchone.touchonemessaging.SupportClasses.ScreenShapeDetector;
import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.LocalCommunicator;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbAdapter;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbLoader;

public class ChatListActivity extends Activity {
    /**
     * Set true at the end of onResume and false only in onDestroy, so it stays true while the
     * activity is paused; the send timeout reads it to decide which screen to tell by broadcast.
     */
    public static boolean gIsInChatListActivity = false;

    private WearDbAdapter mWearAdapter;

    private MyChatListAdapter mChatListAdapter;

    //--- view control---//
    private RelativeLayout mChatTitleContainer;
    private LinearLayout mEditAreaContainer;
    private TextView mContactView;
    private ListView mChatListView;
    private EditText mWriteEdit;
    private ImageButton mSendBtn;

    //--- variables for auto sending ---//
    private String mPaddingMessage = null;
    /**
     * Line count the edit area was last sized for; afterTextChanged resizes the area only when the
     * field's line count differs from this and lies between 1 and 3.
     */
    private int editLines = 1;

    //--- variables for touchOne REQUEST_CODE ---//
    private static final int REQUEST_CODE = 1;

    //--- variables for notification ---//
    private String mNotifConversationGuid;     //it will not be null iff users reply a message via notification action.
    /**
     * Makes onResume open the external editor only once per activity instance when it was started
     * from a notification reply; onDestroy resets it.
     */
    private boolean notification_replied = false;

    //--- each chat list has their own timer. Key: message ID, content: timer object. ---//
    private static HashMap<String,Timer> msgStatusListenerList = new HashMap<String,Timer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.chat_list_activity);
        ScreenShapeDetector.updateScreenShape(this);
        WearDbLoader.loadDb(getAssets(), getApplicationContext());
        mWearAdapter = new WearDbAdapter(this);

        // Message to send as soon as the conversation is loaded; onResume sends it once and then
        // nulls it, so later resumes do not send it again.
        mPaddingMessage = getIntent().getStringExtra("padding_message");

        mNotifConversationGuid = getIntent().getStringExtra("conversation_guid_of_notification");

        //--- title ---//
        mChatTitleContainer = (RelativeLayout) findViewById(R.id.chat_page_title);
        ViewGroup.LayoutParams params_title = mChatTitleContainer.getLayoutParams();
        // Title bar is 15% of the screen height, e.g. 320 px gives 48 px; the global layout
        // listener below derives the text sizes from this height.
        params_title.height = (int) (this.getResources().getDisplayMetrics().heightPixels * 0.15f);
        mChatTitleContainer.setLayoutParams(params_title);

        mContactView = (TextView) findViewById(R.id.chat_list_contact);

        //--- edit area ---//
        mEditAreaContainer = (LinearLayout) findViewById(R.id.chat_edit_total_container);  //equal to the whole edit area
        ViewGroup.LayoutParams params_editArea = mEditAreaContainer.getLayoutParams();
        // Edit area starts at 16% of the screen height, e.g. 320 px gives 51 px, the same value
        // afterTextChanged restores when the text is back to one line.
        params_editArea.height = (int) (this.getResources().getDisplayMetrics().heightPixels * 0.16f);
        mEditAreaContainer.setLayoutParams(params_editArea);

        //--- screen shape control ---//
        LinearLayout ChatListViewMarginLeftArea  = (LinearLayout) findViewById(R.id.chat_list_margin_area_start);
        LinearLayout ChatListViewContainer           = (LinearLayout) findViewById(R.id.chat_list_container);
        LinearLayout ChatListViewMarginRightArea = (LinearLayout) findViewById(R.id.chat_list_margin_area_end);
        LinearLayout WriteEditMarginLeftArea        = (LinearLayout) findViewById(R.id.chat_edit_margin_area_start);
        LinearLayout WriteEditContainer     = (LinearLayout) findViewById(R.id.chat_edit_container);
        LinearLayout WriteEditMarginRightArea     = (LinearLayout) findViewById(R.id.chat_edit_margin_area_end);
        if(WearSmsConstants.SCREEN_SHAPE != WearSmsConstants.SCREEN_SHAPE_SQUARE){  //if SCREEN_SHAPE is not rectangle, adjust the width of each item
                // Weights in each row add up to 1 (0.075 + 0.85 + 0.075 for the list, 0.15 + 0.7 +
                // 0.15 for the edit field), so on non-square screens the content is pulled in from
                // both sides.
                ChatListViewMarginLeftArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.075f));
                ChatListViewMarginRightArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.075f));
                ChatListViewContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.85f));

                WriteEditMarginLeftArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.15f));
                WriteEditMarginRightArea.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.15f));
                WriteEditContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.7f));
        }

        //--- list & write area ---//
        mChatListView = (ListView) findViewById(R.id.chat_list_list);
        mWriteEdit = (EditText) findViewById(R.id.chat_list_edit);
        mWriteEdit.requestFocus();
        // Tapping the field does not edit in place: the text and selection are sent to another
        // app, launched by package name, and its answer comes back in onActivityResult under
        // REQUEST_CODE.
        mWriteEdit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The cursor stays hidden while the text is edited elsewhere; afterTextChanged
                // shows it again once text changes.
                mWriteEdit.setCursorVisible(false);

                try{
                    //hand the text over to the touchOne input app for editing
                    Intent i = getPackageManager().getLaunchIntentForPackage("net.brasatia.touchone.touchone");
                    // getLaunchIntentForPackage returns null when the package is not installed,
                    // which makes this line throw the NullPointerException caught below, so the
                    // tap then does nothing. Setting the flags to 0 drops the launch flags so the
                    // editor starts in this task and can return a result.
                    i.setFlags(0);
                    i.putExtra("IncomeText", mWriteEdit.getText().toString());
                    i.putExtra("SelStart", mWriteEdit.getSelectionStart());
                    i.putExtra("SelEnd", mWriteEdit.getSelectionEnd());

                    startActivityForResult(i, REQUEST_CODE);
                    mWriteEdit.setCursorVisible(false);
                }catch(ActivityNotFoundException | NullPointerException e){
                }
            }
        });
        LinearLayout sendBtnContainer = (LinearLayout)findViewById(R.id.chat_send_btn_container);
        ViewGroup.LayoutParams params_sendBtnContainer = sendBtnContainer.getLayoutParams();
        // Send button container also takes 15% of the screen height, matching the title bar.
        params_sendBtnContainer.height = (int) (this.getResources().getDisplayMetrics().heightPixels * 0.15f);
        sendBtnContainer.setLayoutParams(params_sendBtnContainer);

        //--- send btn ---//
        mSendBtn = (ImageButton) findViewById(R.id.chat_list_send);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The text is read before it is cleared; clearing fires afterTextChanged, which
                // disables the button, so a second tap cannot send an empty message.
                final String messageBody = mWriteEdit.getText().toString();
                mWriteEdit.getText().clear();
                sendSMS(SmsListenerService.gChatListData.getPhoneNumber(), messageBody);
            }
        });
        // Stays disabled until afterTextChanged sees non-empty text.
        mSendBtn.setEnabled(false);  //default setting

        //--- if SCREEN_SHAPE is round, create padding area at bottom ---//
        if(WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_MOTO360){
            LinearLayout mFootArea = (LinearLayout)findViewById(R.id.chat_list_activity_foot);
            ViewGroup.LayoutParams params_footer = mFootArea.getLayoutParams();
            // Footer height is width minus height, e.g. a 320 px wide, 290 px tall display gives a
            // 30 px footer.
            params_footer.height = this.getResources().getDisplayMetrics().widthPixels - this.getResources().getDisplayMetrics().heightPixels;
            mFootArea.setLayoutParams(params_footer);
        }

        //--- text sizes depend on the laid-out title height ---//
        final LinearLayout layout = (LinearLayout)findViewById(R.id.chat_list_layout);
        // Text sizes need the title's laid-out height, which is 0 before layout, so they are set
        // on the first global layout pass.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing itself makes this run once; later layout passes keep the sizes.
                    // With a 48 px title the contact name is 28.8 px on square screens or 24 px
                    // otherwise, and the edit text is 24 px.
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if(WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_SQUARE){
                        mContactView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mChatTitleContainer.getHeight() * 0.6f));
                    }else{
                        mContactView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mChatTitleContainer.getHeight() * 0.5f));
                    }
                    mWriteEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mChatTitleContainer.getHeight() * 0.5f));
                }
            }
        );

        //--- edit text changed listener ---//
        mWriteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the cursor again after any change, including text written back from the
                // external editor.
                if(!mWriteEdit.isCursorVisible()){
                    mWriteEdit.setCursorVisible(true);
                }

                //---check if sent button needs to be disabled---//
                if (editable.length() == 0) {
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        mSendBtn.setImageDrawable(getDrawable(R.drawable.sent_disable));
                    }else{
                        mSendBtn.setImageDrawable(getResources().getDrawable(R.drawable.sent_disable));
                    }
                    mSendBtn.setEnabled(false);
                }
                //---check if sent button needs to be enabled---//
                else if (editable.length() > 0) {
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        mSendBtn.setImageDrawable(getDrawable(R.drawable.sent_enable));
                    }else{
                        mSendBtn.setImageDrawable(getResources().getDrawable(R.drawable.sent_enable));
                    }
                    mSendBtn.setEnabled(true);
                }

                //---check if edit area needs to be adjusted---//
                int lines = mWriteEdit.getLineCount();
                // Resizes only for 1 to 3 lines; at 4 or more lines the area keeps its last size.
                if(lines != editLines && lines > 0 && lines <= 3){
                    ViewGroup.LayoutParams params_editArea;
                    params_editArea = mEditAreaContainer.getLayoutParams();
                    // One line returns to 16% of the screen height; more lines use half the title
                    // height (the edit text size) times lines times 1.4, e.g. a 48 px title and 2
                    // lines give 24 × 2 × 1.4 = 67 px.
                    params_editArea.height = ((lines == 1) ? (int) (getResources().getDisplayMetrics().heightPixels * 0.16f) : (int) ((mChatTitleContainer.getHeight()*0.5f) * lines * 1.4f));
                    mEditAreaContainer.setLayoutParams(params_editArea);
                    editLines = lines;
                }
            }
        });


        // The adapter wraps the same list object that gChatListData fills, so loadChatList and
        // appendItem change what is shown once updateChatList calls notifyDataSetChanged.
        mChatListAdapter = new MyChatListAdapter(this, SmsListenerService.gChatListData.getChatList());
        mChatListView.setAdapter(mChatListAdapter);



        // Listens on the action name from resources; the send timeout posts here with a "Command"
        // extra, and the registration is paired with unregisterReceiver in onDestroy.
        this.registerReceiver(mBroadcastReceiver, new IntentFilter(getResources().getString(R.string.chatlist_activity_broadcast)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a notification guid, the matching notification entry supplies the phone number and
        // display name, and the conversation guid is then looked up for that number. Without one,
        // the notifications of the current conversation are found by guid. Either way, every
        // notification id of the matched entry is cancelled and the entry is removed.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

        //--- ensure notification is cancelled ---//
        if(mNotifConversationGuid != null){   //replied from notification
            // Removing inside the loop is followed by break, so only the first matching entry is
            // handled and the loop never continues over shifted indexes.
            for(int i = 0; i < SmsListenerService.gNotificationLists.size(); i++){
                if(mNotifConversationGuid.equals(SmsListenerService.gNotificationLists.get(i).getConversationGuid())){
                    SmsListenerService.gChatListData.setPhoneNumber(SmsListenerService.gNotificationLists.get(i).getPhoneNumber());
                    // The conversation guid comes from the database lookup by the raw and
                    // normalized phone number, not from the notification entry itself.
                    SmsListenerService.gChatListData.setConversationGuid(LocalCommunicator.retrieveConversationGuid(mWearAdapter, SmsListenerService.gChatListData.getPhoneNumber(), SmsListenerService.normalizePhoneNumber(SmsListenerService.gChatListData.getPhoneNumber())));
                    SmsListenerService.gChatListData.setDisplayName(SmsListenerService.gNotificationLists.get(i).getDisplayName());

                    //cancel all notifications of this phone number
                    if(SmsListenerService.gNotificationLists.get(i).getNotificationIdList() != null) {
                        for (int k = 0; k < SmsListenerService.gNotificationLists.get(i).getNotificationIdList().size(); k++) {
                            notificationManagerCompat.cancel(SmsListenerService.gNotificationLists.get(i).getNotificationIdList().get(k));
                        }
                    }

                    SmsListenerService.gNotificationLists.remove(i);
                    break;
                }
            }
            // performClick opens the external editor so a reply from a notification goes straight
            // to input. The flag stops the resume that follows the editor's return from opening it
            // again.
            if(notification_replied == false){
                mWriteEdit.performClick();
                notification_replied = true;
            }
        }else{
            if(SmsListenerService.gNotificationLists.size() > 0){  //clicking on the notfication directly
                for(int i = 0; i < SmsListenerService.gNotificationLists.size(); i++) {
                    // The match here ignores case, while the notification-reply path above uses
                    // exact equals.
                    if (SmsListenerService.gChatListData.getConversationGuid().equalsIgnoreCase(SmsListenerService.gNotificationLists.get(i).getConversationGuid())) {
                        //cancel all notifications of this conversation
                        if(SmsListenerService.gNotificationLists.get(i).getNotificationIdList() != null) {
                            for (int k = 0; k < SmsListenerService.gNotificationLists.get(i).getNotificationIdList().size(); k++) {
                                notificationManagerCompat.cancel(SmsListenerService.gNotificationLists.get(i).getNotificationIdList().get(k));
                            }
                        }

                        //remove the notification list
                        SmsListenerService.gNotificationLists.remove(i);
                        break;
                    }
                }
            }
        }

        // Reloads only after the conversation fields are set, since loadChatList queries by
        // gChatListData's conversation guid.
        SmsListenerService.gChatListData.loadChatList(mWearAdapter);
        updateChatList();

        //sending padding message
        if(mPaddingMessage != null){
            // Sent after the reload, so its pending row is appended after the loaded history
            // instead of being cleared by loadChatList.
            sendSMS(SmsListenerService.gChatListData.getPhoneNumber(), mPaddingMessage);
            mPaddingMessage = null;
        }


        gIsInChatListActivity = true;
    }




    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        gIsInChatListActivity = false;
        // Resets the one-time editor launch flag together with the activity flag.
        notification_replied = false;

        unregisterReceiver(mBroadcastReceiver);
    }

    private void sendSMS(String phoneNumber, String message) {
        // One random id ties together the list row, the database row and the timer map entry, and
        // it is what stopMsgStatusListenerTimer is later called with.
        final String messageId = UUID.randomUUID().toString();

        final Date now = new Date();
        long nowTime = now.getTime();

        ChatListItem mItem = new ChatListItem();
        // The pending item has type sent and status sending, so its date line reads "Sending..."
        // until its status changes.
        mItem.setPendingData(messageId, nowTime, message);
        SmsListenerService.gChatListData.appendItem(mItem);
        // The row is shown before the message is handed to Communicator, so it appears at once.
        updateChatList();

        //call communicator
        Communicator.sendSMS(this, phoneNumber, messageId, message);

        //write into db
        LocalCommunicator.updateMsg(mWearAdapter, phoneNumber, messageId, SmsListenerService.gChatListData.getConversationGuid(), message, WearSmsConstants.MSG_TYPE_SENT, nowTime, WearSmsConstants.STATUS_SENDING, 0);

        //set a timer to set the msg fail if OK is not received in 30 secs
        final String sentConversationGuid = SmsListenerService.gChatListData.getConversationGuid();
        // Each message gets its own Timer; it fires once after 30000 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //set in db
                LocalCommunicator.updateMsgStatus(mWearAdapter, messageId, WearSmsConstants.STATUS_FAILED);
                //update chat list
                if(gIsInChatListActivity == true){
                    //set the date string in mChatListAdapter
                    SmsListenerService.gChatListData.updateChatListItemStatus(messageId, WearSmsConstants.STATUS_FAILED);
                    Intent updateChatListIntent = new Intent(getResources().getString(R.string.chatlist_activity_broadcast));
                    updateChatListIntent.putExtra("Command", "UpdateChatList");
                    sendBroadcast(updateChatListIntent);
                }else if(MainActivity.gIsInMainPage == true){
                    //set the date string in mConversationAdapter
                    SmsListenerService.gConversationData.updateConversationItemStatus(sentConversationGuid, WearSmsConstants.STATUS_FAILED);
                    Intent updateConversationListIntent = new Intent(getResources().getString(R.string.main_activity_broadcast));
                    updateConversationListIntent.putExtra("Command", "UpdateConversationList");
                    sendBroadcast(updateConversationListIntent);
                }
                // Runs on the timer thread, so the UI is refreshed through a broadcast and never
                // touched directly. The entry in msgStatusListenerList is not removed here, but
                // the timer's thread ends.
                timer.cancel();
            }
        }, 30000L);
        // Stored in a static map keyed by message id, so stopMsgStatusListenerTimer can cancel the
        // timer even from outside this activity instance.
        msgStatusListenerList.put(messageId, timer);
    }

    /**
     * Cancels and removes the timer for this id; an id with no entry, or one already removed, is
     * ignored.
     */
    public static void stopMsgStatusListenerTimer(String msgId){
        if(msgStatusListenerList.get(msgId) != null){
            msgStatusListenerList.get(msgId).cancel();
            msgStatusListenerList.remove(msgId);
        }
    }

    private void scrollToBottom() {
        // Posted so the selection runs after the list has handled the data change, bringing the
        // newest row into view.
        mChatListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                mChatListView.setSelection(mChatListAdapter.getCount() - 1);
            }
        });
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cmd = intent.getStringExtra("Command");
            // Commands are matched ignoring case; any other command does nothing.
            if (cmd.equalsIgnoreCase("UpdateChatList")) {
                updateChatList();
            } else if (cmd.equalsIgnoreCase("CloseChatListActivity")) {
                finish();
            }
        }
    };

    private void updateChatList(){
        // getDisplayName falls back to the phone number when no name is set.
        mContactView.setText(SmsListenerService.gChatListData.getDisplayName());
        mChatListAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    private class MyChatListAdapter extends ArrayAdapter<ChatListItem> {
        public MyChatListAdapter(Context context, List<ChatListItem> smsTicketList) {
            // The resource id is -1 because getView inflates its own row layouts.
            super(context, -1, smsTicketList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = null;
            TextView text;
            TextView dateText;

            ChatListItem mItem = getItem(position);
            // Received rows sit on the left and all other types on the right.
            if (mItem.getType() == WearSmsConstants.MSG_TYPE_RECEIVED) {
                row = inflater.inflate(R.layout.chat_list_item_left, parent, false);
            } else {
                row = inflater.inflate(R.layout.chat_list_item_right, parent, false);
            }
            text = (TextView) row.findViewById(R.id.chat_item_text);
            dateText = (TextView) row.findViewById(R.id.chat_item_date);
            int heightPixels = mChatListView.getHeight();
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightPixels * 0.15f); //15%
            dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightPixels * 0.10f); //10%

            text.setText(mItem.getBody());

            // getDate returns either a status word or the formatted time or day.
            dateText.setText(mItem.getDate());

            return row;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK result from the external editor replaces the text; a cancelled edit leaves
        // the field as it was.
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            String outcomeText = data.getStringExtra("OutcomeText");
            int selStart = data.getIntExtra("SelStart", 0);
            int selEnd = data.getIntExtra("SelEnd", 0);

            mWriteEdit.setText(outcomeText);
            // Missing selection extras default to 0, which puts the cursor at the start.
            mWriteEdit.setSelection(selStart, selEnd);
        }
    }
}
