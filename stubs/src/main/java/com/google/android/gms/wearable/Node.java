// Stand-in for Google Play services' Node (not served by any registry): a connected device. What
// is sent to it, messages and files alike, is kept in received() in the order it was sent.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Node {

    private final String id;
    private final String displayName;
    private final boolean nearby;
    private final List<String> capabilities;
    private final List<MessageEvent> received = new ArrayList<>();

    Node(String id, String displayName, boolean nearby, String... capabilities) {
        this.id = id;
        this.displayName = displayName;
        this.nearby = nearby;
        this.capabilities = Arrays.asList(capabilities);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isNearby() {
        return nearby;
    }

    public List<MessageEvent> received() {
        return received;
    }

    boolean hasCapability(String capability) {
        return capabilities.contains(capability);
    }
}
