/*
 * Reacts to a content change by forwarding a fresh recent-call list, but only after PhoneReceiver
 * has stored a phone number. With no node connection, the list rides as an Intent extra that
 * starts NodeListenerService; otherwise Communicator sends it directly. The stored number is then
 * cleared, so later changes with no new call send nothing.
 */
package net.brasatia.touchone.touchonemessaging.MobileDbHelpers;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import net.brasatia.touchone.touchonemessaging.IOHandlerClasses.Communicator;
import net.brasatia.touchone.touchonemessaging.IOHandlerClasses.NodeListenerService;
import net.brasatia.touchone.touchonemessaging.IOHandlerClasses.PhoneReceiver;

public class LocalDbObserver extends ContentObserver {

    Context mContext;

    public LocalDbObserver(Handler handler, Context context) {
        super(handler);
        mContext = context;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Returning true means changes this observer itself triggers still reach onChange.
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        //update from local log database
        MobileDatabaseLoader databaseLoader = new MobileDatabaseLoader(mContext);

        if (PhoneReceiver.phoneNumber != null) {
            String recentCallListJson = databaseLoader.getRecentCallListJson(mContext);
            if (NodeListenerService.mCapableNodesConnection == null) {
                Intent nodeListenerServiceIntent = new Intent(mContext, NodeListenerService.class);
                nodeListenerServiceIntent.putExtra("RECENT_CALL_LIST", recentCallListJson);
                mContext.startService(nodeListenerServiceIntent);
            } else {
                //send new recent call list to wear side
                Communicator.sendUpdatedRecentCallList(recentCallListJson);
            }
            // Cleared after sending, so one recorded call yields one update.
            PhoneReceiver.phoneNumber = null;
        }
    }
}
