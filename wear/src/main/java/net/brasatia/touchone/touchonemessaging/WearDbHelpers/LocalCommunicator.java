package net.brasatia.touchone.touchonemessaging.WearDbHelpers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.brasatia.touchone.touchonemessaging.Models.RecentCall;

/**
 * All methods here are static and share one ContentValues, so they are not safe to call
 * concurrently; each method clears it once its write is done.
 */
public class LocalCommunicator {
    /**
     * Shared across calls; a method that returns early or throws before clear() leaves its keys to
     * leak into the next write.
     */
    private static ContentValues mContentValues = new ContentValues();

    // This function is used to update Messages and Conversations table when receiving a new SMS message
    public static void updateMsg(WearDbAdapter DbAdapter, String phoneNumber, String guid, String conversationGuid, String content, int type, long time, int status, int unreadCount) {
        // The adapter's query helpers reopen the database themselves, but insertData and
        // updateData need this open first.
        DbAdapter.open();
        // insert the new message
        mContentValues.put("guid", guid);
        mContentValues.put("conversation_guid", conversationGuid);
        mContentValues.put("content", content);
        mContentValues.put("type", type);
        mContentValues.put("time", time);
        mContentValues.put("status", status);
        DbAdapter.insertData("Messages", mContentValues);
        mContentValues.clear();

        // update the Conversation (summary part)
        mContentValues.put("last_message", content);
        mContentValues.put("unread_count", unreadCount);
        mContentValues.put("time", time);
        mContentValues.put("message_type", type);
        mContentValues.put("phone_number", phoneNumber);
        // Only an existing conversation row is touched; if no row has this guid the update changes
        // nothing and the summary is lost.
        DbAdapter.updateData("Conversations", mContentValues, "guid", conversationGuid);
        mContentValues.clear();

        // delete the old conversations, keep the limit to 25
        String deleteHistoryConvoSql = "delete from Conversations where guid not in " +
                "(select guid from Conversations order by time desc limit 25)";
        // Conversations beyond the 25 newest by time are removed; rows with a null time sort last
        // and go first.
        Cursor trimConversationsCursor = DbAdapter.queryDbWithSql(deleteHistoryConvoSql);
        if (trimConversationsCursor != null) {
            trimConversationsCursor.close();
        }
        // delete the useless messages, keep the messages belongs to current conversation limit to 40
        String deleteHistoryMsgSql1 =
                "delete from Messages where conversation_guid not in (select guid from Conversations)";
        // Removes messages orphaned by the conversation trim above, so this must run after it.
        Cursor orphanCursor = DbAdapter.queryDbWithSql(deleteHistoryMsgSql1);
        if (orphanCursor != null) {
            orphanCursor.close();
        }
        String deleteHistoryMsgSql2 =
                "delete from Messages where conversation_guid = ? and guid not in " +
                        "(select guid from Messages where conversation_guid = ? order by time desc limit 40)";
        // Keeps only the 40 newest messages of this conversation, e.g. 41 stored leaves 40; the
        // guid is bound twice, once per placeholder.
        Cursor trimCursor = DbAdapter.queryDbWithSqlAndArgs(deleteHistoryMsgSql2, new String[] {conversationGuid, conversationGuid});
        // the statement only runs once the cursor is stepped
        if (trimCursor != null) {
            trimCursor.moveToFirst();
            trimCursor.close();
        }

        DbAdapter.close();
    }

    // This function is used to insert a new conversation into table
    public static void createNewConversation(WearDbAdapter DbAdapter, String guid, String phoneNumber, String normalizedNumber) {
        // Unread count, time and last message stay null until updateMsg fills them.
        mContentValues.put("guid", guid);
        mContentValues.put("phone_number", phoneNumber);
        mContentValues.put("normalized_number", normalizedNumber);

        // The caller may already have opened the database; open() just fetches the writable handle
        // again.
        DbAdapter.open();
        DbAdapter.insertData("Conversations", mContentValues);
        DbAdapter.close();
        mContentValues.clear();
    }

    // This function is used to reset unread count in a conversation as it's being opened (replied/dismissed)
    public static void resetUnreadCountToZero(WearDbAdapter DbAdapter, String guid) {
        // Affects every row with this guid, normally one.
        mContentValues.put("unread_count", 0);
        DbAdapter.open();
        DbAdapter.updateData("Conversations", mContentValues, "guid", guid);
        DbAdapter.close();
        mContentValues.clear();
    }

    // This function is used to update the message's status, and return the conversation guid (retrieve by message guid)
    public static String updateMsgStatus(WearDbAdapter DbAdapter, String guid, int status) {
        String findConversationGuidByMsgGuid = "select conversation_guid from Messages where guid = ? limit 1";
        // The lookup runs before the status update so the conversation guid is read even if that
        // update matches nothing.
        Cursor tmpCursor = DbAdapter.queryDbWithSqlAndArgs(findConversationGuidByMsgGuid, new String[] {guid});
        if (tmpCursor != null) {
            tmpCursor.moveToFirst();
        }

        mContentValues.put("status", status);
        DbAdapter.open();
        // The adapter only updates messages whose current status is 2, so other messages keep
        // their status.
        DbAdapter.updateData("Messages", mContentValues, "guid", guid);
        mContentValues.clear();

        // When the message is not found null is returned.
        String conversationGuid = null;
        if (tmpCursor != null && tmpCursor.getCount() > 0) {
            conversationGuid = tmpCursor.getString(0); // return conversation guid
        }
        if (tmpCursor != null) {
            tmpCursor.close();
        }
        DbAdapter.close();
        return conversationGuid;
    }

