// Stand-in for the HMS Core SDK base library (com.huawei.hms:base, not served): called members only.
package com.huawei.hms.common.internal;

import com.huawei.hmf.tasks.TaskCompletionSource;

/** One call to an HMS Core API: its URI, its request body, and what to do with the answer. */
public abstract class TaskApiCall<ClientT extends AnyClient, ResultT> {
    private final String uri;
    private final String requestJson;

    public TaskApiCall(String uri, String requestJson) {
        this.uri = uri;
        this.requestJson = requestJson;
    }

    public String getUri() {
        return uri;
    }

    public String getRequestJson() {
        return requestJson;
    }

    public final void onResponse(ClientT client, ResponseErrorCode errorCode, String body,
                                 TaskCompletionSource<ResultT> taskSource) {
        doExecute(client, errorCode, body, taskSource);
    }

    protected abstract void doExecute(ClientT client, ResponseErrorCode errorCode, String body,
                                      TaskCompletionSource<ResultT> taskSource);
}
