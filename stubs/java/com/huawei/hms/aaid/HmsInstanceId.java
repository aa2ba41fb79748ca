// Stand-in for Huawei's HmsInstanceId (the HMS Core service is a host that can't run here): holds the id
// that the push host last delivered (set by a test or the start); null until one is delivered.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private static final HmsInstanceId INSTANCE = new HmsInstanceId();
    private volatile String id;

    public static HmsInstanceId getInstance(Context context) {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
