/*
 * Holds one search hit: the score used for ranking, the matched User, and the phone and normalized
 * numbers, which stay empty or null for letter-code hits. Plain getters and setters, with no
 * checks.
 */
package net.brasatia.touchone.touchonemessaging;

import net.brasatia.touchone.touchonemessaging.Models.User;

public class SearchDataItem {
    private float mScore;
    private User mUser;
    private String mPhoneNumber;
    private String mNormalizedNumber;

    public float getScore() {
        return mScore;
    }

    public void setScore(float mScore) {
        this.mScore = mScore;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String mNumber) {
        this.mPhoneNumber = mNumber;
    }

    public void setNormalizedNumber(String normalizedNumber) {
        mNormalizedNumber = normalizedNumber;
    }

    public String getNormalizedNumber() {
        return mNormalizedNumber;
    }
}
