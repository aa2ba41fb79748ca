/*
 * Holds the result code and optional Intent from a connection request; isResultOk is true only
 * when the code equals exactly 1212.
 */
package com.huawei.hms.nearby;

import android.content.Intent;

public class ActivityResultHolder {

    private Intent resultData;

    private int resultCode;

    public ActivityResultHolder(int resultCode, Intent resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    public ActivityResultHolder(int resultCode, String resultData) {
        this.resultCode = resultCode;
    }

    public Intent getResultData() {
        return resultData;
    }

    public boolean isResultOk(){
        return resultCode == 1212;
    }

}
