/*
 * Extends the base speed-test configuration with an automatic trigger type, a battery limit and a
 * required display state, stored under core.st.auto keys. applyJson and toJson handle these two
 * keys on top of the base class, and writeToMessage packs a subset of base and own settings under
 * "stCfg".
 */
package com.tm.autotest;

import androidx.annotation.NonNull;

import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.speedtest.history.TestTrigger;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class SpeedTestConfig extends com.tm.speedtest.SpeedTestConfig {

    /**
     * Values are 1, 0 and -1 rather than the ordinals; fromValue maps any other number to OFF,
     * e.g. 7 becomes OFF.
     */
    enum DisplayState {
        ON(1),
        OFF(0),
        ANY(-1);

        private final int value;
        DisplayState(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        public static DisplayState fromValue(int value){
            for (DisplayState s: DisplayState.values()){
                if(s.getValue()==value) return s;
            }
            return OFF;
        }
    }

    private static final int defaultDisplayOn = DisplayState.OFF.value;

    public SpeedTestConfig(){
        super();
    }

    /**
     * Applies the JSON at once, and applyJson calls has() on it, so json must not be null.
     */
    public SpeedTestConfig(JSONObject json) {
        super();
        applyJson(json);
    }

    @NonNull
    @Override
    public TestTrigger getType() {
        return TestTrigger.AUTOMATIC;
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        try {
            result.put("core.st.auto.battlimit", getBatteryLimit());
            result.put("core.st.auto.display.on", getDisplayState().getValue());
        }catch (Exception e){
            MonitorManager.reportException(e);
        }
        return result;
    }

    public int getBatteryLimit() {
        return getInt("core.st.auto.battlimit", -1);
    }

    public void setBatteryLimit(int pLimit){
        put("core.st.auto.battlimit", pLimit);
    }

    public void setDisplayState(int pState) {
        put("core.st.auto.display.on", pState);
    }

    /**
     * With the key absent the display state defaults to OFF.
     */
    public DisplayState getDisplayState(){
        return DisplayState.fromValue(getInt("core.st.auto.display.on", defaultDisplayOn));
    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);

        if(json.has("core.st.auto.battlimit")) {
            setBatteryLimit(json.optInt("core.st.auto.battlimit", -1));
        }
        if(json.has("core.st.auto.display.on")){
            // The raw int is stored as given; it is normalised through fromValue only when read
            // back.
            setDisplayState(json.optInt("core.st.auto.display.on", defaultDisplayOn));
        }
    }

    void writeToMessage(@NonNull Message2 msg) {
        Message2 cfgData = new Message2();
        cfgData.putInt("bl", getBatteryLimit())
                .putString("vUrl", getVideoUrl())
                .putLong("ulMin", getAutoUlEval())
                .putLong("pingMin", getAutoPingEval())
                .putLong("webMin", getAutoWebEval())
                .putLong("videoMin", getAutoVideoEval())
                .putInt("displayOn", getDisplayState().getValue());

        msg.putMessage("stCfg", cfgData);
    }
}
