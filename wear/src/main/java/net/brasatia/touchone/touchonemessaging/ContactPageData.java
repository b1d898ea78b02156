/*
 * Fills one in-memory list from the watch database: recent calls come first, newest first,
 * followed by starred users sorted by display name. For each starred user it also loads an
 * optional photo blob and every phone and normalized number of that contact. The list object is
 * created once and is only cleared and refilled, so views built over getContactPageItemList see
 * the current data after each load. A load that finds the database file closes the adapter at its
 * end.
 */
package net.brasatia.touchone.touchonemessaging;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbAdapter;

/**
 * Retrieve all of favorite numbers and recent calls
 * */
public class ContactPageData {
    /**
     * Vector makes each add, clear and get synchronized on the list; the field itself is final and
     * never replaced.
     */
    private final List<ContactPageItem> mContactPageItemList = new Vector<>();

    public void loadContactPageData(WearDbAdapter wearDbAdapter) {
        // Cleared first, so a missing database leaves an empty list rather than the previous
        // contents.
        mContactPageItemList.clear();

        if (!wearDbAdapter.getDatabaseFile().exists())
            return;

        // Retrieve recent calls and add them to mContactPageItemList
        {
            String sqlRecentCallsContactsQuery = "select * from RecentCalls order by time desc";
            Cursor mRecentCallsContactsCursor = wearDbAdapter.queryDbWithSql(sqlRecentCallsContactsQuery);
            if (mRecentCallsContactsCursor != null && mRecentCallsContactsCursor.getCount() > 0) {
                // Each recent-call row carries exactly one number and is built with no photo and
                // photo id -1.
                mRecentCallsContactsCursor.moveToFirst();

                do {
                    String name = mRecentCallsContactsCursor.getString(
                            mRecentCallsContactsCursor.getColumnIndex("display_name"));
                    ArrayList<String> contactNumberList = new ArrayList<>();
                    ArrayList<String> recentCallNormalizedNumberList = new ArrayList<>();
                    contactNumberList.add(mRecentCallsContactsCursor.getString(
                            mRecentCallsContactsCursor.getColumnIndex("phone_number")));
                    recentCallNormalizedNumberList.add(mRecentCallsContactsCursor.getString(
                            mRecentCallsContactsCursor.getColumnIndex("normalized_number")));

                    ContactPageItem tmpItem = new ContactPageItem();
                    tmpItem.setData(1, -1, null, name,
                            contactNumberList, recentCallNormalizedNumberList);

                    mContactPageItemList.add(tmpItem);
                } while (mRecentCallsContactsCursor.moveToNext());
            }
            if (mRecentCallsContactsCursor != null) {
                mRecentCallsContactsCursor.close();
            }
        }

        // Retrieve favorite and add them to mContactPageItemList
        {
            String sqlFavoriteContactIdQuery = "select * from Users where starred = 1 order by display_name asc";
            Cursor mFavoriteContactsCursor = wearDbAdapter.queryDbWithSql(sqlFavoriteContactIdQuery);
            if (mFavoriteContactsCursor != null && mFavoriteContactsCursor.getCount() > 0) {
                mFavoriteContactsCursor.moveToFirst();

                // Column indexes are looked up once before the loop, since every row of the cursor
                // shares them.
                int columnIndexContactId = mFavoriteContactsCursor.getColumnIndex("contact_id");
                int columnIndexPhotoId = mFavoriteContactsCursor.getColumnIndex("photo_id");
                int columnIndexDisplayName = mFavoriteContactsCursor.getColumnIndex("display_name");

                do {
                    long contactId = mFavoriteContactsCursor.getLong(columnIndexContactId);
                    long photoId = mFavoriteContactsCursor.getLong(columnIndexPhotoId);
                    String displayName = mFavoriteContactsCursor.getString(columnIndexDisplayName);

                    Bitmap photo = null;
                    // A photo id of 0 skips the Photo query and leaves photo null.
                    if (photoId != 0) {
                        String sqlForImage = "select photo_data from Photo where photo_id = " + photoId;
                        Cursor mPhotoCursor = wearDbAdapter.queryDbWithSql(sqlForImage);
                        if (mPhotoCursor != null && mPhotoCursor.getCount() > 0) {
                            mPhotoCursor.moveToFirst();

                            byte[] byteImage = null;
                            // Keeps the last blob if several rows share a photo id.
                            do {
                                byteImage = mPhotoCursor.getBlob(0);
                            } while (mPhotoCursor.moveToNext());

                            if (byteImage != null) {
                                // decodeByteArray returns null for data it cannot decode, so photo
                                // can still be null after this.
                                photo = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
                            }
                        }
                        if (mPhotoCursor != null) {
                            mPhotoCursor.close();
                        }
                    }

                    // Collects every number of this contact; a contact with no Contacts rows gets
                    // empty lists.
                    String sqlFindPhoneNumberQuery = "select phone_number, normalized_number from Contacts where contact_id = ?";
                    String tmpArgs[] = {contactId + ""};
                    Cursor mContactCursor = wearDbAdapter.queryDbWithSqlAndArgs(sqlFindPhoneNumberQuery, tmpArgs);

                    ArrayList<String> contactNumberList = new ArrayList<>();
                    ArrayList<String> favoriteNormalizedNumberList = new ArrayList<>();
                    if (mContactCursor != null && mContactCursor.getCount() > 0) {

                        // A fresh cursor sits before its first row, so moveToNext alone visits
                        // each row.
                        while (mContactCursor.moveToNext()) {
                            contactNumberList.add(mContactCursor.getString(
                                    mContactCursor.getColumnIndex("phone_number")));
                            favoriteNormalizedNumberList.add(mContactCursor.getString(
                                    mContactCursor.getColumnIndex("normalized_number")));
                        }
                    }
                    if (mContactCursor != null) {
                        mContactCursor.close();
                    }

                    ContactPageItem tmpItem = new ContactPageItem();
                    // Favorites keep the photo id read above alongside the decoded bitmap, which
                    // may be null.
                    tmpItem.setData(0, photoId, photo, displayName,
                            contactNumberList, favoriteNormalizedNumberList);

                    mContactPageItemList.add(tmpItem);
                } while (mFavoriteContactsCursor.moveToNext());
            }
            if (mFavoriteContactsCursor != null) {
                mFavoriteContactsCursor.close();
            }
        }

        // Closed after both queries; the early return for a missing file does not reach this line.
        wearDbAdapter.close();
    }

    public List<ContactPageItem> getContactPageItemList() {
        return mContactPageItemList;
    }
}
