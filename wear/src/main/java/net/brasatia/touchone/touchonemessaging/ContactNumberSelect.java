/*
 * Lets the user pick one of a contact's several phone numbers on the watch. The caller passes
 * parallel lists of raw and normalized numbers, the contact name and two mode strings as Intent
 * extras. The raw numbers fill a WearableListView once the WatchViewStub has inflated its layout.
 * A tap either stores the number, name and a conversation guid in SmsListenerService.gChatListData
 * and opens ChatListActivity, or broadcasts them under the action named by the
 * touchone_newchat_activity_broadcast string; the activity then finishes.
 */
package net.brasatia.touchone.touchonemessaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.brasatia.touchone.touchonemessaging.WearDbHelpers.LocalCommunicator;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbAdapter;

public class ContactNumberSelect extends Activity implements WearableListView.ClickListener {
    /**
     * Static flag other code can read: it is true from the first onResume until onDestroy, and
     * pausing does not clear it.
     */
    public static boolean gIsInContactNumberSelect = false;

    private WearableListView mListView;
    private MyListAdapter mAdapter;
    /**
     * Parallel with mNormalizedNumberList: index i in both lists refers to the same number, and
     * onClick reads both with one position.
     */
    private ArrayList<String> mContactNumberList = new ArrayList<>();
    private ArrayList<String> mNormalizedNumberList = new ArrayList<>();
    private WearDbAdapter mWearDbAdapter;
    private String mDisplayName = null;
    /**
     * False only when SRPageType is "NewChat"; it chooses chat-list mode over broadcast mode in
     * onClick.
     */
    private boolean isGoToTheChatList = true;
    private boolean isComeFromSearchActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_number_select_main);


        mWearDbAdapter = new WearDbAdapter(this);

        Intent getExtras = getIntent();
        mContactNumberList = getExtras.getStringArrayListExtra("candidate_phone_numbers");
        mNormalizedNumberList = getExtras.getStringArrayListExtra("candidate_normalized_numbers");
        mDisplayName = getExtras.getStringExtra("candidate_name");
        // Both mode extras must be present, since equals is called on them directly. A caller
        // passing SRPageType "MainContact" gets chat-list mode, and CNCType "SearchLT" marks that
        // SearchActivity is open underneath.
        isGoToTheChatList = !(getExtras.getStringExtra("SRPageType").equals("NewChat"));
        isComeFromSearchActivity = getExtras.getStringExtra("CNCType").equals("SearchLT");

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The list exists only after the stub inflates its round or rectangular layout, so the
        // adapter is attached in this callback rather than straight after setContentView.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(final WatchViewStub stub) {
                mListView = (WearableListView) stub.findViewById(R.id.wearAbleList);
                mAdapter = new MyListAdapter(mContactNumberList);
                mListView.setAdapter(mAdapter);
                mListView.setClickListener(ContactNumberSelect.this);

            }
        });
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // When opened from search, the open SearchActivity instance is finished as well, before
        // this activity finishes itself below.
        if(isComeFromSearchActivity) {
            SearchActivity.activityInstance.finish();
        }

        // The item tag holds the adapter position set in onBindViewHolder; it is read back through
        // toString and Integer.valueOf and used as the same index into both parallel lists.
        String phoneNumber = mContactNumberList.get(Integer.valueOf(viewHolder.itemView.getTag().toString()));
        String normalizedNumber = mNormalizedNumberList.get(Integer.valueOf(viewHolder.itemView.getTag().toString()));

        // Chat-list mode fills the global chat data with this number, name and the guid looked up
        // for it before ChatListActivity is started.
        if (isGoToTheChatList) {
            SmsListenerService.gChatListData.setPhoneNumber(phoneNumber);
            SmsListenerService.gChatListData.setDisplayName(mDisplayName);
            String conversationGuid = LocalCommunicator.retrieveConversationGuid(mWearDbAdapter, phoneNumber, normalizedNumber);
            SmsListenerService.gChatListData.setConversationGuid(conversationGuid);
            Intent gotoChatList = new Intent(ContactNumberSelect.this,ChatListActivity.class);
            startActivity(gotoChatList);
        } else {
            Intent intent = new Intent(getResources().getString(R.string.touchone_newchat_activity_broadcast));
            intent.putExtra("new_chat_list_phone_number", phoneNumber);
            intent.putExtra("new_chat_list_normalized_number", normalizedNumber);
            intent.putExtra("new_chat_list_display_name", mDisplayName);
            sendBroadcast(intent);
        }

        // Runs in both modes, so this screen is closed after every pick.
        finish();
    }

    @Override
    public void onTopEmptyRegionClick() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        gIsInContactNumberSelect = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gIsInContactNumberSelect = false;
    }

    /**
     * Shows each raw phone number in a ContactNumberSelectItemView; positions line up with the
     * activity's lists because the same mContactNumberList is passed in.
     */
    public class MyListAdapter extends WearableListView.Adapter {

        private final ArrayList<String> mNumbers;

        public MyListAdapter(ArrayList<String> numbers) {
            mNumbers = numbers;
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new WearableListView.ViewHolder(new ContactNumberSelectItemView(ContactNumberSelect.this));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            ContactNumberSelectItemView view = (ContactNumberSelectItemView)holder.itemView;
            final String setItem = mNumbers.get(position);
            TextView selectText = (TextView) view.findViewById(R.id.contact_numbers);
            selectText.setText("Message to " + setItem);
            // Text size follows the list's current height at 8% of it; for example, a 320 px list
            // gives 25.6 px text.
            selectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mListView.getHeight() * 0.08f);
            // Stores the position as the tag that onClick later parses back into an index.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mNumbers.size();
        }
    }
}
