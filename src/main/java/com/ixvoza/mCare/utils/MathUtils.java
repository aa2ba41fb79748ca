package com.ixvoza.mCare.utils;

import java.security.SecureRandom;
import java.util.Random;

public final class MathUtils {
    /**
     * This is linear mapping. For example, 5 in [0,10] maps to 150 in [100,200]. Equal small-range
     * bounds divide by zero, which gives Infinity or NaN rather than throwing.
     */
    public static float mapRange(float value, float smallRangeMin, float smallRangeMax, float bigRangeMin,
                                 float bigRangeMax) {
        return ((value - smallRangeMin) * (bigRangeMax - bigRangeMin)) / (smallRangeMax - smallRangeMin)
                + bigRangeMin;
    }

    /**
     * Works like map range but in reverse order. Can be used to update animations.
     *
     * @param value float
     * @param min   float
     * @param max   float
     * @param start float
     * @param end   float
     * @return float
     */
    public static float reverseMapRange(float value, float min, float max, float start, float end) {
        // This turns value into min + max - value. With min 0, max 1, start 0 and end 100, a value of
        // 0.25 becomes 0.75 and returns 75.
        value = min + max - value;
        return mapRange(value, min, max, start, end);
    }


    /**
     * Generates a simple random integer passed to timestamp in order to have quasi unique id
     *
     * @return the generated id
     */
    public static String generateRandomId() {
        Random randomGenerator = new SecureRandom();
        // The random part lies in [0, Integer.MAX_VALUE - 1]. The suffix is the time in seconds,
        // so two ids made in the same second differ only by the random part.
        int randomInt = randomGenerator.nextInt(Integer.MAX_VALUE);

        return String.valueOf(randomInt) + "-" + (System.currentTimeMillis() / 1000);
    }

    /**
     * Returns the normalized angle [0 , 360]
     *
     * @param angle the angle to be normalized
     * @return the normalized angle
     */
    public static float normalizeAngle(float angle) {
        // Java's % keeps the sign of the dividend, so the result lies in (-360, 360) before negative
        // values are shifted up by 360. For example, 450 gives 90.
        angle = angle % 360;
        if (angle < 0) angle += 360;
        return angle;
    }
}
