package com.ixvoza.netperform.speedtest;

public enum SpeedTestAveragingMode{

    /**
     * Averaging all values.
     */
    AVERAGE(0),
    /**
     * Ignoring the best 10% and worst 40% of the values.
     */
    SKIP_BEST10_WORST40(1),
    /**
     * Ignoring the best 10% and worst 30% of the values.
     */
    SKIP_BEST10_WORST30(2);

    private final int code;
    SpeedTestAveragingMode(int code) {
        this.code = code;
    }

    /**
     * Only 0 and 2 map exactly. Any other code, including unknown ones, gives SKIP_BEST10_WORST40.
     */
    public static SpeedTestAveragingMode fromCode(int code) {
        switch(code){
            case 2: return SKIP_BEST10_WORST30;
            case 0: return AVERAGE;
            default: return SKIP_BEST10_WORST40;
        }
    }

    public int getCode() {
        return code;
    }
}
