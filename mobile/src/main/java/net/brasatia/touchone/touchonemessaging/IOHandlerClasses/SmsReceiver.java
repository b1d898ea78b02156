package net.brasatia.touchone.touchonemessaging.IOHandlerClasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * a broadcast receiver which hands every incoming sms to NodeListenerService, which forwards it to
 * connected device
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        /* the broadcast's extras hold the "pdus" and "format" that Communicator.sendNewMessage reads */
        Intent nodeListenerServiceIntent = new Intent(context, NodeListenerService.class);
        // The whole broadcast extras bundle goes under "BUNDLE", the key handleExtras checks
        // first.
        nodeListenerServiceIntent.putExtra("BUNDLE", intent.getExtras());
        // The service is started even when it is already running, so each SMS reaches
        // onStartCommand.
        context.startService(nodeListenerServiceIntent);
    }
}
