/*
 * Stores a Parcelable inside a Bundle, using the same name both as the intent extra key and as the
 * key inside the Bundle. getParcelableExtra unwraps it the same way.
 */
package com.tm.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class IntentUtils {

    public static Intent putParcelableExtra(Intent intent, String name, Parcelable data){
        Bundle wrapper = new Bundle();
        wrapper.putParcelable(name, data);
        return intent.putExtra(name, wrapper);
    }

    @Nullable
    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String name)
    {
        // A missing extra makes getBundleExtra return null, and the resulting exception, like any
        // other, ends in a return of null. The ErrorLogger call records nothing.
        try {
            final Bundle wrapper = intent.getBundleExtra(name);
            return wrapper.getParcelable(name);
        } catch (Exception ex) {
            ErrorLogger.info("IntentUtils", ex.getMessage());
            return null;
        }
    }
}
