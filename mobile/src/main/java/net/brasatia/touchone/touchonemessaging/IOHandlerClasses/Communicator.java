package net.brasatia.touchone.touchonemessaging.IOHandlerClasses;

import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A utility class which helps other Intent Services to communicate with connected device
 */
public class Communicator {

    public static final String COMMUNICATION_WEARABLE_MOBILE = "/communication_wearable_mobile";

    /**
     * this methods sends notification information to companion app
     *
     * @param permissionError the permissions that user has to grant in order to continue service
     */
    public static void sendPermissionErrorInfo(String permissionError) {
        // Every payload goes through the same transmitter queue, so the "type" value is the only
        // field that tells the kinds apart on the connected device. Keep these strings in step
        // with the parser there.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("type", "PermissionError");
            mJsonObject.put("msg_body", permissionError);
        } catch (JSONException e) {
            // The keys here are literals, so put() has nothing to reject. If this is ever reached,
            // the payload is still sent with whatever fields were already set.
            e.printStackTrace();
        }
        try {
            // NodeListenerService.mCapableNodesConnection must already be built;
            // SmsSentResultReceiver checks for this before calling in. Every Java platform must
            // support UTF-8, and the fallback's default charset on Android is UTF-8 as well.
            NodeListenerService.mCapableNodesConnection.addUpdateMessageForDataTransmitters(mJsonObject.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            NodeListenerService.mCapableNodesConnection.addUpdateMessageForDataTransmitters(mJsonObject.toString().getBytes());
        }

    }


    /**
     * this method converts result of sending a new message to a json format and sends it to connected device
     *
     * @param sentMessageId The message id which has been sent
     * @param sendingResult The result of that message
     *                      1  ==> Sent Successful
     *                      0  ==> Sent Unsuccessful
     */
    public static void sendSendingResult(String sentMessageId, int sendingResult) {

        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("type", "SentMsgResponse");
            mJsonObject.put("msg_guid", sentMessageId);
            // Status is 1 for sent and 0 for failed. handleExtras drops any other value before it
            // gets here.
            mJsonObject.put("status", sendingResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            NodeListenerService.mCapableNodesConnection.addUpdateMessageForDataTransmitters(mJsonObject.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            NodeListenerService.mCapableNodesConnection.addUpdateMessageForDataTransmitters(mJsonObject.toString().getBytes());
        }

    }

    /**
     * this method converts new message to a json format and sends it to connected device
     *
     * @param parameters The content and sender of new message
     */
    public static void sendNewMessage(Bundle parameters) {


        /* extract message info from bundle */
        String[] extractedInfo = extractInfo(parameters);
        // Both entries are null when the bundle has no "pdus". org.json's put() removes a key
        // whose value is null, so the payload then carries only "type".
        String senderNumber = extractedInfo[0];
        String messageBody = extractedInfo[1];

        /* convert information to Json */
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("type", "ReceiveNewMsg");
            mJsonObject.put("phone_number", senderNumber);
            mJsonObject.put("msg_body", messageBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /* Send json to connected device */
        try {
            NodeListenerService.mCapableNodesConnection.addUpdateMessageForDataTransmitters(mJsonObject.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            NodeListenerService.mCapableNodesConnection.addUpdateMessageForDataTransmitters(mJsonObject.toString().getBytes());
        }

    }


    /**
     * this method is used to send updated recent call list to connected device
     *
     * @param recentCallsList recent call list information as Json array as string
     */
    public static void sendUpdatedRecentCallList(String recentCallsList) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("type", "RecentCallDatas");
            // The list goes in as a string, not as a parsed array, so the device receives escaped
            // JSON. For example, "[1,2]" arrives as "Data":"[1,2]" and must be parsed a second
            // time.
            mJsonObject.put("Data", recentCallsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            NodeListenerService.mCapableNodesConnection.addUpdateMessageForDataTransmitters(mJsonObject.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            NodeListenerService.mCapableNodesConnection.addUpdateMessageForDataTransmitters(mJsonObject.toString().getBytes());
        }
    }


    /**
     * this method is used to send setting value to connected device
     *
     * @param settingKey   setting key which is being updated
     * @param settingValue value of setting which is being updated
     */
    public static void sendUpdateSettings(String settingKey, String settingValue) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("type", "SETTINGS");
            mJsonObject.put("SETTING_KEY", settingKey);
            mJsonObject.put("SETTING_VALUE", settingValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            NodeListenerService.mCapableNodesConnection.addUpdateMessageForDataTransmitters(mJsonObject.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            NodeListenerService.mCapableNodesConnection.addUpdateMessageForDataTransmitters(mJsonObject.toString().getBytes());
        }
    }


    /**
     * this method is a simple toolbox to extract message information from a bundle
     *
     * @param parameters the bundle containing information about message
     * @return 0 ==> sender number
     * 1 ==> message body
     */

    private static String[] extractInfo(Bundle parameters) {
        // Slot 0 holds the sender and slot 1 the body. Both stay null when no PDUs are present.
        String[] temp = new String[2];
        /* PDU is a byte array containing message data */
        Object[] pdu = (Object[]) parameters.get("pdus");
        /* check if pdu exists */
        if (pdu != null) {
            /* Message class is responsible for sending and receiving short messages, so we assign it the size of pdu array */
            SmsMessage[] mSmsMessages = new SmsMessage[pdu.length];
            // A long SMS arrives as several PDUs. Their bodies are joined in array order, so a
            // 3-part message becomes part1+part2+part3 as one string.
            for (int i = 0; i < mSmsMessages.length; i++) {
                /* if API level is Marshmallow */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    /* "format" is a string containing message data format */
                    String format = parameters.getString("format");
                    /* build each message from byte array of pdu and related format */
                    mSmsMessages[i] = SmsMessage.createFromPdu((byte[]) pdu[i], format);
                } else {
                    /* extract each message from byte array */
                    mSmsMessages[i] = SmsMessage.createFromPdu((byte[]) pdu[i]);
                }

                // The first part sets both fields, so later parts append to its body rather than
                // to null, which would prefix the text with "null". The sender is read only from
                // the first part.
                if (i == 0) {
                    /* extract sender address from message class */
                    temp[0] = mSmsMessages[i].getOriginatingAddress();
                    /* extract message body from message class */
                    temp[1] = mSmsMessages[i].getMessageBody();
                } else {
                    /* extract and concatenate message body from message class */
                    temp[1] += mSmsMessages[i].getMessageBody();
                }
            }
        }
        return temp;
    }
}
