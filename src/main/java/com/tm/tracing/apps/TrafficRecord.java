/*
 * One traffic interval for an app, with start and end times, byte and packet counts, and network,
 * foreground, screen and roaming flags. Live records come from the first constructor with end
 * equal to start and zero bytes. Stored records come from the second constructor, which unpacks a
 * state code that getState packs back. The divide methods scale bytes down and keep the old values
 * in snapshots, which the delta getters then report. accumulate merges a following record, and the
 * compare methods back TrafficRecordComparator.
 */
package com.tm.tracing.apps;

import com.network.apis.SystemInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrafficRecord {

    /**
     * Used only by copy, which sets every field itself.
     */
    private TrafficRecord() {
    }

    long startTime;
    long endTime;
    long rxBytes;
    long txBytes;
    long rxSnapshot;
    long txSnapshot;
    long rxPackets;
    long txPackets;
    boolean screenOn;
    boolean mobile;
    boolean roaming;
    boolean finished;
    long duration;
    int count;
    boolean foreground;
    /**
     * False for live records and true for those rebuilt from a stored state.
     */
    boolean valid = false;

    public TrafficRecord(long time, long rx_packets, long tx_packets, boolean isMobile, boolean isFg) {
        endTime = time;
        startTime = time;
        txBytes = 0;
        rxBytes = 0;
        rxPackets = rx_packets;
        txPackets = tx_packets;
        mobile = isMobile;
        screenOn = false;
        foreground = isFg;
        finished = false;
        duration = 0;
        count = 0;
        roaming = false;
    }

    /**
     * Rebuilds a finished record from a stored state code that packs mobile, foreground and
     * screen-on, the inverse of getState. Codes 4-7 have the screen on, 2, 3, 6 and 7 are mobile,
     * and odd codes are background. Unknown codes give mobile, foreground and screen on.
     */
    public TrafficRecord(long start, long end, long rxBytes, long rxPackets, long txBytes,
                         long txPackets, int state, long duration, int count, boolean roaming) {
        this.startTime = start;
        this.endTime = end;
        this.rxBytes = rxBytes;
        this.rxPackets = rxPackets;
        this.txBytes = txBytes;
        this.txPackets = txPackets;
        this.rxSnapshot = 0;
        this.txSnapshot = 0;
        this.finished = true;
        this.duration = duration;
        this.count = count;
        this.roaming = roaming;

        switch (state) {
            case 0:
                mobile = false;
                foreground = true;
                screenOn = false;
                break;
            case 1:
                mobile = false;
                foreground = false;
                screenOn = false;
                break;
            case 2:
                mobile = true;
                foreground = true;
                screenOn = false;
                break;
            case 3:
                mobile = true;
                foreground = false;
                screenOn = false;
                break;
            case 4:
                mobile = false;
                foreground = true;
                screenOn = true;
                break;
            case 5:
                mobile = false;
                foreground = false;
                screenOn = true;
                break;
            case 6:
                mobile = true;
                foreground = true;
                screenOn = true;
                break;
            case 7:
                mobile = true;
                foreground = false;
                screenOn = true;
                break;
            default:
                mobile = true;
                foreground = true;
                screenOn = true;
        }

        valid = true;
    }

    /**
     * Uses the clamped getTx, so any negative count compares equal to zero.
     */
    int compareTx(TrafficRecord r) {
        final long txBytes1 = getTx();
        final long txBytes2 = r.getTx();
        if (txBytes1 > txBytes2) {
            return 1;
        } else if (txBytes1 == txBytes2) {
            return 0;
        } else {
            return -1;
        }
    }

    public TrafficRecord copy() {
        TrafficRecord newRecord = new TrafficRecord();
        newRecord.rxBytes = this.rxBytes;
        newRecord.txBytes = this.txBytes;
        newRecord.foreground = this.foreground;
        newRecord.screenOn = this.screenOn;
        newRecord.mobile = this.mobile;
        newRecord.finished = this.finished;
        newRecord.roaming = this.roaming;
        newRecord.rxSnapshot = this.rxSnapshot;
        newRecord.startTime = this.startTime;
        newRecord.endTime = this.endTime;
        newRecord.rxPackets = this.rxPackets;
        newRecord.txPackets = this.txPackets;
        newRecord.count = this.count;
        newRecord.txSnapshot = this.txSnapshot;
        newRecord.duration = this.duration;
        newRecord.valid = this.valid;

        return newRecord;
    }

    /**
     * With a split above 1 the old count goes to the snapshot and the bytes are divided. For
     * example, 1000 bytes split by 4 leave 250, with a snapshot of 1000. A split of 1 or less, or
     * NaN, changes nothing.
     */
    public void divideRx(double mobileSplit) {
        if (mobileSplit > 1.0) {
            rxSnapshot = rxBytes;
            rxBytes = (long) (rxBytes / mobileSplit);
        }
    }

    /**
     * Infinity zeroes the sent bytes and keeps the old count in the snapshot; other splits act as
     * in divideRx.
     */
    public void divideTx(double mobileSplit) {
        if (mobileSplit == Double.POSITIVE_INFINITY) {
            txSnapshot = txBytes;
            txBytes = 0;
        } else if (mobileSplit > 1.0) {
            txSnapshot = txBytes;
            txBytes = (long) (txBytes / mobileSplit);
        }
    }

    public void accumulate(TrafficRecord r) {
        // Bytes, snapshots and duration are summed, while end time, packet counts and roaming take
        // r's values. Since endTime is replaced first, the count test below compares r's own end
        // and start. A zero-length r with count 3 adds 2, a zero-length r with count 0 adds
        // nothing, and any other r adds its full count.
        endTime = r.endTime;
        rxBytes += r.rxBytes;
        txBytes += r.txBytes;
        rxSnapshot += r.rxSnapshot;
        txSnapshot += r.txSnapshot;
        rxPackets = r.rxPackets;
        txPackets = r.txPackets;
        duration += r.duration;
        roaming = r.roaming;

        if (endTime == r.startTime && r.count > 0) {
            count += (r.count - 1);
        } else if (endTime != r.startTime) {
            count += r.count;
        }
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean sameNetworkAndForeground(TrafficRecord r) {
        return foreground == r.foreground && mobile == r.mobile;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
    }

    /**
     * Negative counts are reported as 0.
     */
    long getRx() {
        return rxBytes <= 0 ? 0 : rxBytes;
    }

    /**
     * Bytes removed by divideRx, and only while the screen is on and a positive snapshot exists. A
     * snapshot of 1000 with 250 bytes left gives 750.
     */
    long getRxDelta() {
        return !screenOn || rxSnapshot <= 0 ? 0 : rxSnapshot - rxBytes;
    }

    public long getRxSnapshot() {
        return rxSnapshot;
    }

    public long getTxSnapshot() {
        return txSnapshot;
    }

    long getTx() {
        return txBytes <= 0 ? 0 : txBytes;
    }

    long getTxDelta() {
        return !screenOn || txSnapshot <= 0 ? 0 : txSnapshot - txBytes;
    }

    boolean isSameCycle(int cycleStartDate, Calendar currentCal, Calendar recordCal) {
        // Both calendars are changed. Each date before cycleStartDate moves back one month, so
        // both land in the month their cycle began. With cycle day 15, now on March 10 and a
        // record on February 20, both map to February and the result is true.
        currentCal.setTimeInMillis(SystemInfo.getNowMillis());
        recordCal.setTimeInMillis(startTime);

        int now = currentCal.get(Calendar.DAY_OF_MONTH);
        int start = recordCal.get(Calendar.DAY_OF_MONTH);

        if (now < cycleStartDate) {
            currentCal.add(Calendar.MONTH, -1);
        }

        if (start < cycleStartDate) {
            recordCal.add(Calendar.MONTH, -1);
        }

        return recordCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH)
                && recordCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR);
    }

    /**
     * Sums the clamped rx and tx of each record before comparing.
     */
    int compareTotal(TrafficRecord r) {
        final long txBytes1 = getRx() + getTx();
        final long txBytes2 = r.getRx() + r.getTx();

        if (txBytes1 > txBytes2) {
            return 1;
        } else if (txBytes1 == txBytes2) {
            return 0;
        } else {
            return -1;
        }
    }

    int compareRx(TrafficRecord r) {
        final long mRxBytes1 = getRx();
        final long rxBytes2 = r.getRx();
        if (mRxBytes1 > rxBytes2) {
            return 1;
        } else if (mRxBytes1 == rxBytes2) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Reads the raw fields, so negative counts never count as traffic.
     */
    boolean hasTraffic() {
        return txBytes > 0 || rxBytes > 0;
    }

    GregorianCalendar getStartCalendar(GregorianCalendar calendar) {
        calendar.setTimeInMillis(startTime);
        return calendar;
    }

    /**
     * Only the month moves back when the start day is before the cycle day; the day of month and
     * time of day are kept.
     */
    GregorianCalendar getCycleStart(int cycle, GregorianCalendar calendar) {
        calendar.setTimeInMillis(startTime);
        if (calendar.get(Calendar.DATE) < cycle) {
            calendar.add(Calendar.MONTH, -1);
        }

        return calendar;
    }

    /**
     * Inverse of the stored-state constructor: screen on adds 4, mobile adds 2 and background adds
     * 1. A mobile background record with the screen on gives 7.
     */
    public int getState() {
        if (this.mobile && this.foreground && !this.screenOn) {
            return 2;
        } else if (this.mobile && !this.foreground && !this.screenOn) {
            return 3;
        } else if (!this.mobile && this.foreground && !this.screenOn) {
            return 0;
        } else if (!this.mobile && !this.foreground && !this.screenOn) {
            return 1;
        } else if (this.mobile && this.foreground && this.screenOn) {
            return 6;
        } else if (this.mobile && !this.foreground && this.screenOn) {
            return 7;
        } else if (!this.mobile && this.foreground && this.screenOn) {
            return 4;
        }
        return !this.mobile && !this.foreground && this.screenOn ? 5 : 0;
    }
}
