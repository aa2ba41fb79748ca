package com.tm.util;

import java.util.Locale;

import com.ixvoza.netperform.NetPerformException;

public class Validator {


    /**
     * Verify that an integer value is within the specified range.
     *
     * @param value the value
     * @param min   minimal allowed value
     * @param max   maximal allowed value
     * @param name  name of the value
     * @return value
     */
    public static int checkRange(int value, int min, int max, String name) {
        if (value < min) {
            throw new NetPerformException(String.format(Locale.US, "%s:%s is out of range of [%d..%d] (too low)", name, value, min, max));
        }
        if (value > max) {
            throw new NetPerformException(String.format(Locale.US, "%s:%s is out of range of [%d..%d] (too high)", name, value, min, max));
        }
        return value;
    }

    /**
     * Verify that the provided reference is not null.
     *
     * @param t    reference to verify
     * @param name name of the object
     * @param <T>  type of the object
     * @return the reference
     */
    public static <T> T requireNotNull(T t, String name) {
        if (t == null) {
            throw new NetPerformException(String.format(Locale.US, "%s must not be null!", name));
        } else {
            return t;
        }
    }
}
