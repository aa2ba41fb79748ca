/*
 * Holds one auto test sequence: its tasks, a time window, an optional bounding area, and flags for
 * queued runs, wakelock, logging, restart and running without opt-in. Builder creates a config
 * from JSON: its constructor parses first, then its setters override fields. save stores the
 * config in AutoTestPrefs as Base64 of the JSON text, and load decodes and reparses the same keys.
 * The controller reads the config through its getters to decide when tasks run and in what order.
 * handleMessage writes the same state into a Message2, and appendDebugString reuses that for debug
 * text.
 */
package com.tm.autotest;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.location.BoundingArea;
import com.tm.message.Message2;
import com.tm.message.MessageListener;
import com.tm.monitoring.MonitorManager;
import com.tm.prefs.local.AutoTestPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Auto Test Configuration
 */
public class AutoTestConfig implements MessageListener {

    /**
     * JSON keys of the stored form; encodeConfig and parseConfig must use the same names, or a
     * saved config loses those fields when loaded.
     */
    private static final String AUTO_TEST_CFG_SEQ_SDK_QUEUED = "core.auto.cfg.seq.queued";
    private static final String AUTO_TEST_CFG_SEQ_WAKELOCK = "core.auto.cfg.seq.wl";
    private static final String AUTO_TEST_CFG_LOG = "core.auto.cfg.log";
    private static final String AUTO_TEST_CFG_SEQ_RESTART = "core.auto.cfg.seq.restart";
    private static final String AUTO_TEST_CFG_ID = "core.auto.cfg.id";
    private static final String AUTO_TEST_CFG_START = "core.auto.cfg.start";
    private static final String AUTO_TEST_CFG_DUR = "core.auto.cfg.dur";
    private static final String AUTO_TEST_CFG_BOUND_LAT_CENTER = "core.auto.cfg.bound.latcenter";
    private static final String AUTO_TEST_CFG_BOUND_LON_CENTER = "core.auto.cfg.bound.loncenter";
    private static final String AUTO_TEST_CFG_BOUND_LAT_RADIUS = "core.auto.cfg.bound.latradius";
    private static final String AUTO_TEST_CFG_BOUND_LON_RADIUS = "core.auto.cfg.bound.lonradius";
    private static final String AUTO_TEST_CFG_SEQ_TASKS = "core.auto.cfg.seq.tasks";
    /**
     * The three global keys are only read, as objects passed to every AutoTask, and encodeConfig
     * never writes them, so a saved and reloaded config passes null for each.
     */
    private static final String AUTO_TEST_CFG_GLOBAL_CALL = "core.auto.cfg.global.call";
    private static final String AUTO_TEST_CFG_GLOBAL_DATA = "core.auto.cfg.global.data";
    private static final String AUTO_TEST_CFG_GLOBAL_ST = "core.auto.cfg.global.st";
    private static final String AUTO_TEST_CFG_AUTO_START = "core.auto.cfg.autostart";
    private static final String AUTO_TEST_CFG_ALLOW_WO_OPTIN = "core.auto.cfg.allow.without.optin";
    private static final String AUTO_TEST_CFG_INIT_TS = "core.auto.cfg.intitts";
    /**
     * queued task execution = after the task has finished, the next task starts
     */
    private boolean queuedTaskExecution = false;
    /**
     * force full wakelock acquisition when performing sequence
     */
    private boolean acquireFullWakelockForSequence = false;
    /**
     * auto test task list to be performed
     */
    private final List<AutoTask> tasks = new ArrayList<>();
    /**
     * enable logging
     */
    private boolean loggingEnabled = false;
    /**
     * unique config id
     */
    private long configId = -1;
    /**
     * start time of auto execution if specified
     */
    private long startTimestamp = 0;
    /**
     * duration of auto execution if specified
     */
    private long duration = 0;
    /**
     * autostart tasks if possible
     */
    private boolean autoStart;
    /**
     * bounding area constraints config
     */
    private BoundingArea boundingArea = new BoundingArea();
    /**
     * initial timestamp measured when config was received by the client
     */
    private long configInitTimestamp = SystemInfo.getNowMillis();

    /**
     * Set only from JSON; when true the controller wraps from the last task back to the first
     * instead of stopping the sequence.
     */
    private boolean restartSequence = false;

    /**
     * Read from JSON as true for any value above 0, exposed by isAllowWithoutOptIn and reported
     * under runWoOptIn.
     */
    private boolean allowWithoutOptIn;

    /**
     * constructor
     */
    AutoTestConfig() {

    }

