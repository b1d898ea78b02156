/*
 * Sends JSON messages from the watch to every connected Wearable node on one message path. Each
 * public send method builds a JSONObject with a "type" key plus its own fields, encodes it as
 * UTF-8 bytes and hands it to sendToConnectedNodes. That method creates its own GoogleApiClient,
 * asks for the connected nodes and sends the same bytes to each one. No client or state is shared
 * between calls, and each client is disconnected from inside the result callbacks.
 */
package net.brasatia.touchone.touchonemessaging;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class Communicator {
    /**
     * Path used for every send; the receiving node has to listen on this same string to get these
     * messages.
     */
    public  final static String COMMUNICATION_WEARABLE_MOBILE = "/communication_wearable_mobile";

    /**
     * Returns at once while the node lookup and sends complete later in callbacks, so callers get
     * no result or error back.
     */
    private static void sendToConnectedNodes(Context context, final byte[] data) {
        final GoogleApiClient googleApiClient =
                new GoogleApiClient.Builder(context).addApi(Wearable.API).build();

        // A freshly built client starts disconnected, so this branch runs on every call; connect()
        // is asynchronous and returns before the connection is up.
        if( !googleApiClient.isConnected() ) {
            googleApiClient.connect();
        }

        Wearable.NodeApi.getConnectedNodes(googleApiClient)
                .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(@NonNull NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        Collection<Node> nodes = getConnectedNodesResult.getNodes();
                        // The client is disconnected once every node has answered its send.
                        final int[] unanswered = {nodes.size()};
                        // With no nodes no send callback will ever fire, so the client has to be
                        // released here instead.
                        if (nodes.isEmpty()) {
                            googleApiClient.disconnect();
                        }
                        for (Node node : nodes) {
                            String nodeId = node.getId();
                            if (nodeId != null) {
                                Wearable.MessageApi.sendMessage(googleApiClient, nodeId,
                                        COMMUNICATION_WEARABLE_MOBILE, data).setResultCallback(
                                        new ResultCallback<MessageApi.SendMessageResult>() {
                                            @Override
                                            public void onResult(@NonNull MessageApi.SendMessageResult sendMessageResult) {
                                                if (--unanswered[0] == 0) {
                                                    googleApiClient.disconnect();
                                                }
                                            }
                                        }
                                );
                            }
                        }
                    }
                });
    }

    /**
     * Builds {"type":"SendMsg", phone_number, msg_guid, msg_body} and sends it to every connected
     * node; a JSONException is only printed, so any keys added before it are still sent.
     */
    public static void sendSMS(Context context, String phoneNumber, String msgGuid, String msgBody) {
        JSONObject finalObj = new JSONObject();
        try {
            finalObj.put("type", "SendMsg");
            finalObj.put("phone_number", phoneNumber);
            finalObj.put("msg_guid", msgGuid);
            finalObj.put("msg_body", msgBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // UTF-8 is tried first; if the runtime reports it unsupported, the string is encoded with
        // the platform default charset instead.
        try {
            sendToConnectedNodes(context, finalObj.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sendToConnectedNodes(context, finalObj.toString().getBytes());
        }
    }

    /**
     * Same pattern as sendSMS, with type "synchronize_feedback" and the single synchronize_result
     * field.
     */
    public static void sendDatabaseSyncFeedback(Context context, String synchronizeResult) {
        JSONObject finalObj = new JSONObject();
        try {
            finalObj.put("type", "synchronize_feedback");
            finalObj.put("synchronize_result", synchronizeResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            sendToConnectedNodes(context, finalObj.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sendToConnectedNodes(context, finalObj.toString().getBytes());
        }
    }
}
