/*
 * Builds a local SQLite snapshot, "wear_messenger_db", from the contacts, call-log and SMS
 * providers, and builds recent-call JSON on demand. ObtainDatabase opens the database, which runs
 * onOpen: every table is dropped and recreated, then filled inside one transaction. Contacts
 * tables (Users, Photo, Contacts) are filled first, and RecentCalls last within that step, because
 * retrieveDisplayNameByNumber resolves call names by joining Contacts and Users. The SMS step then
 * fills Conversations and Messages, linking them by generated UUIDs. normalizePhoneNumber produces
 * the digit-only numbers that the lookups match on.
 */
package net.brasatia.touchone.touchonemessaging.MobileDbHelpers;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.UUID;

import net.brasatia.touchone.touchonemessaging.Models.RecentCall;
import net.brasatia.touchone.touchonemessaging.SupportClasses.MobileSmsConstants;

public class MobileDatabaseLoader {

    private Context mContext;

    public MobileDatabaseLoader(Context context) {
        mContext = context;
    }

    /**
     * getWritableDatabase runs onCreate on first creation and onOpen on every open, and onOpen
     * does the whole rebuild. The handle and helper are closed at once, so the only lasting effect
     * is the refilled database file.
     */
    public void ObtainDatabase() {
        SQLiteOpenHelper mHelper = new SQLiteOpenHelper(mContext, "wear_messenger_db", null, 1) {


            @Override
            public void onCreate(SQLiteDatabase db) { //SqliteDb not exist

                String userTableCreateQuery = "CREATE TABLE Users (contact_id INTEGER, display_name VARCHAR(100), starred INTEGER, transcode_name VARCHAR(50), last_name_index INTEGER, photo_id INTEGER)";
                String photoTableCreateQuery = "CREATE TABLE Photo (photo_id INTEGER, photo_data BLOB)";
                String contactsTableCreateQuery = "CREATE TABLE Contacts (contact_id INTEGER, id INTEGER, phone_number VARCHAR(50), normalized_number VARCHAR(50))";
                String recentCallsTableCreateQuery = "CREATE TABLE RecentCalls (phone_number VARCHAR(50), normalized_number VARCHAR(50), display_name VARCHAR(50), time INTEGER)";
                String conversationTableCreateQuery = "CREATE TABLE Conversations (guid VARCHAR(50), display_name VARCHAR(50), phone_number VARCHAR(50), normalized_number VARCHAR(50), unread_count INTEGER, message_type INTEGER, time INTEGER, last_message VARCHAR(50))";
                String messagesTableCreateQuery = "CREATE TABLE Messages (guid VARCHAR(50), conversation_guid VARCHAR(50), content VARCHAR(50), type INTEGER, time INTEGER, status INTEGER)";

                db.execSQL(userTableCreateQuery);
                db.execSQL(photoTableCreateQuery);
                db.execSQL(contactsTableCreateQuery);
                db.execSQL(recentCallsTableCreateQuery);
                db.execSQL(conversationTableCreateQuery);
                db.execSQL(messagesTableCreateQuery);
            }

            @Override
            public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

            }

            @Override
            public void onOpen(SQLiteDatabase db) { // rebuild all tables on every open

                // onCreate uses plain CREATE TABLE, so recreating a table that still exists would
                // throw; dropping first makes the rebuild work whether or not the tables exist.
                db.execSQL("DROP TABLE IF EXISTS Users");
                db.execSQL("DROP TABLE IF EXISTS Photo");
                db.execSQL("DROP TABLE IF EXISTS Contacts");
                db.execSQL("DROP TABLE IF EXISTS RecentCalls");
                db.execSQL("DROP TABLE IF EXISTS Conversations");
                db.execSQL("DROP TABLE IF EXISTS Messages");

                onCreate(db);

                // All inserts share one transaction, so the bulk fill is committed once. If a
                // generator throws, the transaction is ended without committing.
                db.beginTransaction();
                try {
                    // Order matters: the contacts step ends by filling RecentCalls, whose name
                    // lookups need Users and Contacts already inserted.
                    generateContactsTables(db);
                    generateSMSTables(db);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

            }
        };
        SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
        sqLiteDatabase.close();
        mHelper.close();
    }

