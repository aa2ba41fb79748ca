package com.huawei.hms.nearby;

import com.huawei.hms.nearby.transfer.Data;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores endpoints related transfer sessions
 * and its progress.
 */
public class PayloadStateMap {

    /**
     * The key of states maps is endpoint id.
     * The value is a map with transfer id as the key and state as the value.
     */
    private Map<String, Map<Long, TransferState>> states = new HashMap<>();

    public PayloadStateMap() {
    }

    /**
     * Get states according to the endpoint id.
     *
     * @param endpointId Endpoint id.
     * @return Type of map of transfer id as the key and state as the value.
     */
    public Map<Long, TransferState> getStates(String endpointId) {
        // Returns the stored inner map itself, so changes through it affect this store. Returns
        // null when the endpoint has no tracked transfers.
        return states.get(endpointId);
    }

    /**
     * Clears the state map.
     *
     */
    public void clear() {
        states.clear();
    }

    /**
     * Remove one state from the map according to endpoint id and transfer id.
     *
     * @param endpointId  Endpoint id.
     * @param id  Transfer id.
     */
    public void removeState(String endpointId, long id) {
        // An unknown endpoint or id is a no-op.
        Map<Long, TransferState> endpointState = states.get(endpointId);
        if (endpointState == null) {
            return;
        }
        endpointState.remove(id);
        // If the transfers map is empty after we remove the update,
        // we also need to remove the entry from the state map.
        if (endpointState.size() == 0) {
            // Keeps the rule that every stored endpoint has at least one transfer, so getStates
            // gives null rather than an empty map.
            states.remove(endpointId);
        }
    }

    /**
     * Update status information.
     *
     * @param endpointId The id of the endpoint.
     * @param id The payload id.
     * @param total The total size of the payload.
     * @param transferred Current transferred size of the payload.
     *
     */
    public void updateState(String endpointId, long id, long total, long transferred) {
        // Only transfers already added are updated. An unknown endpoint or payload id is ignored
        // silently, with no entry created.
        Map<Long, TransferState> endpointState = states.get(endpointId);
        if (endpointState == null) {
            return;
        }
        TransferState state = endpointState.get(id);
        if (state != null) {
            state.setTotal(total);
            state.setTransferred(transferred);
        }
    }

    /**
     * Add endpoint to status map.
     *
     * @param endpointId The id of the endpoint.
     * @param payload Payload.
     */
    public void addState(String endpointId, Data payload) {
        // Re-adding an existing payload id resets its progress to 0 of 0. The maps are plain
        // HashMaps, so callers must serialize access.
        Map<Long, TransferState> oneEndpointTransfers = states.get(endpointId);
        if (oneEndpointTransfers == null) {
            oneEndpointTransfers = new HashMap<>();
        }
        oneEndpointTransfers.put(payload.getId(), new TransferState(0, 0));
        states.put(endpointId, oneEndpointTransfers);
    }

    /**
     * transfer state
     */
    public static class TransferState
    {
        /**
         * transfer state, contains 2 parameters
         * @param total file size
         * @param transferred current send size
         */
        public TransferState(long total, long transferred) {
            // addState starts both values at 0. Values are stored as given, with no check that
            // transferred stays at or below total.
            this.total = total;
            this.transferred = transferred;
        }

        public long getTransferred() {
            return transferred;
        }

        public void setTransferred(long transferred) {
            this.transferred = transferred;
        }

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        /**
         * file size
         */
        private long total;

        /**
         * transfer size
         */
        private long transferred;
    }
}
