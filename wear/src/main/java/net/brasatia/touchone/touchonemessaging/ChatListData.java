/*
 * Holds one conversation's state (guid, phone number, display name, notification ids) and its
 * message list. loadChatList refills the list from the Messages table for the current guid and
 * sorts it oldest first. appendItem adds pending sends at the end, and status updates find rows by
 * message id. The list object is final and only cleared and refilled, so an adapter built on
 * getChatList sees every reload. setConversationGuid must be called before loadChatList.
 */
package net.brasatia.touchone.touchonemessaging;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbAdapter;

public class ChatListData {
    private String mConversationGuid;
    /**
     * Vector gives synchronized access; the field is never reassigned, so callers holding the list
     * keep seeing its current contents.
     */
    private final List<ChatListItem> mChatList = new Vector<ChatListItem>();
    private String mPhoneNumber = null;
    private String mDisplayName = null;
    private ArrayList<Integer> mNotificationIdList = new ArrayList<Integer>();  //for canceling the notification sent to this phone before opening chat list activity

    public void loadChatList(WearDbAdapter wearAdapter) {
        mChatList.clear();

        //escape single quotes so the guid stays a plain SQL literal
        String findChatListQuery = "select * from Messages where conversation_guid = '" + String.valueOf(mConversationGuid).replace("'", "''") + "'";
        Cursor mChatListCursor = wearAdapter.queryDbWithSql(findChatListQuery);

        if ((mChatListCursor != null) && (mChatListCursor.getCount() > 0)) {
            mChatListCursor.moveToFirst();
            do {
                /*
                message_guid
                conversation_guid
                message_body
                type
                date
                status
                 */
                String msgGuid = mChatListCursor.getString(0);
                long date = mChatListCursor.getLong(4);
                String body = mChatListCursor.getString(2);
                int type = mChatListCursor.getInt(3);
                int status = mChatListCursor.getInt(5);
                ChatListItem mItem = new ChatListItem();
                mItem.setData(date, body, type, msgGuid, status);
                mChatList.add(mItem);

            } while (mChatListCursor.moveToNext());
        }
        if (mChatListCursor != null) {
            mChatListCursor.close();
        }

        // The adapter is closed after each load, and sorting then restores time order.
        wearAdapter.close();
        sort();
    }

    public String getPhoneNumber(){
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber){
        mPhoneNumber = phoneNumber;
    }

    public List<ChatListItem> getChatList() {
        return mChatList;
    }

    public void setDisplayName(String displayName){
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        // Falls back to the phone number, which may itself be null.
        return (mDisplayName != null ? mDisplayName : mPhoneNumber);
    }

    public void setConversationGuid(String guid){
        mConversationGuid = guid;
    }

    public String getConversationGuid(){
        return mConversationGuid;
    }

    public void updateChatListItemStatus(String messageGuid, int msgStatus) {
        ChatListItem chatListItem = findChatListItemById(messageGuid);
        if (chatListItem != null) {
            chatListItem.updateStatus(msgStatus);
        }
    }

    public void appendItem(ChatListItem item){
        mChatList.add(item);
    }

    private void sort() {
        Collections.sort(mChatList, new Comparator<ChatListItem>() {
            @Override
            public int compare(final ChatListItem lhs, ChatListItem rhs) {
                // Orders by time, oldest first; equal times compare as 0.
                return Long.compare(lhs.getRawDate(), rhs.getRawDate());
            }
        });
    }

    public ChatListItem findChatListItemById(String messageID) {
        ChatListItem chatListItem = null;
        for (ChatListItem item : mChatList) {
            // Returns the first row with this id, or null when none matches.
            if (messageID.equals(item.getMessageID())) {
                chatListItem = item;
                break;
            }
        }

        return chatListItem;
    }

    public void addNotificationId(int notificationId){
        mNotificationIdList.add(notificationId);
    }

    public ArrayList<Integer> getNotificationIdList(){
        return mNotificationIdList;
    }
}
