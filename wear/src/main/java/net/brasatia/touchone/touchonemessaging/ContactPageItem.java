/*
 * Holds one contact entry for a page: its type, photo id and bitmap, display name, and the raw and
 * normalized number lists. All of these are filled together by setData, and the boolean queries
 * are derived from the stored values.
 */
package net.brasatia.touchone.touchonemessaging;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ContactPageItem {

    private String mContactName = null;
    private ArrayList<String> mContactNumberList;
    private ArrayList<String> mNormalizedNumberList;
    private long mPhotoId;
    private int mType = 0;
    private Bitmap mPhotoBitmap = null;

    /**
     * The two number lists are stored by reference, so later changes to the caller's lists show
     * through the getters.
     */
    public void setData(int type, long photoId, Bitmap photoBitmap, String displayName,
                        ArrayList<String> phoneNumberList, ArrayList<String> normalizedNumberList) {
        mType = type;
        mPhotoId = photoId;
        mPhotoBitmap = photoBitmap;
        mContactName = displayName;
        mContactNumberList = phoneNumberList;
        mNormalizedNumberList = normalizedNumberList;
    }

    public String getContactName() {
        return mContactName;
    }

    public ArrayList<String> getContactNumberList() {
        return mContactNumberList;
    }

    public ArrayList<String> getNormalizedNumberList() { return mNormalizedNumberList; }

    public int getType() {
        return mType;
    }

    public void setType(int type) { mType = type; }

    public Bitmap getPhoto() { return mPhotoBitmap; }

    /**
     * Only the photo id is tested: an id of -1 reports no photo even when a bitmap was passed to
     * setData.
     */
    public Boolean hasPhoto() { return mPhotoId != -1; }

    /**
     * True once setData has stored a non-null display name.
     */
    public Boolean hasName() { return mContactName != null; }

    // Type 1 marks an entry from the recent calls list
    public Boolean isRecentCall() { return mType == 1; }
}
