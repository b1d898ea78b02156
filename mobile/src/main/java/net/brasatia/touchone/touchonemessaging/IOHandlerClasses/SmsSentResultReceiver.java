package net.brasatia.touchone.touchonemessaging.IOHandlerClasses;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.brasatia.touchone.touchonemessaging.SupportClasses.MobileSmsConstants;

/**
 * a broadcast receiver which receives result of sent sms messages
 */
public class SmsSentResultReceiver extends BroadcastReceiver {
    /**
     * this method is called when broadcast receiver is receiving an Intent broadcast
     * this method creates an intent for companion app containing message result
     *
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        /* id of the message whose sending result has arrived */
        String messageID = intent.getStringExtra("message_id");

       /*
       when message has been successfully broadcasted sort of result would be "RESULT_OK"; otherwise
       it is an error code
        */
        if (getResultCode() == Activity.RESULT_OK) {
            /* if there is no connection yet, start the service so it connects and forwards the result */
            if (NodeListenerService.mCapableNodesConnection == null) {
                // handleExtras reads exactly "MESSAGE_ID" and "STATUS", and the service forwards
                // the result once its node connection is built. These keys must match.
                Intent nodeListenerServiceIntent = new Intent(context, NodeListenerService.class);
                nodeListenerServiceIntent.putExtra("MESSAGE_ID", messageID);
                nodeListenerServiceIntent.putExtra("STATUS", MobileSmsConstants.MSG_SEND_SUCCESS);
                context.startService(nodeListenerServiceIntent);
            } else {
                // With a live connection the result goes out directly. A missing "message_id"
                // extra gives a null id: this path then sends the result without "msg_guid", while
                // the service path drops it.
                Communicator.sendSendingResult(messageID, MobileSmsConstants.MSG_SEND_SUCCESS);
            }
        } else {
            if (NodeListenerService.mCapableNodesConnection == null) {
                // Every result code other than RESULT_OK is reported as status 0, whatever the
                // failure reason.
                Intent nodeListenerServiceIntent = new Intent(context, NodeListenerService.class);
                nodeListenerServiceIntent.putExtra("MESSAGE_ID", messageID);
                nodeListenerServiceIntent.putExtra("STATUS", MobileSmsConstants.MSG_SEND_FAILED);
                context.startService(nodeListenerServiceIntent);
            } else {
                Communicator.sendSendingResult(messageID, MobileSmsConstants.MSG_SEND_FAILED);
            }
        }
    }
}
