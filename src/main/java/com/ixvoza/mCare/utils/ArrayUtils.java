/*
 * Null-tolerant emptiness and minimum-length checks for arrays, plus factories that create
 * primitive arrays filled with one value.
 */
package com.ixvoza.mCare.utils;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

public final class ArrayUtils {
    public static boolean isEmpty(@Nullable Object[] array) {

        return array == null || array.length == 0;
    }

    /**
     * Null gives false even for minLength 0; a non-null array of length 3 passes for any minLength
     * from 0 to 3.
     */
    public static boolean hasMinLength(@Nullable Object[] array, @IntRange(from = 0) int minLength) {

        return array != null && array.length >= minLength;
    }

    public static boolean[] newBooleanArray(int length, boolean initialValue) {
        // Zero is rejected too, so these factories never return an empty array; length 3 with true
        // gives {true, true, true}. The float and int factories repeat the same check and fill.
        if (length <= 0) {
            throw new IllegalArgumentException("Size argument must be higher than zero");
        }
        boolean[] array = new boolean[length];
        for (int i = 0; i < length; i++) {
            array[i] = initialValue;
        }

        return array;
    }


    public static float[] newFloatArray(int length, float initialValue) {
        if (length <= 0) {
            throw new IllegalArgumentException("Size argument must be higher than zero");
        }
        float[] array = new float[length];
        for (int i = 0; i < length; i++) {
            array[i] = initialValue;
        }

        return array;
    }

    public static int[] newIntArray(int length, int initialValue) {
        if (length <= 0) {
            throw new IllegalArgumentException("Size argument must be higher than zero");
        }
        int[] array = new int[length];
        for (int i = 0; i < length; i++) {
            array[i] = initialValue;
        }

        return array;
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }
}
