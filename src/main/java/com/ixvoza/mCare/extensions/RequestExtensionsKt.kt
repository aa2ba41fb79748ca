package com.ixvoza.mCare.extensions

import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.executors.bindings.ServiceCallTask
import com.ixvoza.mCare.model.requests.SessionAwareRequest
import com.ixvoza.mCare.model.responses.BaseResponse

/**
 * Runs the optional block on the request before handing it to the default executor. Listeners are
 * attached to the returned task.
 */
fun <T : SessionAwareRequest<R>, R : BaseResponse> requestTask(request: T, block: (T.() -> Unit)? = null): ServiceCallTask<R> {
    return TaskExecutor.getDefault().submitRequest(if (block == null) request else request.apply(block))
}

/** The same call in the receiver form that most callers use: request.requestTask { ... }. */
fun <T : SessionAwareRequest<R>, R : BaseResponse> T.requestTask(block: (T.() -> Unit)? = null): ServiceCallTask<R> = requestTask(this, block)
