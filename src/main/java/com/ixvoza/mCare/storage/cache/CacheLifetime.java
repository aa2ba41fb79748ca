/*
 * Reports the same lifetime, 60, for every class; the argument is not read.
 */
package com.ixvoza.mCare.storage.cache;

public class CacheLifetime {

    public static long getLifetime(Class c) {
        return 60;
    }

}