    /**
     * Copies every contact flagged as having a phone number into Users, plus one Photo row per
     * user, and copies each phone data row into Contacts with a normalized number. It then calls
     * generateRecentContactsTable. Both provider cursors are opened up front and closed after
     * their loops; a null or empty cursor just skips that table.
     */
    private void generateContactsTables(SQLiteDatabase db) {

        String[] contactsProjection = {ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER};

        String[] userProjection = {ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.STARRED,
                ContactsContract.Contacts.PHOTO_ID};

        //check if the contact contains phone number with "has_phone_number = 1"

        Cursor userCursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                userProjection,
                ContactsContract.Contacts.HAS_PHONE_NUMBER + "=?",
                new String[]{"1"},
                null);

        Cursor contactsCursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                contactsProjection,
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=?",
                new String[]{"1"},
                null);

        if (userCursor != null && userCursor.getCount() > 0) {

            int userContactIdIndex = userCursor.getColumnIndex(ContactsContract.Data._ID);
            int userNameIndex = userCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
            int userStarredIndex = userCursor.getColumnIndex(ContactsContract.Data.STARRED);
            int userPhotoIdIndex = userCursor.getColumnIndex(ContactsContract.Data.PHOTO_ID);

            while (userCursor.moveToNext()) {

                long userContactId = userCursor.getLong(userContactIdIndex);
                String userName = userCursor.getString(userNameIndex);
                long userStarred = userCursor.getLong(userStarredIndex);
                long userPhotoId = userCursor.getLong(userPhotoIdIndex);

                ContentValues userCV = new ContentValues();
                ContentValues photoCV = new ContentValues();

                userCV.put("contact_id", userContactId);
                userCV.put("display_name", userName);
                userCV.put("starred", userStarred);
                userCV.put("photo_id", userPhotoId);
                // Example for "Anna Lee": transcode_name is "1441822" and last_name_index is 5,
                // the 1-based position of 'L' in the letters-only name.
                userCV.put("transcode_name", transferTextToNumberCode(userName));
                userCV.put("last_name_index", obtainLastNameIndex(userName));

                byte[] userPhotoData;
                // A photo id of 0 means no photo, so no blob is fetched and photoCV stays empty.
                if (userPhotoId != 0) {

                    userPhotoData = obtainPhotoDataToTable(userContactId);
                    photoCV.put("photo_id", userPhotoId);
                    photoCV.put("photo_data", userPhotoData);

                }

                db.insert("Users", "photo_id", userCV);
                // Runs for every user; when photoCV is empty, the nullColumnHack makes SQLite
                // insert a row with photo_id NULL rather than skip it.
                db.insert("Photo", "photo_id", photoCV);

                userCV.clear();
                photoCV.clear();
            }
        }
        if (userCursor != null) {
            userCursor.close();
        }

        if (contactsCursor != null && contactsCursor.getCount() > 0) {

            int idIndex = contactsCursor.getColumnIndex(ContactsContract.Data._ID);
            int contactIdIndex = contactsCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
            int numberIndex = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            while (contactsCursor.moveToNext()) {

                long id = contactsCursor.getLong(idIndex);
                long contactId = contactsCursor.getLong(contactIdIndex);
                String number = contactsCursor.getString(numberIndex);
                // The normalized form is what retrieveDisplayNameByNumber matches against later.
                String normalizedNumber = normalizePhoneNumber(number);

                ContentValues contactsCV = new ContentValues();
                contactsCV.put("contact_id", contactId);
                contactsCV.put("id", id);
                contactsCV.put("phone_number", number);
                contactsCV.put("normalized_number", normalizedNumber);
                db.insert("Contacts", "normalized_number", contactsCV);
                contactsCV.clear();
            }
        }
        if (contactsCursor != null) {
            contactsCursor.close();
        }

        generateRecentContactsTable(db);

    }

    /**
     * Reads the PHOTO blob from the contact's photo sub-directory. Returns null when the query
     * gives no cursor, no row or a null blob; the cursor is closed in finally on every path after
     * it opens.
     */
    private byte[] obtainPhotoDataToTable(long contactId) {

        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUriWithAppendedPath = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursorPhoto = mContext.getContentResolver().query(photoUriWithAppendedPath,
                new String[]{
                        ContactsContract.CommonDataKinds.Photo.PHOTO
                },
                null,
                null,
                null);
        if (cursorPhoto == null) {
            return null;
        }
        try {
            if (cursorPhoto.moveToFirst()) {
                byte[] photoBytes = cursorPhoto.getBlob(0);
                if (photoBytes != null) {
                    return photoBytes;
                }
            }
        } finally {
            cursorPhoto.close();
        }
        return null;
    }

    private void generateRecentContactsTable(SQLiteDatabase db) {

        ContentResolver cr = mContext.getContentResolver();
        // Without call-log permission a dialog is shown and RecentCalls stays empty; the rest of
        // the rebuild continues.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {

            new AlertDialog.Builder(mContext).setTitle("Permission Not Granted").setMessage("IMPORTANT: Read call log permission is not granted").show().setCanceledOnTouchOutside(true);

        } else {
            Cursor recentCallCursor = cr.query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE},
                    null,
                    null,
                    "date desc");

            if (recentCallCursor != null) {
                int count = 0;

                int recentNumberIndex = recentCallCursor.getColumnIndex(CallLog.Calls.NUMBER);
                int recentTimeIndex = recentCallCursor.getColumnIndex(CallLog.Calls.DATE);

                ArrayList<String> recentNumberDuplicatesCheckList = new ArrayList<>();

                // Rows come newest first, so each stored number keeps its latest call time. The
                // loop ends after RECENT_CONTACT_ITEM_COUNT rows are stored or the log runs out.
                // Skipped duplicates and short or null numbers do not advance count.
                while (recentCallCursor.moveToNext() && count < MobileSmsConstants.RECENT_CONTACT_ITEM_COUNT) {

                    String recentNumber = recentCallCursor.getString(recentNumberIndex);
                    // Only numbers that passed the length check are added to the list, so short or
                    // null numbers are never recorded as duplicates.
                    if (recentNumberDuplicatesCheckList.contains(recentNumber)){
                        continue;
                    }
                    if (recentNumber != null && recentNumber.length() > 2) {
                        recentNumberDuplicatesCheckList.add(recentNumber);
                        String recentNormalizedNumber = normalizePhoneNumber(recentNumber);
                        // Null when no contact matches, so display_name is left NULL for unknown
                        // callers.
                        String recentName = retrieveDisplayNameByNumber(recentNormalizedNumber, db);
                        long recentTime = recentCallCursor.getLong(recentTimeIndex);

                        ContentValues recentCV = new ContentValues();
                        recentCV.put("phone_number", recentNumber);
                        recentCV.put("normalized_number", recentNormalizedNumber);
                        recentCV.put("time", recentTime);
                        recentCV.put("display_name", recentName);
                        db.insert("RecentCalls", "normalized_number", recentCV);
                        recentCV.clear();

                        count++;
                    }
                }

                recentNumberDuplicatesCheckList.clear();
                recentCallCursor.close();
            }

        }

    }

    /**
     * Walks SMS/MMS threads newest first, resolves each thread's address and writes one
     * Conversations row under a new UUID. It then copies that thread's latest messages into
     * Messages with the UUID as conversation_guid. The single ContentValues is cleared after each
     * use and shared with InsertMessagesData.
     */
    private void generateSMSTables(SQLiteDatabase db) {

        ContentValues contentValues = new ContentValues();
        Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"),
                null,
                null,
                null,
                "date desc");

        if (cursor != null) {

            int thread_id = cursor.getColumnIndexOrThrow(Telephony.Threads._ID);
            int recipient_id = cursor.getColumnIndexOrThrow(Telephony.ThreadsColumns.RECIPIENT_IDS);
            int date = cursor.getColumnIndexOrThrow(Telephony.ThreadsColumns.DATE);
            int snippet = cursor.getColumnIndex(Telephony.ThreadsColumns.SNIPPET);
            int read = cursor.getColumnIndex("read");
            // Starts at the limit and stops when below 1, so up to CONVERSATION_ITEM_COUNT
            // threads are stored. Threads with no resolvable address do not count.
            int count = MobileSmsConstants.CONVERSATION_ITEM_COUNT;

            while (cursor.moveToNext()) {

                String conversationThreadID = cursor.getString(thread_id);
                // Read as an int and used as the _id key into canonical-addresses.
                int recipient_index = cursor.getInt(recipient_id);
                String phoneNumber = getSMSAddress(recipient_index);

                if (phoneNumber == null) {
                    continue;
                }
                if (count < 1) {
                    break;
                } else {
                    String guid = UUID.randomUUID().toString();
                    String normalizeNumber = normalizePhoneNumber(phoneNumber);
                    int readStatus = cursor.getInt(read);
                    int unread_count;
                    // A flag, not a count: for example, read = 0 gives unread_count 1, and any
                    // other value gives 0.
                    if (readStatus == 0) {
                        unread_count = 1;
                    } else {
                        unread_count = 0;
                    }
                    // Every conversation row gets message_type 0.
                    int messageType = 0;
                    long time = cursor.getLong(date);
                    String lastMessageBody = cursor.getString(snippet);

                    contentValues.put("guid", guid);
                    contentValues.put("phone_number", phoneNumber);
                    contentValues.put("normalized_number", normalizeNumber);
                    contentValues.put("unread_count", unread_count);
                    contentValues.put("message_type", messageType);
                    contentValues.put("time", time);
                    contentValues.put("last_message", lastMessageBody);

                    db.insert("Conversations", null, contentValues);
                    // Must be cleared here because InsertMessagesData fills the same object;
                    // leftover conversation keys would otherwise go into Messages rows.
                    contentValues.clear();

                    InsertMessagesData(db, contentValues, conversationThreadID, guid);
                    count--;
                }
            }
            cursor.close();
        }
    }

    /**
     * Copies up to MESSAGE_ITEM_COUNT newest messages of one thread from the SMS provider into
     * Messages. Each gets its own UUID and points at the parent's guid. The values object is
     * cleared after each insert and left empty for the caller.
     */
    private void InsertMessagesData(SQLiteDatabase sqLiteDatabase, ContentValues values, String thread_id, String guid) {

        Uri uri = Uri.parse("content://sms/");
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = {Telephony.TextBasedSmsColumns.BODY,
                Telephony.TextBasedSmsColumns.DATE,
                Telephony.TextBasedSmsColumns.TYPE,
                Telephony.TextBasedSmsColumns.STATUS,
                Telephony.TextBasedSmsColumns.THREAD_ID};

        Cursor cursor = cr.query(uri, projection, "thread_id=?", new String[]{thread_id}, "date desc");
        if (cursor != null) {

            int type = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE);
            int status = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.STATUS);
            int body = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.BODY);
            int time = cursor.getColumnIndex(Telephony.TextBasedSmsColumns.DATE);
            int count = MobileSmsConstants.MESSAGE_ITEM_COUNT;

            // moveToNext runs before the count test, so the loop stops once count reaches 0.
            while (cursor.moveToNext() && (count >= 1)) {

                String messageGuid = UUID.randomUUID().toString();
                String content = cursor.getString(body);

                int messageType;
                // Inbox maps to 0 and sent to 1; every other SMS type, such as draft, outbox,
                // failed or queued, maps to 3.
                if (cursor.getInt(type) == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_INBOX) {
                    messageType = 0;
                } else if (cursor.getInt(type) == Telephony.TextBasedSmsColumns.MESSAGE_TYPE_SENT) {
                    messageType = 1;
                } else {
                    messageType = 3;
                }

                int messageStatus;
                // Only STATUS_FAILED maps to 0; none, pending and complete all map to 1.
                if (cursor.getInt(status) == Telephony.TextBasedSmsColumns.STATUS_FAILED) {
                    messageStatus = 0;
                } else {
                    messageStatus = 1;
                }

                long messageTime = cursor.getLong(time);

                values.put("guid", messageGuid);
                values.put("conversation_guid", guid);
                values.put("content", content);
                values.put("type", messageType);
                values.put("time", messageTime);
                values.put("status", messageStatus);

                sqLiteDatabase.insert("Messages", null, values);
                values.clear();

                count--;

            }
            cursor.close();
        }
    }

    /**
     * Looks up one canonical address by id and returns the first row's "address", or null when
     * there is no cursor or no row. The cursor is closed on both paths.
     */
    private String getSMSAddress(int recipient_id) {
        ContentResolver cr = mContext.getContentResolver();
        Cursor newCursor = cr.query(Uri.parse("content://mms-sms/canonical-addresses"),
                new String[]{"address"},
                Telephony.Mms._ID + " = " + recipient_id,
                null,
                null);
        if (newCursor != null) {
            if (newCursor.moveToNext()) {
                String address = newCursor.getString(newCursor.getColumnIndex("address"));
                newCursor.close();
                return address;
            }
            newCursor.close();
        }
        return null;
    }

    /**
     * Input must be non-null. A leading "+" is removed together with the country code digits found
     * by libphonenumber, and then every non-digit is stripped. Example: "+1 (555) 123-4567" parses
     * to country code 1, so substring(2) gives " (555) 123-4567", which becomes "5551234567". If
     * parsing fails, only the "+" is dropped. If no digits remain, the string is returned as it
     * was after the prefix step.
     */
    public String normalizePhoneNumber(String phoneNumber) {
        if (phoneNumber.startsWith("+")) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto;
            String countryCodeString = "";
            try {
                numberProto = phoneUtil.parse(phoneNumber, "");
                int countryCode = numberProto.getCountryCode();
                countryCodeString = Integer.toString(countryCode);
            } catch (NumberParseException npe) {
                System.err.println("NumberParseException was thrown: " + npe.toString());
            }
            phoneNumber = phoneNumber.substring(countryCodeString.length() + 1);
        }
        String originPhoneNumber = phoneNumber;
        phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
        if (!phoneNumber.equals("")) {
            originPhoneNumber = phoneNumber;
        }
        return originPhoneNumber;
    }

    /**
     * Same newest-first, de-duplicated call-log scan as generateRecentContactsTable, but capped at
     * 3 entries with no name lookup. It returns the list as Gson JSON, which is "[]" when
     * permission is missing, the cursor is null or no number qualifies.
     */
    public String getRecentCallListJson(Context context) {

        ArrayList<RecentCall> recentCalls = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {

            new AlertDialog.Builder(mContext).setTitle("Permission Not Granted").setMessage("IMPORTANT: Read call log permission is not granted").show().setCanceledOnTouchOutside(true);

        } else {
            Cursor recentCallCursor = cr.query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE},
                    null,
                    null,
                    "date desc");

            if (recentCallCursor != null) {
                int count = 0;

                int recentNumberIndex = recentCallCursor.getColumnIndex(CallLog.Calls.NUMBER);
                int recentTimeIndex = recentCallCursor.getColumnIndex(CallLog.Calls.DATE);

                ArrayList<String> recentNumberDuplicatesCheckList = new ArrayList<>();


                while (recentCallCursor.moveToNext() && count < 3) {

                    String recentNumber = recentCallCursor.getString(recentNumberIndex);

                    if (recentNumber != null && recentNumber.length() > 2 && !recentNumberDuplicatesCheckList.contains(recentNumber)) {
                        recentNumberDuplicatesCheckList.add(recentNumber);
                        String recentNormalizedNumber = normalizePhoneNumber(recentNumber);
                        long recentTime = recentCallCursor.getLong(recentTimeIndex);

                        // count is the entry's position, 0 to 2, in newest-first order.
                        recentCalls.add(new RecentCall(count, recentNumber, recentNormalizedNumber, recentTime));

                        count++;
                    }
                }
                recentNumberDuplicatesCheckList.clear();
                recentCallCursor.close();
            }

        }
        Gson gson = new Gson();
        String json = gson.toJson(recentCalls);
        return json;
    }

    /**
     * Strips every non-letter, then maps each letter to a group digit: abc 1, def 2, ghi 3, mno 4,
     * wxyz 5, tuv 6, pqrs 7, and everything else (j, k, l) 8. Example: "Anna Lee" gives letters
     * "AnnaLee" and the code "1441822". One digit per letter keeps positions aligned with
     * obtainLastNameIndex.
     */
    private String transferTextToNumberCode(String displayName) {
        String outString = "";
        String preProcessString = displayName.replaceAll("[^A-Za-z]", "");
        for (int i = 0; i < preProcessString.length(); i++) {
            String letter = preProcessString.substring(i, i + 1);

            if ("a".equalsIgnoreCase(letter) || "b".equalsIgnoreCase(letter) || "c".equalsIgnoreCase(letter)) {
                outString += "1";
            } else if ("d".equalsIgnoreCase(letter) || "e".equalsIgnoreCase(letter) || "f".equalsIgnoreCase(letter)) {
                outString += "2";
            } else if ("g".equalsIgnoreCase(letter) || "h".equalsIgnoreCase(letter) || "i".equalsIgnoreCase(letter)) {
                outString += "3";
            } else if ("m".equalsIgnoreCase(letter) || "n".equalsIgnoreCase(letter) || "o".equalsIgnoreCase(letter)) {
                outString += "4";
            } else if ("z".equalsIgnoreCase(letter) || "y".equalsIgnoreCase(letter) || "x".equalsIgnoreCase(letter) || "w".equalsIgnoreCase(letter)) {
                outString += "5";
            } else if ("t".equalsIgnoreCase(letter) || "u".equalsIgnoreCase(letter) || "v".equalsIgnoreCase(letter)) {
                outString += "6";
            } else if ("p".equalsIgnoreCase(letter) || "q".equalsIgnoreCase(letter) || "r".equalsIgnoreCase(letter) || "s".equalsIgnoreCase(letter)) {
                outString += "7";
            } else {
                outString += "8";
            }
        }
        return outString;
    }

    /**
     * Gives the 1-based position in the letters-only name where the last space-separated word
     * starts, or 0 for a single word. Example: "Mary Ann Smith" counts 4 + 3 letters before
     * "Smith", then adds 1, giving 8, the position of 'S' in "MaryAnnSmith".
     */
    private int obtainLastNameIndex(String userName){

        int index =0;
        String[] nameArray = userName.split(" ");

        if (nameArray.length>1){

            for (int j=0;j<nameArray.length-1;j++){
                nameArray[j]=nameArray[j].replaceAll("[^A-Za-z]","");
                index+=nameArray[j].length();
            }
            index++;
        }

        return index;
    }

    /**
     * Finds the display name of the first Contacts row whose normalized_number matches. The left
     * join yields a null name when no Users row matches, and SQLite errors also return null.
     * Example: "5551234567" has digits and more than 6 characters, so it is searched as LIKE
     * "%551234567%". A short number such as "123" uses an exact "=" match.
     */
    public static String retrieveDisplayNameByNumber(String number,SQLiteDatabase db){

        String newNumber=number;
        String mode ="=";
        String cleanPhoneNumberString = number.replaceAll("[^0-9]","");

        if (!cleanPhoneNumberString.equals("")&&newNumber.length()>6){
            mode ="like";
            // The first character is dropped and the rest may appear anywhere in the stored
            // number.
            newNumber = "%"+number.substring(1)+"%";
        }

        String findContactNameViaNormalizedNumberQuery = "select Users.display_name from Contacts " +
                "left join Users on Contacts.contact_id = Users.contact_id " +
                "where Contacts.normalized_number "+mode+" ? limit 1";
        try {
            Cursor cursor = db.rawQuery(findContactNameViaNormalizedNumberQuery, new String[]{newNumber});
            if (cursor!=null) {
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    cursor.close();
                    return name;
                }
                cursor.close();
            }
        } catch (SQLiteDatabaseCorruptException sqLiteDatabaseCorruptException){
            return null;
        } catch (SQLiteException sqLiteException) {
            return null;
        }

        return null;
    }

}
