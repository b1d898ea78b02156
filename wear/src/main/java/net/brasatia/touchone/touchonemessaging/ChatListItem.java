/*
 * One message row holding its time in milliseconds, body, type, message id and status. setData
 * fills it from a database row, and setPendingData marks a new sent message as sending.
 * updateStatus changes the status only from sending or failed. getDate turns the status or the
 * time into the text of the row's date line.
 */
package net.brasatia.touchone.touchonemessaging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.brasatia.touchone.touchonemessaging.SupportClasses.WearSmsConstants;

public class ChatListItem {
    private long mDate = 0;
    private String mBody = null;
    private int mType = -1;  // 0: received, 1: sent
    private String mMessageID = null;
    private int mStatus = WearSmsConstants.STATUS_DEFAULT;

    public void setData(long date, String body, int type, String msgId, int status) {
        mMessageID = msgId;
        mDate = date;
        mBody = body;
        mType = type;
        mStatus = status;
    }

    public void setPendingData(String msgId, long date, String body) {
        mMessageID = msgId;
        mDate = date;
        mBody = body;
        mType = WearSmsConstants.MSG_TYPE_SENT;
        mStatus = WearSmsConstants.STATUS_SENDING;
    }

    public void updateStatus(int status){
        // Only a Sending or Failed row takes a new status; any other status stays as it is.
        if(mStatus == WearSmsConstants.STATUS_SENDING || mStatus == WearSmsConstants.STATUS_FAILED){
            mStatus = status;
        }
    }

    public String getDate() {
        String dateString = "";

        // Failed and sending rows show a status word. Other rows compare both days as dd/MM/yyyy:
        // a message from today shows the time with a 12-hour hh and no AM/PM, so 14:05 reads as
        // 02:05, and an older one shows day and month only.
        switch(mStatus){
            case WearSmsConstants.STATUS_FAILED:
                dateString = "Failed";
                break;
            case WearSmsConstants.STATUS_SENDING:
                dateString = "Sending...";
                break;
            default:
                Date now = new Date();
                DateFormat dataFormatDate = new SimpleDateFormat("dd/MM/yyyy");
                if (dataFormatDate.format(now).equals(dataFormatDate.format(mDate))) {
                    DateFormat dataFormatTime = new SimpleDateFormat("hh:mm");
                    dateString = dataFormatTime.format(mDate);
                } else {
                    DateFormat dataFormatShortDate = new SimpleDateFormat("dd/MM");
                    dateString = dataFormatShortDate.format(mDate);
                }
        }

        return dateString;
    }

    public long getRawDate() {
        return mDate;
    }

    public String getBody() {
        return mBody;
    }

    public int getType() {
        return mType;
    }

    public String getMessageID() {
        return mMessageID;
    }
}
