/*
 * Treats a null set the same as an empty one in emptiness checks.
 */
package com.ixvoza.mCare.utils;

import java.util.Set;

public final class SetUtils {

    public static boolean isNullOrEmpty(Set<?> set) {
        return set == null || set.isEmpty();
    }

}
