/*
 * Holds one conversation's summary: number, guid, last message, unread count, timestamp, display
 * name and send status. getDate turns the status and timestamp into the short label shown beside
 * the conversation. Failed and sending states replace the time.
 */
package net.brasatia.touchone.touchonemessaging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;

public class ConversationItem {

    private String mGuid;
    private String mPhoneNumber = null;
    private long mDate = 0;
    private String mMessage = null;
    private int mUnreadCount = 0;
    /**
     * Starts at STATUS_DEFAULT, so getDate shows a time until updateStatus sets failed or sending.
     */
    private int mStatus = WearSmsConstants.STATUS_DEFAULT;
    private String mDisplayName = null;

    public String getGuid() {
        return mGuid;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public String getMessage() {
        return mMessage;
    }

    public void updateStatus(int status) {
        mStatus = status;
    }

    /**
     * Failed and sending statuses return fixed words. Otherwise a timestamp from today shows as
     * hh:mm, a 12-hour clock with no AM/PM marker, so 14:05 shows as 02:05. Older timestamps show
     * as dd/MM when formatFlag equals "Short Format Time" (case ignored), and as dd/MM/yyyy for
     * any other flag.
     */
    public String getDate(String formatFlag) {
        String formedDate = "";
        switch (mStatus) {
            case WearSmsConstants.STATUS_FAILED:
                formedDate = "Failed";
                break;
            case WearSmsConstants.STATUS_SENDING:
                formedDate = "Sending...";
                break;
            default:
                Date dateNow = new Date();
                DateFormat dateOnlyFormat = new SimpleDateFormat("dd/MM/yyyy");
                // Same-day is decided by comparing formatted dd/MM/yyyy strings of now and mDate
                // in the default time zone.
                if (dateOnlyFormat.format(dateNow).equals(dateOnlyFormat.format(mDate)))
                {
                    DateFormat timeOnlyFormat = new SimpleDateFormat("hh:mm");
                    formedDate = timeOnlyFormat.format(mDate);
                }
                else {
                    if ("Short Format Time".equalsIgnoreCase(formatFlag)) {
                        DateFormat dayOnlyFormat = new SimpleDateFormat("dd/MM");
                        formedDate = dayOnlyFormat.format(mDate);
                    } else {
                        formedDate = dateOnlyFormat.format(mDate);
                    }
                }
                break;
        }

        return formedDate;
    }

    public long getRawDate() {
        return mDate;
    }

    public void setData(String phoneNumber, int unreadCount, long date, String message, String guid, String displayName) {
        mPhoneNumber = phoneNumber;
        mUnreadCount = unreadCount;
        mMessage = message;
        mDate = date;
        mGuid = guid;
        mDisplayName = displayName;
    }


    public void setMessage(String message){
        mMessage=message;
    }


    /**
     * Falls back to the phone number when no display name was found, so this returns null only if
     * both are null.
     */
    public String getDisplayName() {
        return mDisplayName != null ? mDisplayName : mPhoneNumber;
    }
}
