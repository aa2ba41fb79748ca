/*
 * Abstract call type whose result is Void; it fixes ResultT of ResponseTaskApiCall, so subclasses
 * supply only the client and request types.
 */
package com.huawei.hms.nearby;

import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.nearby.message.BaseRequest;

/**
 * NearbyVoidApiCall
 *
 */
public abstract class NearbyVoidApiCall<ClientT extends AnyClient, RequestT extends BaseRequest>
    extends ResponseTaskApiCall<ClientT, RequestT, Void> {
    /**
     * Constructor
     *
     * @param url request uri
     * @param request RequestT
     */
    public NearbyVoidApiCall(String url, RequestT request) {
        // Passes the URL to the parent as its apiMethod; the parent JSON-encodes and compresses
        // the request.
        super(url, request);
    }
}
