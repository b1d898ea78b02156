package net.brasatia.touchone.touchonemessaging.IOHandlerClasses;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.brasatia.touchone.touchonemessaging.DataTransmissionClasses.CapableNodesConnection;
import net.brasatia.touchone.touchonemessaging.SupportClasses.MobileSmsConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class acts as a liaison between communication devices, handles new messages and sending results
 */
public class NodeListenerService extends WearableListenerService {

    // mCapableNodesConnection is responsible for sending data to capable nodes, it's public cuz other classes should have access to it
    public static CapableNodesConnection mCapableNodesConnection;

    // GoogleApiClient connects this device to Wearable API
    private GoogleApiClient mGoogleApiClient;

    // mCapableNodes hold a list of all nodes that support app features
    private ArrayList<Node> mCapableNodes = new ArrayList<>();


    /**
     * this method is called every time a intent service is sending information
     *
     * @param intent intent that has been sent from other intent services
     * @param flags  additional data
     * @param startId id of intent service that has been started
     * @return show how service should be handled
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        /*
        check whether GoogleApiClient is built and mCapableNodesConnection is
        established. if everything is ok, send information inside intent to
        connected device.
         */
        if (mGoogleApiClient == null) {
            // On first start the client is created and its connection begun. The intent is not
            // handled here; it is carried along and handled only once the capability lookup
            // returns.
            initializeGoogleApiClient();

            // "TOUCHONE_SMS" also appears in the other two branches and in
            // registerCapabilityListener. All four must stay identical.
            obtainCapableNodes(intent, "TOUCHONE_SMS");

            registerCapabilityListener();
        } else if (!mGoogleApiClient.isConnected()) {
            // The client exists but is not connected: reconnect and rebuild the node connection,
            // again carrying this intent through.
            mGoogleApiClient.connect();

            obtainCapableNodes(intent, "TOUCHONE_SMS");

            registerCapabilityListener();
        } else {
            // Connected, but no node connection exists yet, for example because an earlier lookup
            // returned no capability.
            if (mCapableNodesConnection == null) {
                obtainCapableNodes(intent, "TOUCHONE_SMS");

                registerCapabilityListener();
            } else {
                // This is the only path that handles the intent right away.
                handleExtras(intent);
            }
        }

