// Stand-in for Google Play services' CapabilityApi (not served by any registry): answers from the
// registered devices that advertise a capability, and tells its listeners when the devices change.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class CapabilityApi {

    public static final int FILTER_REACHABLE = 1;

    public interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    final Map<CapabilityListener, String> listeners = new LinkedHashMap<>();

    /**
     * No capability (null) when no registered device advertises it.
     */
    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter) {
        // nodeFilter is ignored; the library's FILTER_REACHABLE drops unreachable nodes.
        CapabilityInfo info = capabilityInfo(capability);
        return new PendingResult<>(new GetCapabilityResult(info.getNodes().isEmpty() ? null : info));
    }

    public PendingResult<Status> addCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        // Keyed by listener: adding it again replaces its capability, unlike the library.
        listeners.put(listener, capability);
        return new PendingResult<>(Status.SUCCESS);
    }

    public PendingResult<Status> removeCapabilityListener(GoogleApiClient client, CapabilityListener listener, String capability) {
        listeners.remove(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    void notifyListeners() {
        for (Map.Entry<CapabilityListener, String> entry : new LinkedHashMap<>(listeners).entrySet()) {
            entry.getKey().onCapabilityChanged(capabilityInfo(entry.getValue()));
        }
    }

    private static CapabilityInfo capabilityInfo(String capability) {
        Set<Node> capable = new LinkedHashSet<>();
        for (Node node : Wearable.nodes) {
            if (node.hasCapability(capability)) {
                capable.add(node);
            }
        }
        return new CapabilityInfo(capable);
    }

    public static class GetCapabilityResult implements Result {

        private final CapabilityInfo capability;

        GetCapabilityResult(CapabilityInfo capability) {
            this.capability = capability;
        }

        public CapabilityInfo getCapability() {
            return capability;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }
}
