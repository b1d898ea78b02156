/*
 * Loads conversations from the Conversations table into a list sorted newest first. For each
 * conversation it also reads the status of the latest message from the Messages table.
 * loadConversations rebuilds the list in place, clearing and refilling the same instance that
 * getConversationList hands out, so holders of that reference see each reload. Unread totals,
 * status updates and guid lookups all work on that in-memory list, not on the database.
 */
package net.brasatia.touchone.touchonemessaging;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.LocalCommunicator;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbAdapter;

public class ConversationData {
    /**
     * Final and only ever cleared and refilled, never replaced, so a list reference taken once
     * stays current across reloads.
     */
    private final List<ConversationItem> mConversationList;

    public ConversationData() {
        mConversationList = new Vector<ConversationItem>();
    }

    /**
     * Reads every Conversations row, skips rows without a last message, attaches display name and
     * latest status, then closes both cursors, calls close() on dbAdapter and sorts.
     */
    public void loadConversations(WearDbAdapter dbAdapter) {
        mConversationList.clear();

        Cursor mConversationCursor = dbAdapter.getAllData("Conversations");

        // A null or empty cursor leaves the list empty after the clear above.
        if (mConversationCursor != null && mConversationCursor.getCount() > 0) {
            mConversationCursor.moveToFirst();

            do {
                int status;
                String guid = mConversationCursor.getString(mConversationCursor.getColumnIndex("guid"));
                String phone_number = mConversationCursor.getString(mConversationCursor.getColumnIndex("phone_number"));
                String snippet = mConversationCursor.getString(mConversationCursor.getColumnIndex("last_message"));
                int unread_count = mConversationCursor.getInt(mConversationCursor.getColumnIndex("unread_count"));
                long date = mConversationCursor.getLong(mConversationCursor.getColumnIndex("time"));
                String normalized_number = mConversationCursor.getString(mConversationCursor.getColumnIndex("normalized_number"));

                // Rows whose last_message is null never become items, so they do not count toward
                // getTotalUnreadCount.
                if (snippet != null) {
                    String displayName = LocalCommunicator.retrieveDisplayNameByNumber(dbAdapter,normalized_number);

                    // Find latest message status for current guid
                    status = WearSmsConstants.STATUS_DEFAULT;
                    // Sorting by time descending with limit 1 picks the newest message's status.
                    // The guid is quoted by sqlEscapeString. With no matching message, status
                    // stays STATUS_DEFAULT.
                    String findLatestMsgStatusCursor = "select status from Messages where conversation_guid = "
                                                        + DatabaseUtils.sqlEscapeString(String.valueOf(guid))
                                                        + " order by time desc limit 1";
                    Cursor mStatusCursor = dbAdapter.queryDbWithSql(findLatestMsgStatusCursor);
                    if (mStatusCursor != null && mStatusCursor.getCount() > 0) {
                        mStatusCursor.moveToFirst();
                        status = mStatusCursor.getInt(mStatusCursor.getColumnIndex("status"));
                    }
                    if (mStatusCursor != null) {
                        mStatusCursor.close();
                    }

                    ConversationItem newItem = new ConversationItem();
                    newItem.setData(phone_number, unread_count, date, snippet, guid, displayName);
                    newItem.updateStatus(status);
                    mConversationList.add(newItem);
                }
            } while (mConversationCursor.moveToNext());
        }
        if (mConversationCursor != null) {
            mConversationCursor.close();
        }

        dbAdapter.close();

        sort();
    }

    private void sort() {
        Collections.sort(mConversationList, new Comparator<ConversationItem>() {
            @Override public int compare(ConversationItem item1, ConversationItem item2) {
                // Newest first; equal times compare as 0.
                return Long.compare(item2.getRawDate(), item1.getRawDate());
            }
        });
    }

    /**
     * Sums unread counts of the loaded items only, so the result reflects the last
     * loadConversations call.
     */
    public int getTotalUnreadCount() {
        int unreadCount = 0;
        for (ConversationItem item : mConversationList) {
            unreadCount += item.getUnreadCount();
        }

        return unreadCount;
    }

    public List<ConversationItem> getConversationList() {
        return mConversationList;
    }

    /**
     * Does nothing when no loaded item has that guid.
     */
    public void updateConversationItemStatus(String guid, int status) {
        ConversationItem item = findConversationItemByGuid(guid);
        if (item != null) {
            item.updateStatus(status);
        }
    }

    /**
     * Linear scan that returns the first item whose guid matches, or null. guid must not be null
     * because equals is called on it.
     */
    public ConversationItem findConversationItemByGuid(String guid) {
        for (ConversationItem item : mConversationList) {
            if (guid.equals(item.getGuid())) {
                return item;
            }
        }

        return null;
    }
}
