package com.tm.tracing.facetime;

import android.util.SparseArray;

/**
 * Foreground time of one app, per hour of the day: for each hour the time spent in the foreground
 * (ms) and how many times the app came to the foreground. StatsDatabase stores it in table FT.
 */
public class FaceTimeSession {

    public static class HourSlot {
        public int duration;
        public int count;
    }

    private final String name;
    private final SparseArray<HourSlot> slots = new SparseArray<>();

    public FaceTimeSession(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SparseArray<HourSlot> getSlots() {
        return slots;
    }

    public void setSlot(int startHour, int duration, int count) {
        final HourSlot slot = new HourSlot();
        slot.duration = duration;
        slot.count = count;
        slots.put(startHour, slot);
    }

    /** Adds one foreground period that began in the given hour. */
    public void addSlot(int startHour, int duration) {
        HourSlot slot = slots.get(startHour);
        if (slot == null) {
            slot = new HourSlot();
            slots.put(startHour, slot);
        }
        slot.duration += duration;
        slot.count++;
    }
}
