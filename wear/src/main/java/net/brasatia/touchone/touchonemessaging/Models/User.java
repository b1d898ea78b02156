/*
 * Plain holder for one contact's search data, filled through setters; Id and PhotoId can be set
 * but have no getter here.
 */
package net.brasatia.touchone.touchonemessaging.Models;

public class User
{
    int Id;
    String DisplayName;
    /**
     * RankCandidate.ScoreItem treats a match starting at getLastNameIndex() - 1 as a last-name
     * match, so this value is one more than the zero-based position where the last name begins.
     */
    int LastNameIndex;
    int PhotoId;
    int contactId;
    String transcodeName;

    public String getTranscodeName()
    {
        return transcodeName;
    }

    public void setTranscodeName(String transcodeName)
    {
        this.transcodeName = transcodeName;
    }

    public int getLastNameIndex()
    {
        return LastNameIndex;
    }

    public void setLastNameIndex(int lastNameIndex)
    {
        LastNameIndex = lastNameIndex;
    }

    public void setId(int id)
    {
        Id = id;
    }

    public int getContactId()
    {
        return contactId;
    }

    public void setContactId(int contactId)
    {
        this.contactId = contactId;
    }

    public void setPhotoId(int photoId)
    {
        PhotoId = photoId;
    }

    public String getDisplayName()
    {
        return DisplayName;
    }

    public void setDisplayName(String displayName)
    {

        DisplayName = displayName;
    }


}
