// Stand-in for Huawei's HMF tasks library (com.huawei.hmf:tasks, not served): called members only.
package com.huawei.hmf.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
