package com.tm.monitoring.calls;

import com.tm.util.Codec;

/**
 * One entry of the system call log: time, duration in seconds, CallLog.Calls type and a hash of
 * the number's last six digits (the number itself is not kept).
 */
public class CallEntry {

    private final long timestamp;
    private final int duration;
    private final int type;
    private final String numberHash;
    private long secondTimestamp = -1;

    public CallEntry(long timestamp, int duration, int type, String number) {
        this.timestamp = timestamp;
        this.duration = duration;
        this.type = type;
        this.numberHash = hashNumber(number);
    }

    /** Hex hash of the last six characters of the number, as CallMonitor hashes incoming numbers. */
    static String hashNumber(String number) {
        if (number == null || number.isEmpty()) {
            return number;
        }
        return Long.toHexString(Codec.crc64(number.substring(Math.max(0, number.length() - 6))));
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    public String getNumberHash() {
        return numberHash;
    }

    /** The time at which the monitor saw the call end. */
    public void setSecondTimestamp(long secondTimestamp) {
        this.secondTimestamp = secondTimestamp;
    }

    public void appendTo(StringBuilder report) {
        report.append("callLog{").append(timestamp).append('|').append(duration).append('|')
                .append(type).append('|').append(secondTimestamp).append("}");
    }
}
