/*
 * Builds a fresh SQLite file in the phone's schema and fills it through chained insert helpers,
 * each returning the builder, until close is called. The constructor deletes any existing file
 * first. A test that creates one on the watch database path therefore replaces the synced data
 * instead of adding to it. For example, the Cab Dee search in SearchTest sees only that one user.
 * All row helpers go through insert, which turns name/value pairs into ContentValues.
 */
package net.brasatia.touchone.touchonemessaging;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Test data: a database in the schema the phone's MobileDatabaseLoader writes and synchronizes to
 * the watch (version 1, as its SQLiteOpenHelper leaves it).
 */
final class PhoneDatabase {

    /**
     * The constructor runs these six CREATE statements in order. No table has a primary key or
     * unique column, so inserting the same guid twice yields two rows.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE Users (contact_id INTEGER, display_name VARCHAR(100), starred INTEGER, transcode_name VARCHAR(50), last_name_index INTEGER, photo_id INTEGER)",
            "CREATE TABLE Photo (photo_id INTEGER, photo_data BLOB)",
            "CREATE TABLE Contacts (contact_id INTEGER, id INTEGER, phone_number VARCHAR(50), normalized_number VARCHAR(50))",
            "CREATE TABLE RecentCalls (phone_number VARCHAR(50), normalized_number VARCHAR(50), display_name VARCHAR(50), time INTEGER)",
            "CREATE TABLE Conversations (guid VARCHAR(50), display_name VARCHAR(50), phone_number VARCHAR(50), normalized_number VARCHAR(50), unread_count INTEGER, message_type INTEGER, time INTEGER, last_message VARCHAR(50))",
            "CREATE TABLE Messages (guid VARCHAR(50), conversation_guid VARCHAR(50), content VARCHAR(50), type INTEGER, time INTEGER, status INTEGER)"};

    final SQLiteDatabase db;

    PhoneDatabase(File file) {
        // mkdirs lets the first use work on a path whose folder does not yet exist, and delete
        // makes every instance start from an empty file.
        file.getParentFile().mkdirs();
        file.delete();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String create : SCHEMA) {
            db.execSQL(create);
        }
        // The version is stamped after the tables exist. ShapeAndExitTest shows that a version-1
        // file without these tables is reported as incomplete.
        db.setVersion(1);
    }

    PhoneDatabase user(int contactId, String name, int starred, String transcodeName, int lastNameIndex) {
        // photo_id is always 0, so no Photo row is needed. transcodeName and lastNameIndex are
        // what SearchTest's letter keys match against, for example "111222" with index 4 for Cab
        // Dee.
        return insert("Users", "contact_id", contactId, "display_name", name, "starred", starred,
                "transcode_name", transcodeName, "last_name_index", lastNameIndex, "photo_id", 0);
    }

    PhoneDatabase contact(int contactId, String number, String normalizedNumber) {
        // id is set equal to contact_id, so a contact given two numbers gets two rows with the
        // same id. PickContactTest uses that to make Bob Stone offer a number choice.
        return insert("Contacts", "contact_id", contactId, "id", contactId, "phone_number", number,
                "normalized_number", normalizedNumber);
    }

    PhoneDatabase recentCall(String number, String normalizedNumber, String name, long time) {
        return insert("RecentCalls", "phone_number", number, "normalized_number", normalizedNumber,
                "display_name", name, "time", time);
    }

    PhoneDatabase conversation(String guid, String number, String normalizedNumber, int unread, long time, String last) {
        // display_name is left unset, so it stays SQL NULL, and message_type is always 0.
        return insert("Conversations", "guid", guid, "phone_number", number, "normalized_number", normalizedNumber,
                "unread_count", unread, "message_type", 0, "time", time, "last_message", last);
    }

    PhoneDatabase message(String guid, String conversationGuid, String content, int type, long time, int status) {
        return insert("Messages", "guid", guid, "conversation_guid", conversationGuid, "content", content,
                "type", type, "time", time, "status", status);
    }

    void close() {
        db.close();
    }

    /**
     * columnsAndValues alternates column name and value. Integer and Long values are stored as
     * numbers, and anything else is cast to String, so a null value is stored as SQL NULL. Time
     * arguments such as now - 1000 * (40 - i) are long because now is long, so they take the Long
     * branch.
     */
    private PhoneDatabase insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof Integer) {
                values.put((String) columnsAndValues[i], (Integer) value);
            } else if (value instanceof Long) {
                values.put((String) columnsAndValues[i], (Long) value);
            } else {
                values.put((String) columnsAndValues[i], (String) value);
            }
        }
        db.insert(table, null, values);
        return this;
    }
}
