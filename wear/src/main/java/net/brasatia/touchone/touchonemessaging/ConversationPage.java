/*
 * Shows the conversation list built by SmsListenerService.gConversationData in a ListView. Rows
 * are sized to a third of the list's height, and text is scaled from the row height. Tapping a row
 * copies the number, guid and name into SmsListenerService.gChatListData, resets that
 * conversation's unread count through the database adapter, and starts the chat list activity.
 * setAdapter must be called before any tap, because the click handler uses the stored adapter.
 * updateConversationPage redraws after the shared data is reloaded.
 */
package net.brasatia.touchone.touchonemessaging;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.LocalCommunicator;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbAdapter;

public class ConversationPage extends LinearLayout {

    private final MyConversationAdapter mConversationAdapter;
    private ListView mConversationListView = null;
    private int mUnreadCountHeight = 32;
    private WearDbAdapter mWearAdapter;
    private TextView mUnreadCount;

    public ConversationPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter wraps the shared list itself, so reloading gConversationData and then
        // calling updateConversationPage refreshes the rows.
        mConversationAdapter = new MyConversationAdapter(context, SmsListenerService.gConversationData.getConversationList());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain conversation_list_view, or setAdapter below fails on
        // null.
        mConversationListView = (ListView)findViewById(R.id.conversation_list_view);

        mConversationListView.setAdapter(mConversationAdapter);

        mConversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chat screen's data is filled before the activity starts, so it opens on the
                // tapped conversation.
                SmsListenerService.gChatListData.setPhoneNumber(mConversationAdapter.getItem(position).getPhoneNumber());
                SmsListenerService.gChatListData.setConversationGuid(mConversationAdapter.getItem(position).getGuid());
                SmsListenerService.gChatListData.setDisplayName(mConversationAdapter.getItem(position).getDisplayName());

                // Uses the adapter stored by setAdapter, which is null until that method has been
                // called.
                LocalCommunicator.resetUnreadCountToZero(mWearAdapter, mConversationAdapter.getItem(position).getGuid());

                // The activity is started by this action string, not by class.
                final Intent intent = new Intent("net.brasatia.touchone.touchonemessaging.ChatListActivity");
                getContext().startActivity(intent);
            }
        });

    }

    public void updateConversationPage() {
        setUnreadCount(SmsListenerService.gConversationData.getTotalUnreadCount());
        // Redraws the rows from the shared list.
        mConversationAdapter.notifyDataSetChanged();
    }

    public void setAdapter(WearDbAdapter adapter) {
        mWearAdapter = adapter;
    }

    private class MyConversationAdapter extends ArrayAdapter<ConversationItem> {
        private final Context mContext;
        private final List<ConversationItem> mItemList;

        public MyConversationAdapter(Context context, List<ConversationItem> itemList) {
            // The resource id -1 is never used, because getView inflates its own row layouts.
            super(context, -1, itemList);
            mContext = context;
            mItemList = itemList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not used, so styling set for
            // one row, such as bold unread text, never carries into another.
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = null;
            float contactSizeAlfa = 0.0f;
            float messageSizeAlfa = 0.0f;
            float dateSizeAlfa = 0.0f;
            int listDivider = 0;
            String lastMessageDate = "";
            int listItemHeight = 0;

            // Square screens use the square layout and the short date form. Round screens use the
            // round layout, smaller text factors and the full date.
            if(WearSmsConstants.SCREEN_SHAPE == WearSmsConstants.SCREEN_SHAPE_SQUARE) {
                //Drawing Square Screen
                rowView = inflater.inflate(R.layout.conversation_item, parent, false);
                contactSizeAlfa = 0.4f;
                messageSizeAlfa = 0.35f;
                dateSizeAlfa = 0.25f;
                listDivider = 3;
                lastMessageDate = mItemList.get(position).getDate("Short Format Time");
            }
            else {
                //Drawing Round Screen
                rowView = inflater.inflate(R.layout.conversation_item_round, parent, false);
                contactSizeAlfa = 0.35f;
                messageSizeAlfa = 0.3f;
                dateSizeAlfa = 0.2f;
                listDivider = 3;
                lastMessageDate = mItemList.get(position).getDate("Complete Format Time");
            }

            // With a 300 px list, each row is 100 px. Text then becomes 40, 35 and 25 px on square
            // screens, or 35, 30 and 20 px on round ones. Before the list is laid out, getHeight
            // is 0 and rows get zero height.
            listItemHeight = mConversationListView.getHeight() / listDivider;
            ViewGroup.LayoutParams params = rowView.getLayoutParams();
            params.height = listItemHeight;
            rowView.setLayoutParams(params);

            TextView contact = (TextView) rowView.findViewById(R.id.contact);
            TextView message = (TextView) rowView.findViewById(R.id.message);
            ImageView status = (ImageView) rowView.findViewById(R.id.status);
            TextView date = (TextView) rowView.findViewById(R.id.date);

            contact.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItemHeight*contactSizeAlfa);
            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItemHeight*messageSizeAlfa);
            date.setTextSize(TypedValue.COMPLEX_UNIT_PX, listItemHeight*dateSizeAlfa);

            contact.setText(mItemList.get(position).getDisplayName());
            message.setText(mItemList.get(position).getMessage());
            date.setText(lastMessageDate);

            // Zero unread shows the checked icon with a normal typeface. Any unread count shows
            // the unchecked icon with bold white contact text and white message text.
            if (mItemList.get(position).getUnreadCount() == 0)
            {
                status.setImageResource(R.drawable.sms_new_checked);
                contact.setTypeface(Typeface.DEFAULT);
            }
            else
            {
                status.setImageResource(R.drawable.sms_new_unchecked);
                contact.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                contact.setTypeface(Typeface.DEFAULT_BOLD);
                message.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }

            return rowView;
        }
    }

    private void setUnreadCount(int unreadCount) {
        return;
    }
}
