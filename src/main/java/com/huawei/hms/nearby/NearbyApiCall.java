/*
 * Abstract base for void-result Nearby calls that also hold the FrameworkManager singleton;
 * request encoding and response handling come from the parent classes.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.nearby.framework.internal.FrameworkManager;
import com.huawei.hms.nearby.message.BaseRequest;

/**
 * NearbyApiCall.
 *
 */
public abstract class NearbyApiCall<ClientT extends AnyClient, RequestT extends BaseRequest>
        extends NearbyVoidApiCall<ClientT, RequestT> {
    /**
     * NearbyFramework Manager.
     */
    protected final FrameworkManager framework;

    /**
     * Constructor
     *
     * @param url     request uri
     * @param request RequestT
     */
    public NearbyApiCall(String url, RequestT request) {
        super(url, request);
        // Resolved once per call object and kept in a final field for subclasses.
        framework = FrameworkManager.getInstance();
    }
}
