// Stand-in for Google Play services' MessageApi (not served by any registry): a message sent to a
// registered device is kept in that node's received list; an unknown node fails.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        Node node = Wearable.findNode(nodeId);
        if (node != null) {
            node.received().add(new MessageEvent(path, data));
        }
        return new PendingResult<>(new SendMessageResult(node != null ? Status.SUCCESS : Status.FAILURE));
    }

    public static class SendMessageResult implements Result {

        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
