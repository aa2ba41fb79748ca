/*
 * Holds the data-connectivity test settings in the inherited SettingsMap under dotted keys, with
 * typed getters that return -1, ConnType ALL or an empty exclusion list when a key is absent.
 * loadFromJson copies only the keys present in a JSON object, toJsonObject writes the same keys
 * back, and writeToMessage packs them under short names into a nested Message2. RAT exclusions are
 * stored internally as a String array but exchanged as one pipe-separated string, e.g. "3|13".
 */
package com.tm.autotest;

import androidx.annotation.NonNull;

import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.util.SettingsMap;

import org.json.JSONObject;

/**
 * Inner structure which contains data connectivity test specific configuraton
 */
public class DataConnConfig extends SettingsMap {

    /**
     * The numeric values equal the ordinals, which getConnType and setConnType rely on by indexing
     * values() and storing ordinal().
     */
    public enum ConnType {
        MOBILE(0),
        WIFI(1),
        ALL(2);

        private final int val;

        ConnType(int value) {
            val = value;
        }

        public int getValue() {
            return val;
        }
    }

    private static final int defaultConnType = ConnType.ALL.getValue();
    private static final String[] emptyStringArray = new String[0];

    DataConnConfig() {
        super();
    }

    @NonNull
    JSONObject toJsonObject() {
        JSONObject result = new JSONObject();

        try {
            result.put("core.auto.data.conn.type", getConnType().getValue());
            result.put("core.auto.data.timeout", getTimeout());
            result.put("core.auto.data.conn.rat.subtype", getRatSubtype());
            result.put("core.auto.data.conn.rat.familiy", getRatFamily());
            result.put("core.auto.data.conn.trans.delay", getTransDelay());
            result.put("core.data.battlimit", getBatteryLimit());
            result.put("core.auto.data.rat.excl", getRatExclusionString());

        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return result;
    }

    public ConnType getConnType() {
        // The stored int is used directly as an array index, so a value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException here.
        return ConnType.values()[getInt("core.auto.data.conn.type", defaultConnType)];
    }


    /**
     * Joins the excluded subtypes with '|', e.g. {3, 13} gives "3|13"; an empty list gives an
     * empty string.
     */
    private String getRatExclusionString() {
        String excl = "";

        int[] ra = getRatSubtypeArray();
        if (ra.length > 0) {
            for (int i = 0; i < ra.length; i++) {
                if (i == 0) {
                    excl = excl + ra[i];
                } else {
                    excl = excl + "|" + ra[i];
                }
            }
        }
        return excl;
    }

    /**
     * A null array leaves the stored exclusions unchanged, while an empty array stores an empty
     * list and so clears them.
     */
    public void setRatExclusions(int[] pArray) {
        if (pArray != null) {
            String[] ra = new String[pArray.length];
            if (pArray.length > 0) {
                for (int i = 0; i < pArray.length; i++) {
                    ra[i] = String.valueOf(pArray[i]);
                }

            }
            put("core.auto.data.rat.excl", ra);
        }
    }

    public int getTimeout() {
        return getInt("core.auto.data.timeout", -1);
    }

    public void setTimeout(int to) {
        put("core.auto.data.timeout", to);
    }

    public int getBatteryLimit() {
        return getInt("core.data.battlimit", -1);
    }

    public void setBatteryLimit(int bl) {
        put("core.data.battlimit", bl);
    }

    public void setConnType(ConnType ct) {
        put("core.auto.data.conn.type", ct.ordinal());
    }

    public void setRatFamily(int pFamily) {
        put("core.auto.data.conn.rat.familiy", pFamily);
    }

    public int getRatFamily() {
        return getInt("core.auto.data.conn.rat.familiy", -1);
    }

    public void setRatSubtype(int pSubtype) {
        put("core.auto.data.conn.rat.subtype", pSubtype);
    }

    public int getRatSubtype() {
        return getInt("core.auto.data.conn.rat.subtype", -1);
    }

    public long getTransDelay() {
        return getLong("core.auto.data.conn.trans.delay", -1L);
    }

    public void setTransDelay(long td) {
        put("core.auto.data.conn.trans.delay", td);
    }

    /**
     * Parses each stored string back to int; a non-numeric entry throws NumberFormatException,
     * which is not caught here.
     */
    public int[] getRatSubtypeArray() {
        String[] s = getStringArray("core.auto.data.rat.excl", emptyStringArray);
        int[] intx = new int[s.length];

        if (s.length > 0) {
            for (int i = 0; i < s.length; i++) {
                intx[i] = Integer.valueOf(s[i]);
            }
        }
        return intx;
    }

    /**
     * Uses short field names and nests the values as a sub-message under "dataCfg" in the caller's
     * message.
     */
    void writeToMessage(@NonNull Message2 msg) {
        final Message2 cfgData = new Message2();

        cfgData.putInt("ct", getConnType().getValue())
                .putInt("cto", getTimeout())
                .putInt("sub", getRatSubtype())
                .putInt("fam", getRatFamily())
                .putLong("del", getTransDelay())
                .putInt("bl", getBatteryLimit())
                .putString("excl", getRatExclusionString());

        msg.putMessage("dataCfg", cfgData);
    }

    public void loadFromJson(JSONObject json) {
        try {
            // A null or empty object changes nothing; each key is applied only when present, so
            // absent keys keep their current values.
            if (json != null && json.length() > 0) {
                if (json.has("core.auto.data.conn.type")) {
                    // Same ordinal lookup as getConnType; an out-of-range value throws, is
                    // reported by the catch below, and leaves all later keys unapplied.
                    this.setConnType(ConnType.values()[json.optInt("core.auto.data.conn.type", defaultConnType)]);
                }

                if (json.has("core.auto.data.timeout")) {
                    this.setTimeout(json.optInt("core.auto.data.timeout", -1));
                }

                if (json.has("core.auto.data.conn.rat.subtype")) {
                    this.setRatSubtype(json.optInt("core.auto.data.conn.rat.subtype", -1));
                }

                if (json.has("core.auto.data.conn.rat.familiy")) {
                    this.setRatFamily(json.optInt("core.auto.data.conn.rat.familiy", -1));
                }

                if (json.has("core.auto.data.conn.trans.delay")) {
                    this.setTransDelay(json.optLong("core.auto.data.conn.trans.delay", -1L));
                }

                if (json.has("core.data.battlimit")) {
                    this.setBatteryLimit(json.optInt("core.data.battlimit", -1));
                }

                if (json.has("core.auto.data.rat.excl")) {
                    parseRatExclusions(json.optString("core.auto.data.rat.excl"));
                }
            }

        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }


    /**
     * Splits on a literal '|' (escaped because split takes a regex), so "3|13" becomes {3, 13}. An
     * empty string leaves the exclusions unchanged, and a non-numeric part throws up to
     * loadFromJson's catch.
     */
    private void parseRatExclusions(String pRow) {
        if (pRow.length() > 0) {
            String[] ra = pRow.split("\\|");
            if (ra.length > 0) {
                int[] intx = new int[ra.length];
                for (int i = 0; i < ra.length; i++) {
                    intx[i] = Integer.valueOf(ra[i]);
                }
                setRatExclusions(intx);
            }
        }
    }
}
