package net.brasatia.touchone.touchonemessaging.IOHandlerClasses;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import net.brasatia.touchone.touchonemessaging.MainActivity;

/**
 * A utility class which manages self-implemented sms communications
 */
public class SmsHandler {

    // Context of services that want to send a message
    private Context mContext = null;

    /**
     * assign context to global variable, so we can have access to it in temporally methods
     *
     * @param context context of services that want to send a message
     */
    public SmsHandler(Context context) {
        mContext = context;
    }


    /**
     * prepare a pendingIntent and send it along with message to sms manager;
     * also check whether user has granted necessary permissions or not
     *
     * @param receiverNumber Number of receiver
     * @param messageID      message unique id
     * @param messageBody    text that user wants to send
     */
    public void sendSMS(String receiverNumber, String messageID, String messageBody) {
        /* check text length in order to know if it is a multipart sms or ordinary sms */
        if (messageBody.getBytes().length < 140) {
            /* hold information about message's status */
            Intent sendIntent = new Intent(mContext, SmsSentResultReceiver.class);

            // put messageID in intent
            sendIntent.putExtra("message_id", messageID);

            /* PendingIntent is information that the system will use later to send intent on our behalf;
               extras do not tell PendingIntents apart, so the request code is taken from the message id */
            PendingIntent sendPI = PendingIntent.getBroadcast(mContext, messageID.hashCode(), sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            /* Wrap below code into a try catches block since we are not sure if there is a user who has not granted necessary permissions*/
            try {
                /* Get default SmsManager according to device SIMCard */
                SmsManager mSmsManager = SmsManager.getDefault();
               /* In some devices this intent would raise an IllegalArgumentException if "messageBody" was incompatible to
                    assumed encoding type, so wrap below code into a try catches block*/
                try {
                    /* tel our message to smsManager for broadcasting it on our behalf */
                    mSmsManager.sendTextMessage(receiverNumber, null, messageBody, sendPI, null);
                } catch (IllegalArgumentException e) {
                    // SmsManager also throws this for an empty number or empty text. It is
                    // swallowed here, so no PendingIntent fires and no result for this id reaches
                    // the connected device.
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Any other failure, such as a SecurityException when SEND_SMS is not granted,
                // triggers the permission report.
                checkPermission();
            }

        } else {
            // Reached when the body encodes to 140 bytes or more in the default charset. For
            // example, 139 ASCII letters take the single-part route, while 70 Cyrillic letters (2
            // bytes each in UTF-8) already come here. messageBody must be non-null, because the
            // length check dereferences it.
            try {
                /* Get default SmsManager according to device SIMCard */
                SmsManager mSmsManager = SmsManager.getDefault();
                /* now we have to divide our large text to several smaller texts */
                ArrayList<String> messageParts = mSmsManager.divideMessage(messageBody);

                /*
                 According to android documentation, when messages are divided into several parts, and
                 then sent in several multiple SMSMessages, the broadcaster should send PendingIntent
                 separately for each smaller message.
                 */

                ArrayList<PendingIntent> sendingParts = new ArrayList<>();

                // Extras do not make PendingIntents distinct, so with the message's request code
                // every iteration returns the same one, with its extras refreshed by
                // FLAG_UPDATE_CURRENT. The list holds it N times and the receiver gets one
                // broadcast per part, so a three-part text yields three results.
                for (int i = 0; i < messageParts.size(); i++) {
                    /* hold information about message's status */
                    Intent sendIntent = new Intent(mContext, SmsSentResultReceiver.class);

                    /* put messageID in intent */
                    sendIntent.putExtra("message_id", messageID);

                    /* tell the receiver how many parts the message has */
                    sendIntent.putExtra("number_of_parts", messageParts.size());

                    /* PendingIntent is information that the system will use later to send intent on our behalf */
                    PendingIntent sendPI = PendingIntent.getBroadcast(mContext, messageID.hashCode(), sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    /* add pendingIntent to list of sendingParts */
                    sendingParts.add(sendPI);
                }

                /* tel our message to smsManager for broadcasting it on our behalf */
                mSmsManager.sendMultipartTextMessage(receiverNumber, null, messageParts, sendingParts, null);
            } catch (Exception e) {
                // As in the single-part path, any failure is reported only as missing permissions.
                checkPermission();
            }
        }
    }

    /**
     * Lists every missing permission in a fixed order, opens MainActivity if it is not already
     * showing, then sends the list to the connected device. If every permission is granted,
     * nothing is sent.
     */
    public void checkPermission() {
       /* A list that holds all unauthorized permissions */
        List<String> notAllowedPermissionsList = new ArrayList<>();
       /* error message, built later from the list */
        String errorMessage;

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            notAllowedPermissionsList.add("Send SMS");
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            notAllowedPermissionsList.add("Receive SMS");
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            notAllowedPermissionsList.add("Read SMS");
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            notAllowedPermissionsList.add("Read Phone State");
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            notAllowedPermissionsList.add("Read Contact");
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            notAllowedPermissionsList.add("Read Call Log");
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
            notAllowedPermissionsList.add("Process Outgoing");
        }
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            notAllowedPermissionsList.add("Get Account");
        }


        if (notAllowedPermissionsList.size() > 0) {
            // Names are joined in check order. For example, missing SEND_SMS and READ_CALL_LOG
            // gives "You need to grant access to Send SMS, Read Call Log".
            errorMessage = "You need to grant access to " + notAllowedPermissionsList.get(0);
            for (int i = 1; i < notAllowedPermissionsList.size(); i++) {
                errorMessage = errorMessage + ", " + notAllowedPermissionsList.get(i);
            }
            /*
            check if main activity is running, so if user has not granted sms permissions,
            he will be given another chance to do so
             */
            if (!MainActivity.gIsInMainActivity) {
                Intent dialogIntent = new Intent(mContext, MainActivity.class);
                // This is needed to make this intent act as if it was called from outside of an Activity context
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(dialogIntent);
            }

            /* send error message to other end */
            Communicator.sendPermissionErrorInfo(errorMessage);
        }


    }


}