        // START_STICKY lets the system restart the service with a null intent. Every branch above
        // tolerates that, because handleExtras ignores a null intent.
        return START_STICKY;
    }

    /**
     * init the google api client for communication with other nodes using Google API
     */
    private void initializeGoogleApiClient() {
        // addApiIfAvailable lets the client connect even where the Wearable API is missing,
        // instead of failing the whole connection.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                }).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                }).addApiIfAvailable(Wearable.API)
                .addApi(AppIndex.API)
                .build();

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * obtain nodes capable of running requested application feature and build a CapableNodesConnection with it
     *
     * @param intent           the handled intent
     * @param capabilityString capability which app needs to handle intents
     */
    private void obtainCapableNodes(final Intent intent, String capabilityString) {
        // FILTER_REACHABLE limits the result to nodes that are reachable now.
        Wearable.CapabilityApi.getCapability(mGoogleApiClient, capabilityString, CapabilityApi.FILTER_REACHABLE).setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
            @Override
            public void onResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult) {
                // With no capability info, no connection is built and this intent is dropped. The
                // next onStartCommand tries the lookup again.
                if (getCapabilityResult.getCapability() != null) {
                    /* convert CapabilityInfo getNodes into a converted node list */
                    mCapableNodes = new ArrayList<>(getCapabilityResult.getCapability().getNodes());

                    /* build a CapableNodesConnection object with context and converted node list */
                    mCapableNodesConnection = new CapableNodesConnection(getApplicationContext(), mCapableNodes);

                    // Delivers the intent that triggered the lookup, now that the static
                    // connection exists.
                    handleExtras(intent);
                }
            }
        });
    }


    /**
     * this method registers a CapabilityListener
     */
    private void registerCapabilityListener() {
        CapabilityApi.CapabilityListener listener = new CapabilityApi.CapabilityListener() {
            @Override
            public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
                // Updates the existing connection's targets in place. Without a connection the
                // next onStartCommand's lookup builds one.
                if (capabilityInfo != null && mCapableNodesConnection != null) {
                    mCapableNodes = new ArrayList<>(capabilityInfo.getNodes());
                    mCapableNodesConnection.updateDataTransmittersList(mCapableNodes);
                }
            }
        };
        Wearable.CapabilityApi.addCapabilityListener(mGoogleApiClient, listener, "TOUCHONE_SMS");
    }


    /**
     * handle requests of connected device: send a sms, or show the result of a database sync
     *
     * @param messageEvent the message which has been sent from connected device
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals(Communicator.COMMUNICATION_WEARABLE_MOBILE)) {
            /* sending results and permission errors go back through the node connection */
            if (mCapableNodesConnection == null) {
                onStartCommand(null, 0, 0);
            }
            try {
                JSONObject mJsonObject = new JSONObject(new String(messageEvent.getData(), "UTF-8"));
                String type = mJsonObject.getString(MobileSmsConstants.DATA_TYPE);
                if (type.equals(MobileSmsConstants.SEND_MESSAGE)) {
                    new SmsHandler(this).sendSMS(mJsonObject.getString(MobileSmsConstants.DATA_PHONE_NUMBER),
                            mJsonObject.getString(MobileSmsConstants.DATA_MESSAGE_ID),
                            mJsonObject.getString(MobileSmsConstants.DATA_MESSAGE_BODY));
                } else if (type.equals(MobileSmsConstants.SYNCHRONIZE_FEEDBACK)) {
                    final String synchronizeResult = "Synchronization " + mJsonObject.getString(MobileSmsConstants.SYNCHRONIZE_RESULT);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), synchronizeResult, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * handle new intents
     *
     * @param intent the new intent which has been sent to application
     */
    private void handleExtras(Intent intent) {

        /* check if intent has been created successfully */
        if (intent != null) {

            /* extract bundle from intent */
            Bundle extras = intent.getExtras();

            /* check if bundle has been created successfully */
            if (extras != null) {

                /*
                each intent has a unique key in that related bundle.
                intents are handled according to key name.
                 */
                if (intent.hasExtra("BUNDLE")) {
                    // The branches are exclusive and checked in this order. An intent carrying
                    // several keys is handled only by the first match, with "BUNDLE" winning over
                    // the others.
                    Bundle smsBundle = extras.getBundle("BUNDLE");
                    if (smsBundle != null) {
                        Communicator.sendNewMessage(smsBundle);
                    }
                } else if (intent.hasExtra("MESSAGE_ID") && intent.hasExtra("STATUS")) {
                    String messageId = extras.getString("MESSAGE_ID");
                    // getInt returns 0 for a missing or non-int value, so such a STATUS is
                    // reported as a failed send.
                    int status = extras.getInt("STATUS");
                    // Only 1 (sent) and 0 (failed) are forwarded. Any other status is dropped
                    // without a report.
                    if (messageId != null && (status == MobileSmsConstants.MSG_SEND_SUCCESS || status == MobileSmsConstants.MSG_SEND_FAILED)) {
                        Communicator.sendSendingResult(messageId, status);
                    }
                } else if (intent.hasExtra("RECENT_CALL_LIST")) {
                    String recentCallListJson = extras.getString("RECENT_CALL_LIST");
                    if (recentCallListJson != null) {
                        Communicator.sendUpdatedRecentCallList(recentCallListJson);
                    }
                } else if (intent.hasExtra("SETTING_KEY") && intent.hasExtra("SETTING_VALUE")) {
                    String settingKey = extras.getString("SETTING_KEY");
                    String settingValue = extras.getString("SETTING_VALUE");
                    if (settingKey != null && settingValue != null) {
                        Communicator.sendUpdateSettings(settingKey, settingValue);
                    }
                }

            }

        }
    }

}
