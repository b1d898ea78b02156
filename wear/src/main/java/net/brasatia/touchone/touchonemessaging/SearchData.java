/*
 * Searches the watch's contact database for recipient candidates, either by digits against
 * normalized numbers or by a letter-number code against each user's transcode name. A
 * WearDbAdapter must be set first; without one, or with empty input, the find methods only clear
 * the current list. Each search replaces mSearchDataList with the list ranked by RankCandidate, or
 * with null when nothing matched, and getSearchDataList hands that list out. findNumbersByUserId
 * reads a chosen number column for one contact. The adapter is closed after every query, whether
 * or not it found rows.
 */
package net.brasatia.touchone.touchonemessaging;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.brasatia.touchone.touchonemessaging.Models.User;
import net.brasatia.touchone.touchonemessaging.SupportClasses.RankCandidate;
import net.brasatia.touchone.touchonemessaging.WearDbHelpers.WearDbAdapter;

public class SearchData {
    /*
     mSearchDataList contains the ranked SearchDataItem results used to render the search
     */
    private WearDbAdapter mWearDbAdapter;

    /**
     * Starts as an empty Vector, but each search replaces it with the ArrayList or null that the
     * search returns, so callers of the getter may receive null.
     */
    private List<SearchDataItem> mSearchDataList = new Vector<>();

    public SearchData() {
    }

    public void setWearDbAdapter(WearDbAdapter wearDbAdapter) {
        mWearDbAdapter = wearDbAdapter;
    }

    /*
    find the candidate, i.e. update the searchDataList
    */
    public void findCandidatesViaNumber(String inputString) {
        // Queries only with non-empty input and a set adapter; otherwise empties the current list.
        if (inputString.length() > 0 && mWearDbAdapter != null) {
            mSearchDataList = constructSearchDataNumberCase(inputString);
        } else {
            if (mSearchDataList != null) {
                mSearchDataList.clear();
            }
        }
    }

    public void findCandidatesViaLetterNumberCode(String inputString) {
        if (inputString.length() > 0 && mWearDbAdapter != null) {
            mSearchDataList = constructSearchDataLetterCase(inputString);
        } else {
            if (mSearchDataList != null) {
                mSearchDataList.clear();
            }
        }
    }

    public List<SearchDataItem> getSearchDataList() {
        return mSearchDataList;
    }

    /**
     * The null check is needed because a search with no hits leaves the list null.
     */
    public void clearData() {
        if (mSearchDataList != null) {
            mSearchDataList.clear();
        }
    }

    /**
     * Matches contacts whose normalized number contains the input anywhere, joining Users for the
     * display name and photo.
     */
    private final String numberSearchSQL = "select phone_number, normalized_number, photo_id, display_name from Contacts inner join Users on Contacts.contact_id = Users.contact_id where normalized_number like ?";

    private ArrayList<SearchDataItem> constructSearchDataNumberCase(String inputData) {
        ArrayList<SearchDataItem> searchResult = new ArrayList<>();

        // Caps kept results at 50; rows skipped for lacking a display name do not count toward the
        // cap.
        int searchCount = 50;

        RankCandidate myRankCandidate = new RankCandidate();

        float score = 1.0f;

        Cursor cr = mWearDbAdapter.queryDbWithSqlAndArgs(numberSearchSQL, new String[]{"%" + inputData + "%"});
        // No rows gives null rather than an empty list, after closing both the cursor and the
        // adapter.
        if (cr == null || cr.getCount() <= 0) {
            if (cr != null) {
                cr.close();
            }
            mWearDbAdapter.close();
            return null;
        }

        while (cr.moveToNext() && searchCount != 0) {
            score = 0.0f;

            String phoneNumber = cr.getString(0);
            String normalizedNumber = cr.getString(1);
            int photoId = cr.getInt(2);
            String displayName = cr.getString(3);
            if (displayName == null) {
                //skip entries without a display name
                continue;
            }

            User user = new User();
            user.setDisplayName(displayName);
            user.setPhotoId(photoId);

            SearchDataItem searchDataItem = new SearchDataItem();
            searchDataItem.setPhoneNumber(phoneNumber);
            searchDataItem.setNormalizedNumber(normalizedNumber);
            // Prefix matches outrank inner ones: input 555 scores 1000 on 5551234 but 0 on
            // 1555123.
            if (normalizedNumber.startsWith(inputData)) {
                score = 1000.0f;
            }
            searchDataItem.setScore(score);
            searchDataItem.setUser(user);

            searchResult.add(searchDataItem);

            searchCount--;
        }

        cr.close();
        mWearDbAdapter.close();

        if (searchResult.size() > 0) {
            // The list returned by RankItem replaces the unranked one.
            searchResult = myRankCandidate.RankItem(searchResult);
        } else {
            // Also reached when every row lacked a display name.
            searchResult = null;
        }

        return searchResult;
    }

