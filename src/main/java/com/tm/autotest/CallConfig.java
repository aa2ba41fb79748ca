/*
 * Stores the settings of one automated call test as keyed values in the inherited settings map and
 * reads them back with defaults. load copies only the keys present in a JSON object, so absent
 * keys keep their current values, and toJson writes all seven keys back under the same names.
 * addCallConfig takes the duration and number(s) of whichever call type is set and nests them
 * under "callCfg" in an outgoing message.
 */
package com.tm.autotest;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.util.SettingsMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallConfig extends SettingsMap {

    /**
     * The type is stored as an ordinal, and getType and load index CallType.values() with it, so
     * an unset type reads as MO_CALL.
     */
    private static final int      DEFAULT_TYPE = CallType.MO_CALL.ordinal();
    /**
     * This is a single empty string rather than an empty array: joining it in addCallConfig yields
     * "", and CallGenerator compares incoming numbers against one empty entry.
     */
    private static final String[] NO_NUMBERS   = new String[]{""};

    /**
     * Only the active type's duration and numbers go into the message. An MO call sends its single
     * number, and an MT call sends all numbers joined with "|", so {"a","b"} becomes "a|b". The
     * type goes out as its ordinal: 0 for MO_CALL, 1 for MT_CALL.
     */
    void addCallConfig(Message2 t) {
        int     callType              = getType().ordinal();
        boolean isCallMuted           = this.isMuted();
        int     callBatteryLowerLimit = this.getBatteryLimit();

        long   callDuration;
        String callNumbers;
        if (this.getType() == CallType.MO_CALL) {
            callDuration = this.getMoDuration();
            callNumbers = this.getMoNumber();

        } else {
            callDuration = this.getMtDuration();
            callNumbers = TextUtils.join("|", this.getMtNumbers());
        }

        Message2 callConfiguration = new Message2();
        callConfiguration.putInt("ct", callType)
                .putBoolean("mute", isCallMuted)
                .putInt("bl", callBatteryLowerLimit)
                .putLong("dur", callDuration)
                .putString("msisdn", callNumbers);

        t.putMessage("callCfg", callConfiguration);
    }

    /**
     * -1 means no limit, and CallGenerator.checkConditions skips the battery check for it.
     */
    int getBatteryLimit() {
        return getInt("core.call.battlimit", -1);
    }

    public void setBatteryLimit(int limit) {
        this.put("core.call.battlimit", limit);
    }

    /**
     * The duration is in seconds, because CallGenerator multiplies it by 1000 to get milliseconds.
     * It is 0 when unset.
     */
    long getMoDuration() {
        return getLong("core.call.mo.dur", 0L);
    }

    public void setMoDuration(long duration) {
        this.put("core.call.mo.dur", duration);
    }

    String getMoNumber() {
        return getString("core.call.mo.num", "");
    }

    public void setMoNumber(String number) {
        this.put("core.call.mo.num", number);
    }

    long getMtDuration() {
        return getLong("core.call.mt.dur", 0L);
    }

    public void setMtDuration(long duration) {
        this.put("core.call.mt.dur", duration);
    }

    /**
     * An unset list reads as NO_NUMBERS, never as null or as an empty array.
     */
    String[] getMtNumbers() {
        return getStringArray("core.call.mt.num", NO_NUMBERS);
    }

    public void setMtNumbers(String[] numbers) {
        this.put("core.call.mt.num", numbers);
    }

    /**
     * Whether to mute this call.
     *
     * @return boolean Mute
     */
    boolean isMuted() {
        return getBoolean("core.call.mute", false);
    }

    public void setMuted(boolean _mute) {
        this.put("core.call.mute", _mute);
    }

    public enum CallType {
        MO_CALL,
        MT_CALL
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if the stored ordinal is outside 0..1.
     */
    public CallType getType() {
        return CallType.values()[getInt("core.call.gen", DEFAULT_TYPE)];
    }

    public void setType(CallType type) {
        this.put("core.call.gen", type.ordinal());
    }

    /**
     * Loads the configuration from a JSONObject
     *
     * @param jsonO JSONObject to be analysed
     */
    public void load(final JSONObject jsonO) {
        // Null or empty input changes nothing. Keys are applied in order, so an exception stops
        // the keys after it from being applied, while those already set stay set.
        try {
            if (jsonO != null && jsonO.length() > 0) {

                if (jsonO.has("core.call.gen")) {
                    // The type is read first, so an ordinal outside 0..1 throws here and the whole
                    // load is abandoned and reported.
                    setType(CallType.values()[jsonO.optInt("core.call.gen", DEFAULT_TYPE)]);
                }

                if (jsonO.has("core.call.mo.dur")) {
                    setMoDuration(jsonO.optLong("core.call.mo.dur", 0L));
                }

                if (jsonO.has("core.call.mo.num")) {
                    setMoNumber(jsonO.optString("core.call.mo.num", ""));
                }

                if (jsonO.has("core.call.mt.dur")) {
                    setMtDuration(jsonO.optLong("core.call.mt.dur", 0L));
                }

                if (jsonO.has("core.call.mt.num")) {
                    try {
                        // A value that is neither a JSONArray nor a String[] throws
                        // ClassCastException, which resets the list to NO_NUMBERS.
                        final Object mtNum = jsonO.opt("core.call.mt.num");
                        if (mtNum instanceof JSONArray) {
                            final JSONArray mtArray = (JSONArray) mtNum;
                            // The array is copied element by element, so the stored value is a
                            // plain String[], the same form setMtNumbers takes from code.
                            final String[] numbers = new String[mtArray.length()];
                            for (int i = 0; i < numbers.length; i++) {
                                numbers[i] = mtArray.optString(i, "");
                            }
                            setMtNumbers(numbers);
                        } else {
                            setMtNumbers((String[]) mtNum);
                        }
                    } catch (final Exception e) {
                        setMtNumbers(NO_NUMBERS);
                    }
                }

                if (jsonO.has("core.call.mute")) {
                    // Only the number 1 turns mute on. This matches toJson, which writes 1 or 0.
                    setMuted(jsonO.optInt("core.call.mute") == 1);
                }

                if (jsonO.has("core.call.battlimit")) {
                    setBatteryLimit(jsonO.optInt("core.call.battlimit", -1));
                }
            }
        } catch (final Exception e) {
            MonitorManager.reportException(e);
        }
    }

    @NonNull
    JSONObject toJson() {
        final JSONObject result = new JSONObject();

        // Any exception is reported, and the object is returned with whatever keys were put before
        // it, so the result is never null. A bad type ordinal fails on the first put and leaves
        // the object empty.
        try {
            result.put("core.call.gen", getType().ordinal());
            result.put("core.call.mo.dur", getMoDuration());
            result.put("core.call.mo.num", getMoNumber());
            result.put("core.call.mt.dur", getMtDuration());
            result.put("core.call.mt.num", getMtNumbers());
            result.put("core.call.mute", isMuted() ? 1 : 0);
            result.put("core.call.battlimit", getBatteryLimit());
        } catch (final Exception e) {
            MonitorManager.reportException(e);
        }

        return result;
    }


}
