package com.tm.location;

import android.annotation.TargetApi;
import android.location.Location;
import android.os.Build;

import com.network.apis.LocationApi;
import com.tm.monitoring.MonitorManager;
import com.tm.qos.ServiceStateSnapshot;
import com.lanberio.runtime.DeviceRuntime;
import com.tm.signal.rosignal.SignalInfo;
import com.tm.util.time.TimeUtils;

/**
 * One location fix with cell, quality and extra context, serialised by appendTo.
 */
public class LocationRecord {

    private int longitude;
    private int latitude;
    protected long timestamp;
    private CharSequence label;
    protected SignalInfo cellSignal;
    private StringBuilder extraData;
    private int qualityIndex = -1;
    private short accuracy;
    private short speed;
    private byte providerType;
    private long elapsedTime = 0;
    private int altitude = -1;
    private short verticalAccuracy = -1;


    /**
     * A nonzero cellScanTime is written as a t{} block.
     */
    LocationRecord(Location location, String label,
                   ServiceStateSnapshot serviceStateSnapshot, int networkType,
                   SignalInfo signalInfo, long cellScanTime, StringBuilder extraData) {
        this(location, label, serviceStateSnapshot, extraData);
        this.elapsedTime = cellScanTime;
        this.cellSignal = signalInfo;
    }


    LocationRecord(Location location, String label, ServiceStateSnapshot serviceStateSnapshot, StringBuilder extraData) {
        // Degrees times 1E6 stored as int, for example 13.405 degrees becomes 13405000.
        longitude = clampToInt(location.getLongitude() * 1E6);
        latitude = clampToInt(location.getLatitude() * 1E6);
        timestamp = location.getTime();
        this.extraData = extraData;

        // -1 marks a missing value. clampToShort never returns -1, so a real value of -1 cannot be
        // mistaken for a missing one.
        if (location.hasAccuracy()) {
            accuracy = clampToShort(location.getAccuracy());
        } else {
            accuracy = -1;
        }

        if (location.hasSpeed()) {
            speed = clampToShort(location.getSpeed());
        } else {
            speed = -1;
        }

        this.providerType = LocationApi.getProviderType(location);
        this.label = label;

        if (serviceStateSnapshot != null) {
            qualityIndex = serviceStateSnapshot.getState();
        }
        applyVerticalAccuracy(location);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void applyVerticalAccuracy(Location location) {
        // Below API 26, altitude and vertical accuracy stay -1 and no alt block is written.
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.O) {
                if (location.hasVerticalAccuracy()) {
                    verticalAccuracy = clampToShort(location.getVerticalAccuracyMeters());
                }
                if(verticalAccuracy!=-1){
                    altitude = clampToInt(location.getAltitude());

                }
        }
    }

    /**
     * Saturates at the int limits; NaN fails both comparisons and casts to 0.
     */
    private static int clampToInt(double value) {
        if (value >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value <= Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        return (int) value;
    }

    /**
     * Truncates toward zero and saturates, for example 12.7 becomes 12 and -1.5 becomes -2.
     */
    private static short clampToShort(double value) {
        if (value >= Short.MAX_VALUE) {
            return Short.MAX_VALUE;
        }
        if (value <= Short.MIN_VALUE) {
            return Short.MIN_VALUE;
        }

        //Exclude -1 for our protocol - we wanna have distinguishable values
        short convertedValue = (short) value;
        return convertedValue == -1 ? -2 : convertedValue;

    }


    /**
     * Writes l{x{lon#lat#time#provider#acc[#speed]}...} with longitude, latitude and time in hex.
     * A missing accuracy still leaves its separator so speed keeps its position. The outer brace
     * is always closed, even after an exception.
     */
    public void appendTo(StringBuilder str) {
        if (str == null) {
            return;
        }
        try {
            str.append("l{");

            str.append("x{");

            str.append(Integer.toHexString(longitude));
            str.append("#");
            str.append(Integer.toHexString(latitude));
            str.append("#");

            str.append(Long.toHexString(timestamp));
            str.append("#");
            str.append(providerType);

            if (accuracy != -1) {
                str.append("#");
                str.append(accuracy);
            } else str.append("#");
            if (speed != -1) {
                str.append("#");
                str.append(speed);
            }
            str.append("}");
            if (label != null && label.length() > 0) {
                str.append("c{");
                str.append(label);
                str.append("}");
            }
            if (cellSignal != null) {
                str.append(cellSignal.toMessage());
            }
            str.append("s{");
            str.append(qualityIndex);
            str.append("}");

            if (elapsedTime != 0) {
                str.append("t{");
                str.append(TimeUtils.formatTimeWithOffset(elapsedTime));
                str.append("}");
            }
            // Only content longer than one character is appended.
            if (extraData != null && extraData.length() > 1) {
                str.append(extraData);
            }

            if (verticalAccuracy != -1) {
                str.append("alt{");
                str.append("a{");
                str.append(Integer.toHexString(altitude));
                str.append("}");
                str.append("ac{");
                str.append(verticalAccuracy);
                str.append("}");
                str.append("}");
            }

        } catch (Exception e) {
            MonitorManager.reportException(e);
        } finally {
            str.append("}");
        }
    }

}
