// Stand-in for Google Play services' Wearable entry point (not served by any registry; the real
// phone-watch link runs through the Play services app of a device). It holds the devices a run
// connects with registerNode: the node calls answer from them, and what is sent to a node is kept
// in that node's received list.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.List;

public final class Wearable {

    public static final Api API = new Api("Wearable.API");
    public static final NodeApi NodeApi = new NodeApi();
    public static final CapabilityApi CapabilityApi = new CapabilityApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final ChannelApi ChannelApi = new ChannelApi();

    static final List<Node> nodes = new ArrayList<>();

    private Wearable() {
    }

    /**
     * Connects a device, or replaces the one with the same id, and tells the capability listeners.
     */
    public static Node registerNode(String id, String displayName, boolean nearby, String... capabilities) {
        Node node = new Node(id, displayName, nearby, capabilities);
        nodes.remove(findNode(id));
        nodes.add(node);
        CapabilityApi.notifyListeners();
        return node;
    }

    /**
     * Disconnects every device and forgets every listener, as a fresh link has none.
     */
    public static void reset() {
        nodes.clear();
        CapabilityApi.listeners.clear();
    }

    static Node findNode(String id) {
        for (Node node : nodes) {
            if (node.getId().equals(id)) {
                return node;
            }
        }
        return null;
    }
}
