/*
 * A grouping key made of a package name plus the day of year and hour of day that TimeUtils
 * derives from a timestamp. A null package name becomes "unknown". The hash is computed once, and
 * equals requires exactly the same class, so subclass instances never equal instances of this
 * class. handleMessage writes the package as Base64 of its UTF-8 bytes, together with the doy and
 * hod fields.
 */
package com.tm.util.aggregation;

import android.util.Base64;

import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.util.time.TimeUtils;

import java.io.UnsupportedEncodingException;

public class PackageDayHourKey implements AggregationKey {

    final int dayOfYear;
    final int hourOfDay;
    private final String packageName;
    private final int hash;

    public PackageDayHourKey(String packageName, long timestamp) {
        this.packageName = packageName != null ? packageName : "unknown";
        // Two timestamps with the same day of year and hour of day give equal keys for the same
        // package.
        this.dayOfYear = TimeUtils.getDayOfYear(timestamp);
        this.hourOfDay = TimeUtils.getHourOfDay(timestamp);
        this.hash = computeHash();
    }

    private int computeHash(){
        int result = packageName != null ? packageName.hashCode() : 0;
        // The usual 31-multiplier combination of the three fields, cached in hash.
        result = 31 * result + dayOfYear;
        result = 31 * result + hourOfDay;
        return result;
    }

    @Override
    public void handleMessage(Message2 message) {

        String packageName;
        try {
            // UTF-8 must be supported on every Java platform, so the fallback to an empty package
            // string is not expected to run. NO_WRAP keeps the encoded value on one line.
            packageName = Base64.encodeToString(this.packageName.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (final UnsupportedEncodingException ex) {

            MonitorManager.reportException(ex);
            packageName = "";
        }

        message.putString("package", packageName);
        message.putInt("doy", dayOfYear);
        message.putInt("hod", hourOfDay);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj==null || getClass() != obj.getClass())
            return false;
        PackageDayHourKey that = (PackageDayHourKey) obj;
        if (dayOfYear != that.dayOfYear)
            return false;
        if (hourOfDay != that.hourOfDay)
            return false;
        return packageName != null ? packageName.equals(that.packageName) : that.packageName == null;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
