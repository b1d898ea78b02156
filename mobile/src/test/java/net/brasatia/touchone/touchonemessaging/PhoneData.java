/*
 * Serves several content provider authorities from one class. register installs it under four
 * authorities, table declares a table's columns by URI, and row appends rows, all in static maps
 * shared by every registered instance. query looks the table up by authority plus path and copies
 * its rows into a MatrixCursor, keeping only those matching a single equality selection. Tests
 * call register, then table before any row for the same URI.
 */
package net.brasatia.touchone.touchonemessaging;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

/**
 * Test data: the contacts, call log and SMS providers of a phone, answering from rows a test puts
 * in. A "column = value" selection filters the rows; other selections and sort orders are left to
 * the rows' own order.
 */
public class PhoneData extends ContentProvider {

    /**
     * Matches a whole selection of one column compared to a placeholder or a plain number, such as
     * "thread_id = ?" or "_id=7". Anything with AND, quotes or other operators falls through
     * unfiltered.
     */
    private static final Pattern EQUALS = Pattern.compile("\\s*(\\w+)\\s*=\\s*(\\?|\\d+)\\s*");
    private static final Map<String, String[]> columns = new HashMap<>();
    private static final Map<String, List<Object[]>> rows = new HashMap<>();

    static void register() {
        // The maps are static, so clearing here keeps rows from a previous test out of the next
        // one.
        columns.clear();
        rows.clear();
        for (String authority : new String[]{"com.android.contacts", "call_log", "sms", "mms-sms"}) {
            Robolectric.setupContentProvider(PhoneData.class, authority);
        }
    }

    static void table(String uri, String... tableColumns) {
        Uri parsed = Uri.parse(uri);
        columns.put(parsed.getAuthority() + parsed.getPath(), tableColumns);
        rows.put(parsed.getAuthority() + parsed.getPath(), new ArrayList<>());
    }

    static void row(String uri, Object... values) {
        Uri parsed = Uri.parse(uri);
        // The table must be declared first. Values are stored as given and must line up with its
        // columns.
        rows.get(parsed.getAuthority() + parsed.getPath()).add(values);
    }

    /** One contact with one number, one SMS thread (newest first) and the call log, as a phone holds them. */
    static void contactsCallsAndSms() {
        table("content://com.android.contacts/contacts", "_id", "display_name", "starred", "photo_id");
        table("content://com.android.contacts/data/phones", "_id", "contact_id", "data1");
        table("content://call_log/calls", "number", "date");
        table("content://mms-sms/conversations", "_id", "recipient_ids", "date", "snippet", "read");
        table("content://mms-sms/canonical-addresses", "_id", "address");
        table("content://sms/", "body", "date", "type", "status", "thread_id");
        row("content://com.android.contacts/contacts", 1, "Mary Ann Lee", 1, 0);
        row("content://com.android.contacts/contacts", 2, "J.K Row", 0, 0);
        row("content://com.android.contacts/data/phones", 11, 1, "+1 650-555-0101");
        row("content://com.android.contacts/data/phones", 12, 2, "(650) 555-0102");
        row("content://call_log/calls", "+1 650-555-0101", 5000L);
        row("content://call_log/calls", "+1 650-555-0101", 4000L);
        row("content://call_log/calls", "12", 3500L);
        row("content://call_log/calls", "650-555-0199", 3000L);
        row("content://call_log/calls", "(650) 555-0102", 2000L);
        row("content://call_log/calls", "650-555-0177", 1000L);
        row("content://mms-sms/conversations", 7, 5, 9000L, "Last one", 0);
        row("content://mms-sms/canonical-addresses", 5, "+1 650-555-0101");
        for (int i = 7; i >= 1; i--) {
            // Seven messages in thread 7 with dates 7000 down to 1000. Type is 2 for even numbers
            // and 1 for odd ones, and status is 64 only on the newest.
            row("content://sms/", "Message " + i, 1000L * i, i % 2 == 0 ? 2 : 1, i == 7 ? 64 : -1, 7);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String key = uri.getAuthority() + uri.getPath();
        // An undeclared table answers null rather than an empty cursor.
        if (!columns.containsKey(key)) {
            return null;
        }
        List<String> tableColumns = Arrays.asList(columns.get(key));
        int filterColumn = -1;
        String filterValue = null;
        Matcher matcher = selection == null ? null : EQUALS.matcher(selection);
        if (matcher != null && matcher.matches()) {
            // A column the table lacks gives -1, which turns the filter off and returns every row.
            filterColumn = tableColumns.indexOf(matcher.group(1));
            // Only the first selection argument is used. Values compare as strings, so a stored
            // Long 7 matches "7".
            filterValue = matcher.group(2).equals("?") ? selectionArgs[0] : matcher.group(2);
        }
        MatrixCursor cursor = new MatrixCursor(columns.get(key));
        for (Object[] row : rows.get(key)) {
            if (filterColumn == -1 || String.valueOf(row[filterColumn]).equals(filterValue)) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
