/*
 * Small static helpers: a null-tolerant Reference dereference, a check for classes declared inside
 * a method, and rendering a Throwable's printed stack trace to a String.
 */
package com.ixvoza.mCare.utils;

import androidx.annotation.NonNull;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.Reference;

public final class ReflectionUtils {
    // =============================================================================
    // Public methods
    // =============================================================================

    public static <T> T getReferent(Reference<T> potentialReference) {
        return potentialReference != null ? potentialReference.get() : null;
    }

    public static boolean isLocalOrAnonymous(@NonNull Object o) {
        // getEnclosingMethod is non-null only for local or anonymous classes declared in a method,
        // not in a constructor or initializer.
        return o.getClass().getEnclosingMethod() != null;
    }

    public static String stackTraceToString(@NonNull Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }
}