    private final String letterSearchSQL = "select contact_id, photo_id, display_name, transcode_name, last_name_index from Users where transcode_name like ?";

    private ArrayList<SearchDataItem> constructSearchDataLetterCase(String inputData) {
        ArrayList<SearchDataItem> SearchResult = new ArrayList<>();
        float score = 0.0f;

        RankCandidate myRankCandidate = new RankCandidate();

        // Candidates are users whose transcode name contains the input; no result cap is applied
        // here.
        Cursor cr = mWearDbAdapter.queryDbWithSqlAndArgs(letterSearchSQL, new String[]{"%" + inputData + "%"});
        if (cr == null || cr.getCount() <= 0) {
            if (cr != null) {
                cr.close();
            }
            mWearDbAdapter.close();
            return null;
        }

        while (cr.moveToNext()) {
            //get user
            User user = new User();
            // Hits from the letter search carry an empty phone number and no normalized number,
            // since only Users is queried.
            String phoneNumber = "";

            user.setContactId(cr.getInt(cr.getColumnIndex("contact_id")));
            user.setPhotoId(cr.getInt(cr.getColumnIndex("photo_id")));
            user.setDisplayName(cr.getString(cr.getColumnIndex("display_name")));
            user.setTranscodeName(cr.getString(cr.getColumnIndex("transcode_name")));
            user.setLastNameIndex(cr.getInt(cr.getColumnIndex("last_name_index")));

            //if current candidate does contains the sub string, then compute its score
            int startMatchPosition = myRankCandidate.MatchSubStringStartPosition(inputData, user.getTranscodeName());
            if (startMatchPosition != -1) {
                score = myRankCandidate.ScoreItem(
                        inputData.length(),
                        startMatchPosition,
                        user.getTranscodeName().length(),
                        user);

                SearchDataItem mSearchedData = new SearchDataItem();
                mSearchedData.setScore(score);
                mSearchedData.setUser(user);
                mSearchedData.setPhoneNumber(phoneNumber);

                SearchResult.add(mSearchedData);
            }
        }

        cr.close();
        mWearDbAdapter.close();

        if (SearchResult.size() > 0) {
            SearchResult = myRankCandidate.RankItem(SearchResult);
        } else {
            SearchResult = null;
        }

        return SearchResult;
    }

    /**
     * find numbers by user id
     *
     * @param contactId  contact id
     * @param numberType number column to read
     * @return numbers related to this id
     */
    public ArrayList<String> findNumbersByUserId(String numberType, int contactId) {
        ArrayList<String> numberList = new ArrayList<>();

        // Reads the column named by numberType from every Contacts row of this contact.
        String SQL = "select " + numberType + " from Contacts where contact_id = ?";
        Cursor cr = mWearDbAdapter.queryDbWithSqlAndArgs(SQL, new String[]{contactId + ""});
        // Returns null when the contact has no rows; otherwise returns each value in cursor order,
        // duplicates included.
        if (cr == null || cr.getCount() <= 0) {
            if (cr != null) {
                cr.close();
            }
            mWearDbAdapter.close();
            return null;
        }

        while (cr.moveToNext()){
            String singleNumber = cr.getString(0);
            numberList.add(singleNumber);
        }

        cr.close();
        mWearDbAdapter.close();

        return  numberList;
    }

}
