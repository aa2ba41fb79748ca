// Stand-in for Huawei's HMF tasks library (com.huawei.hmf:tasks, not served): called members only.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
