package com.tm.monitoring.calls.counter;

/**
 * Rounds counter values up using a minimum value and a step increment. Values
 * up to the minimum are treated as the minimum, and larger values are rounded
 * up so that the part above the minimum is a multiple of the step.
 */
public class CounterRounding {

    private int minValue = 1;
    private int step = 1;

    public int getMinValue() {
        return minValue;
    }

    /**
     * Non-positive values give 0. Example with min 60 and step 30: 40 gives 60, 75 gives 90, and
     * 120 stays 120.
     */
    public long roundUpToStep(long value) {
        if (value <= 0) {
            return 0;
        }

        // A min or step below 1 is used as 1, so the modulo below never divides by zero.
        int safeMin = Math.max(minValue, 1);
        int safeStep = Math.max(step, 1);

        if (value <= safeMin) {
            return safeMin;
        }

        long remainder = (value - safeMin) % safeStep;
        if (remainder > 0) {
            return value + (safeStep - remainder);
        }

        return value;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
