/*
 * Static guard helpers that validate a reference, a string, an argument or a state, and either
 * return the checked value or throw the matching unchecked exception, with the given message
 * turned into text.
 */
package com.huawei.hms.nearby.common.internal;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Objects;

/**
 * common tool class
 */
public final class Preconditions2 {

    /**
     * Throws NullPointerException with the fixed text "null reference" when the reference is null.
     */
    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference, "null reference");
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns any message object into text, so a null message produces the
            // text "null".
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static String checkNotEmpty(String string, Object errorMessage) {
        // TextUtils.isEmpty rejects both null and zero-length strings with
        // IllegalArgumentException.
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return string;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static void checkArgument(boolean expression, String errorMessage, Object... args) {
        if (!expression) {
            // locale setting string format by ENGLISH.
            throw new IllegalArgumentException(String.format(Locale.ENGLISH, errorMessage, args));
        }
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