    // This function is used to find the guid of the conversation by number. If not found, will create it
    public static String retrieveConversationGuid(WearDbAdapter DbAdapter, String phoneNumber, String normalizedNumber) {
        // normalizedNumber must not be null, or the digit check throws.
        String tmpNormalizedNumber = normalizedNumber;
        String sign = "=";
        // Numbers longer than 6 characters that contain a digit are matched loosely:
        // "+15551234567" becomes "%15551234567%", dropping the first character so a leading "+" or
        // digit need not match.
        if (!tmpNormalizedNumber.replaceAll("[^0-9]", "").equals("") && tmpNormalizedNumber.length() > 6) {
            tmpNormalizedNumber = "%" + tmpNormalizedNumber.substring(1) + "%";
            sign = "like";
        }

        // Only the comparison sign is joined into the SQL; the number itself is bound as an
        // argument.
        String findConversationGuidByNormalizedNumber = "select guid from Conversations where normalized_number " + sign + " ? limit 1";
        Cursor tmpCursor = DbAdapter.queryDbWithSqlAndArgs(findConversationGuidByNormalizedNumber, new String[] {tmpNormalizedNumber});
        String guid;

        if (tmpCursor != null && tmpCursor.moveToFirst()) {
            // found
            guid = tmpCursor.getString(0);
        } else {
            // not found, create one
            guid = UUID.randomUUID().toString();
            // The new conversation keeps the caller's normalizedNumber, not the wildcard pattern.
            createNewConversation(DbAdapter, guid, phoneNumber, normalizedNumber);
        }
        if (tmpCursor != null) {
            tmpCursor.close();
        }

        // Looking up a conversation also marks it read, both for a found and a new one.
        resetUnreadCountToZero(DbAdapter, guid);
        DbAdapter.close();
        return guid;
    }

    // This function is used when receiving a SMS message, and it helps find the display name by the incoming number
    // the default string is null
    public static String retrieveDisplayNameByNumber(WearDbAdapter DbAdapter, String normalizedNumber) {
        String tmpNormalizedNumber = normalizedNumber;
        String sign = "=";
        // Unlike the conversation lookup, only a leading wildcard is added, so "+15551234567"
        // becomes "%15551234567" and must match the end of the stored number.
        if (!tmpNormalizedNumber.replaceAll("[^0-9]", "").equals("") && tmpNormalizedNumber.length() > 6) {
            tmpNormalizedNumber = "%" + tmpNormalizedNumber.substring(1);
            sign = "like";
        }

        // The left join yields a null name when a contact has no Users row, which callers see the
        // same as not found.
        String findDisplayNameSql = "select Users.display_name from Contacts left join Users " +
                "on Contacts.contact_id = Users.contact_id where Contacts.normalized_number " + sign + " ? limit 1";
        String displayName;

        // SQLite errors are turned into a null name; the adapter has already shown its warning.
        try {
            Cursor tmpCursor = DbAdapter.queryDbWithSqlAndArgs(findDisplayNameSql, new String[] {tmpNormalizedNumber});

            if (tmpCursor != null && tmpCursor.moveToFirst()) {
                // found
                displayName = tmpCursor.getString(0);
            } else {
                // not found
                displayName = null;
            }
            // The database stays open for the caller, which goes on using it.
            if (tmpCursor != null) {
                tmpCursor.close();
            }
        } catch (SQLiteException se) {
            displayName = null;
        }

        return displayName;
    }

    // This function is used to update "recent calls" data for the messaging part
    public static void updateRecentCallData(WearDbAdapter DbAdapter, String data) {
        Gson gson = new Gson();
        // A null or empty data string makes Gson return null, and the loop below would throw.
        ArrayList<RecentCall> newRecent = gson.fromJson(data, new TypeToken<List<RecentCall>>(){}.getType());

        DbAdapter.open();
        // The table is replaced as a whole; a parse error above leaves the old rows untouched, but
        // a failure after this line leaves it partly filled.
        DbAdapter.deleteTable("RecentCalls"); // clear the table first
        for (RecentCall call: newRecent) {
            mContentValues.put("phone_number", call.getPhoneNumber());
            mContentValues.put("normalized_number", call.getNormalizedNumber());
            mContentValues.put("time", call.getTime());
            mContentValues.put("display_name", retrieveDisplayNameByNumber(DbAdapter, call.getNormalizedNumber()));

            DbAdapter.insertData("RecentCalls", mContentValues);
            mContentValues.clear();
        }
        DbAdapter.close();
    }

}
