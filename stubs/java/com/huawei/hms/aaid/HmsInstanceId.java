// Stand-in for Huawei's HmsInstanceId (the HMS Core service is a host that can't run here): as HMS Core does, it
// hands out the app's own anonymous id (AAID), made once and kept in the app's private storage for its install.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId {
    private final SharedPreferences storage;

    private HmsInstanceId(Context context) {
        storage = context.getApplicationContext().getSharedPreferences("aaid", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getId() {
        synchronized (HmsInstanceId.class) {
            String id = storage.getString("aaid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                storage.edit().putString("aaid", id).commit();
            }
            return id;
        }
    }
}
