/*
 * Mutable record of a direction, type, timestamp and value whose equality and hash cover
 * timestamp, type and direction but not value.
 */
package com.tm.monitoring;

public final class CdrData {
    public int direction;
    public int type;
    public long timestamp;
    public int value;

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && getClass() == o.getClass()) {
            CdrData other = (CdrData) o;
            // value is ignored, so two records differing only in value are equal and a HashSet
            // keeps just the first.
            return timestamp == other.timestamp && type == other.type && direction == other.direction;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into 32 bits by XOR of its high and low halves, then mixes in
        // type and direction with the 31 multiplier. It uses the same fields equals compares.
        int i = (int) (timestamp ^ timestamp >>> 32);
        i = 31 * i + type;
        i = 31 * i + direction;
        return i;
    }

    @Override
    public String toString() {
        return "CDRData{ts=" + timestamp + ", type=" + type + ", dir=" + direction + ", value=" + value + '}';
    }

    /**
     * timestamp and value stay 0 until set.
     */
    public CdrData(int type, int direction) {
        this.type = type;
        this.direction = direction;
    }

    public CdrData() {
    }
}
