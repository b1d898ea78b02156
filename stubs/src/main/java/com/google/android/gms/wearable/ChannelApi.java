// Stand-in for Google Play services' ChannelApi (not served by any registry): opens a channel to a
// registered device; an unknown node fails.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ChannelApi {

    public PendingResult<OpenChannelResult> openChannel(GoogleApiClient client, String nodeId, String path) {
        Node node = Wearable.findNode(nodeId);
        return new PendingResult<>(node == null ? new OpenChannelResult(Status.FAILURE, null)
                : new OpenChannelResult(Status.SUCCESS, new Channel(node, path)));
    }

    public static class OpenChannelResult implements Result {

        private final Status status;
        private final Channel channel;

        OpenChannelResult(Status status, Channel channel) {
            this.status = status;
            this.channel = channel;
        }

        public Channel getChannel() {
            return channel;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }
}