    /**
     * private constructor
     * @param object json
     */
    private AutoTestConfig(@NonNull JSONObject object) {
        this();
        try {
            // A JSONException stops parsing midway: fields and tasks read before the failure stay
            // set, and later ones keep their defaults.
            parseConfig(object);
        } catch (JSONException e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * serialize AutoTestConfig
     * @return result
     */
    @NonNull
    private String encodeConfig() {

        // Stays empty if any step throws, so save then stores an empty string and load returns
        // false for it.
        String encoded = "";

        try {
            JSONObject object = new JSONObject();

            object.put(AUTO_TEST_CFG_ID, configId);

            object.put(AUTO_TEST_CFG_START, startTimestamp);

            object.put(AUTO_TEST_CFG_DUR , duration);

            // These booleans are written as the numbers 1 or 0, which parseConfig reads back with
            // optInt.
            object.put(AUTO_TEST_CFG_AUTO_START, autoStart ? 1 : 0);

            object.put(AUTO_TEST_CFG_ALLOW_WO_OPTIN, allowWithoutOptIn ? 1 : 0);

            object.put(AUTO_TEST_CFG_INIT_TS, configInitTimestamp);

            // Bounds are written only when set; when they are absent, parseConfig falls back to -1
            // for all four values.
            if (boundingArea != null && boundingArea.isSet()) {

                object.put(AUTO_TEST_CFG_BOUND_LAT_CENTER, boundingArea.getCenterLat());

                object.put(AUTO_TEST_CFG_BOUND_LON_CENTER, boundingArea.getCenterLon());

                object.put(AUTO_TEST_CFG_BOUND_LAT_RADIUS, boundingArea.getRadiusLat());

                object.put(AUTO_TEST_CFG_BOUND_LON_RADIUS, boundingArea.getRadiusLon());

            }

            // These flags are stored as the strings "1" and "0"; org.json optInt converts numeric
            // strings, so parseConfig still reads 1 for true.
            object.put(AUTO_TEST_CFG_SEQ_SDK_QUEUED, queuedTaskExecution ? "1" : "0");

            object.put(AUTO_TEST_CFG_SEQ_WAKELOCK, acquireFullWakelockForSequence ? "1" : "0");

            object.put(AUTO_TEST_CFG_LOG, loggingEnabled ? "1" : "0");

            object.put(AUTO_TEST_CFG_SEQ_RESTART, restartSequence ? "1" : "0");

            // Tasks whose toJson returns null are dropped, so a reload can have fewer tasks; with
            // no tasks the key is left out entirely.
            if (!tasks.isEmpty()) {

                JSONArray jsonArray = new JSONArray();

                for (AutoTask task: tasks) {

                    JSONObject json = task.toJson();

                    if (json != null) {

                        jsonArray.put(json);

                    }
                }

                object.put(AUTO_TEST_CFG_SEQ_TASKS, jsonArray);

            }

            // NO_WRAP gives a single line without breaks and matches the flag parseEncoded decodes
            // with.
            encoded = Base64.encodeToString(object.toString().getBytes(), Base64.NO_WRAP);

        } catch (Exception e) {

            MonitorManager.reportException(e);

        }
        return encoded;
    }

    /**
     * deserialize AutoTestConfig from json
     *
     */
    private void parseConfig(@NonNull JSONObject json) throws JSONException {
        // optLong defaults to 0 when the id is missing, not the -1 used by clear and isEmpty, so a
        // parsed config without an id is never empty by id.
        configId = json.optLong(AUTO_TEST_CFG_ID);
        // A missing start or duration becomes -1, which getEndTimestamp treats as no execution
        // window.
        startTimestamp = json.optLong(AUTO_TEST_CFG_START, -1);
        duration = json.optLong(AUTO_TEST_CFG_DUR , -1);
        // Any positive integer turns these two flags on.
        autoStart = json.optInt(AUTO_TEST_CFG_AUTO_START, 0) > 0;
        allowWithoutOptIn = json.optInt(AUTO_TEST_CFG_ALLOW_WO_OPTIN, 0) > 0;
        // Keeps the construction time unless a positive stored value exists, so a reloaded config
        // keeps the time it was first received.
        if (json.optLong(AUTO_TEST_CFG_INIT_TS, -1) > 0) {
            configInitTimestamp = json.optLong(AUTO_TEST_CFG_INIT_TS, -1);
        }
        // Missing centers or radii default to -1; whether the area then counts as set is decided
        // by BoundingArea.isSet.
        boundingArea = new BoundingArea(json.optDouble(AUTO_TEST_CFG_BOUND_LAT_CENTER, -1d),
                json.optDouble(AUTO_TEST_CFG_BOUND_LON_CENTER, -1d),
                json.optDouble(AUTO_TEST_CFG_BOUND_LAT_RADIUS, -1d),
                json.optDouble(AUTO_TEST_CFG_BOUND_LON_RADIUS, -1d));
        // Unlike autoStart, these flags need exactly 1: a stored 2 reads as false.
        queuedTaskExecution = json.optInt(AUTO_TEST_CFG_SEQ_SDK_QUEUED, 0) == 1;
        acquireFullWakelockForSequence = json.optInt(AUTO_TEST_CFG_SEQ_WAKELOCK, 0) == 1;
        loggingEnabled = json.optInt(AUTO_TEST_CFG_LOG, 0) == 1;
        restartSequence = json.optInt(AUTO_TEST_CFG_SEQ_RESTART, 0) == 1;
        // Each of these is null when absent and is passed to the constructor of every task below.
        JSONObject gps = json.optJSONObject(AUTO_TEST_CFG_GLOBAL_ST);
        JSONObject call = json.optJSONObject(AUTO_TEST_CFG_GLOBAL_CALL);
        JSONObject data = json.optJSONObject(AUTO_TEST_CFG_GLOBAL_DATA);
        json.optJSONObject(AUTO_TEST_CFG_GLOBAL_ST);
        // Tasks are appended to the existing list rather than replacing it; getJSONArray and
        // getJSONObject throw on a wrong value type, which ends the parse.
        if (json.has(AUTO_TEST_CFG_SEQ_TASKS)) {
            JSONArray jsonArray = json.getJSONArray(AUTO_TEST_CFG_SEQ_TASKS);
            final int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                addTask(new AutoTask(jsonObject, gps, call, data));
            }
        }
    }

    /**
     * deserialize string
     * @param config - encoded string
     * @return {@code true} if ok
     */
    private boolean parseEncoded(String config) {
        boolean isParsed = true;
        try {
            // Any failure, from bad Base64 to invalid JSON or a parse error, returns false after
            // being reported; fields set before the failure are kept.
            String decodedSeq = new String(Base64.decode(config, Base64.NO_WRAP));
            JSONObject object = new JSONObject(decodedSeq);
            parseConfig(object);
        } catch (Exception e) {
            isParsed = false;
            MonitorManager.reportException(e);
        }
        return isParsed;
    }

    /**
     * save config for later run
     */
    public void save() {
        // Overwrites the previously stored config; the controller's setConfig calls this after
        // swapping in a new config.
        String config = encodeConfig();
        AutoTestPrefs.INSTANCE.setAutoTestConfig(config);
    }

    @Override
    public void handleMessage(Message2 msg) {
       // Version 5 labels this field layout; the two timestamps go through putTime and the rest
       // through plain typed puts under short keys.
       msg.putInt("v", 5).putTime("cits", configInitTimestamp)

               .putBoolean("qe", queuedTaskExecution)

               .putBoolean("wl", acquireFullWakelockForSequence)

               .putBoolean("log", loggingEnabled)

               .putBoolean("restart", restartSequence)

               .putLong("id", configId)

               .putTime("sts", startTimestamp)

               .putLong("dur", duration)

               .putBoolean("as", autoStart)

               .putBoolean("runWoOptIn", allowWithoutOptIn);

       if (hasBoundingArea()) {

           boundingArea.writeTo(msg);

       }

       // All tasks are written under tasks, each element named t.
       msg.putElements("tasks", "t", tasks);
    }

    /**
     * clear all tasks and sequence configuration
     */
    public void clear() {

        // Only the tasks, the id and queued mode are reset, which makes isEmpty true; the time
        // window, bounds and the other flags keep their values.
        if (!tasks.isEmpty()) {

            tasks.clear();

        }

        configId = -1;

        queuedTaskExecution = false;
    }

    /**
     * add single auto test task
     * @param task - task
     */
    public void addTask(final AutoTask task) {
        // There is no duplicate check; list order is the run order the controller follows when
        // tasks are queued.
        tasks.add(task);
    }

    public void appendDebugString(StringBuilder result) {
       // Fills a fresh message through handleMessage, so the debug text shows exactly the fields
       // that are reported.
       Message2 msg = new Message2();
       handleMessage(msg);
       result.append("ATCFG{").append(msg.toString()).append("}");
    }

    /**
     * set autostart flag
     * @param autoStart - flag
     */
    void setAutoStart(final boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * get bounding area
     *
     * @return BoundingArea area
     */
    public BoundingArea getBoundingArea() {
        return boundingArea;
    }

    /**
     * get config id
     *
     * @return id
     */
    public long getConfigId() {
        return configId;
    }

    /**
     * get end timestamp
     *
     * @return end_timestamp (startTimestamp + duration in minutes)
     */
    long getEndTimestamp() {
        // Example: a start of 1,000,000 ms and a duration of 30 give 1,000,000 + 30·60·1000 =
        // 2,800,000. If either value is 0 or -1, the result is -1, meaning no window.
        long endTimeStamp = -1;
        if (startTimestamp > 0 && duration > 0) {
            endTimeStamp = startTimestamp + duration * 60 * 1000L;
        }

        return endTimeStamp;
    }

    /**
     * get expected return time of the whole sequence
     * if it is queued - sum of all task durations, otherwise the longest task duration
     * @return expected sequence duration
     */
    long getExpectedDuration() {
        // Example: two tasks with timeouts of 60,000 and 30,000 ms and an exec period of 5,000
        // each give 65,000 + 35,000 = 100,000 when queued, otherwise max(65,000, 35,000) = 65,000;
        // an empty list gives 0.
        if (!tasks.isEmpty()) {
            long exec = 0;
            for (final AutoTask task : tasks) {
                // The larger timeout source wins: getTimeout 20,000 and timeoutSec 60 give 60,000
                // ms.
                long timeout = Math.max(task.getTimeout(), task.timeoutSec * 1000L);
                if (queuedTaskExecution) {
                    exec += timeout + task.getExecPeriod();
                } else {
                    exec = Math.max(exec, timeout + task.getExecPeriod());
                }
            }
            return exec;
        }
        return 0;
    }

    /**
     * get start timestamp
     *
     * @return start timestamp
     */
    public long getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * get list of all tasks
     *
     * @return tasks
     */
    @NonNull
    List<AutoTask> getTasks() {
        // Returns the field itself, so callers that modify the list change this config directly.
        return tasks;
    }

    boolean hasBoundingArea() {
        return boundingArea != null && boundingArea.isSet();
    }

    boolean isWakelockRequired() {
        return acquireFullWakelockForSequence;
    }

    public boolean isAllowWithoutOptIn() {
        return allowWithoutOptIn;
    }

    @Override
    public String toString() {
        return "AutoTestConfig{" +
                "queuedTaskExecution=" + queuedTaskExecution +
                ", acquireFullWakelockForSequence=" + acquireFullWakelockForSequence +
                ", tasks=" + tasks +
                ", loggingEnabled=" + loggingEnabled +
                ", configId='" + configId + '\'' +
                ", startTimestamp=" + startTimestamp +
                ", duration=" + duration +
                ", autoStartTasks=" + autoStart +
                ", boundingArea=" + boundingArea +
                ", configVersion=" + 5 +
                ", configId=" + configId +
                ", configInitTs=" + configInitTimestamp +
                ", isRestartSequence=" + restartSequence +
                ", runWithoutASTOptIn=" + allowWithoutOptIn +
                '}';
    }

    /**
     * get autostart flag
     *
     * @return result
     */
    public boolean isAutoStart() {
        return autoStart;
    }

    /**
     * check if config is empty
     *
     * @return result
     */
    public boolean isEmpty() {
        // True after clear, or for a config without tasks whose id was left at -1.
        return tasks.isEmpty() && configId == -1L;
    }

    /**
     * get logging enabled flag
     *
     * @return flag
     */
    boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * get queued flag - true if tasks are executed one after another
     *
     * @return result
     */
    boolean isQueued() {
        return queuedTaskExecution;
    }

    /**
     * When {@code true} the sequence starts again with the first task after the last one
     *
     * @return result
     */
    boolean isRestartSequence() {
        return restartSequence;
    }

    /**
     * load auto test config
     *
     * @return true if loaded
     */
    public boolean load() {
        String seq = AutoTestPrefs.INSTANCE.getAutoTestConfig();

        if(seq.length() > 0) {
            // Parses into this instance, so tasks are added to any that are already present.
            return parseEncoded(seq);
        } else {
            return false;
        }
    }

    /**
     * The constructor parses the JSON first, so each setter overrides the parsed value; build
     * returns that same instance, so setter calls made after build still change it.
     */
    public static class Builder {

        AutoTestConfig config;

        public Builder(JSONObject json) {
            config = new AutoTestConfig(json);
        }

        public Builder setDuration(long duration) {
            config.duration = duration;
            return this;
        }

        public Builder setBoundingArea(BoundingArea boundingArea) {
            // Accepts null, which hasBoundingArea and encodeConfig both treat as no area.
            config.boundingArea = boundingArea;
            return this;
        }

        public AutoTestConfig build() {
            return config;
        }

        public Builder setConfigId(long id) {
            config.configId = id;
            return this;
        }

        public Builder setStartTimestamp(long timestamp) {
            config.startTimestamp = timestamp;
            return this;
        }
    }

}
