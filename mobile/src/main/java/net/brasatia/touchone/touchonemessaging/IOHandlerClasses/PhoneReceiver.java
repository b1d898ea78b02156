package net.brasatia.touchone.touchonemessaging.IOHandlerClasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import net.brasatia.touchone.touchonemessaging.MobileDbHelpers.LocalDbObserver;

/**
 * A broadcast receiver which handles phone calls and sends notifications to other end
 */
public class PhoneReceiver extends BroadcastReceiver {

    // context of whatever activity or service that is running this receiver.
    private Context mContext;

    // incomingFlag shows whether an incoming call has been received or not.
    private static boolean incomingFlag = false;

    // phoneNumber is the number of the other party of the call
    public static String phoneNumber;

    // lastState which has been handled(previous state of telephony)
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;


    /**
     * A new receiver object may serve each broadcast, so call state is kept in static fields.
     * mContext and listener belong to whichever instance registered the listener.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        /* save mContext */
        mContext = context;
        /* check intent action name; if it is an outgoing call */
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {

            /* an outgoing call has been detected, so do not check for incoming calls */
            incomingFlag = false;

            /* extract the dialed phone number */
            phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");

            // Outgoing calls register the call-log observer immediately, since the number is
            // already known from the broadcast extra.
            LocalDbObserver localDbObserver = new LocalDbObserver(new Handler(), context);

            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
                    true,
                    localDbObserver);

        } else {
            // Any other broadcast registers this instance's listener. Because lastState is static,
            // when several listeners report the same state only the first one acts on it.
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mTelephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }


    /**
     * assign a state listener to handle phone states
     */
    final PhoneStateListener listener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            /*
            check if state has changed and new state is not same as previous one
            (some devices call the same state several times) .
             */
            if ((lastState != state)) {
                /* check current state */
                switch (state) {

                    /* if phone has been rested */
                    case TelephonyManager.CALL_STATE_IDLE:
                        /* only when an incoming call has been detected and its number extracted */
                        if (incomingFlag && phoneNumber != null) {
                            // Runs only when the call that just ended was incoming. Outgoing calls
                            // clear incomingFlag on their own broadcast and have already
                            // registered their observer.
                            LocalDbObserver localDbObserver = new LocalDbObserver(new Handler(), mContext);

                            mContext.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
                                    true,
                                    localDbObserver);
                        }
                        break;

                    /* if call has been received */
                    case TelephonyManager.CALL_STATE_RINGING:
                        /* incoming call has been detected, so prepare to get phone number */
                        incomingFlag = true;
                        /* if phone number exists */
                        if (incomingNumber != null && !incomingNumber.isEmpty()) {
                            phoneNumber = incomingNumber;
                        } else {
                            // A hidden caller still gets a non-null number, so the idle branch
                            // above still registers the observer.
                            phoneNumber = "Unknown";
                        }
                        break;


                    // OFFHOOK and any other state only update lastState.
                    default:
                        break;
                }
                /* replace previous state with new state */
                lastState = state;
            }

        }
    };
}
