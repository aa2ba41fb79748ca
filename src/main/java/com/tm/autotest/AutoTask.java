/*
 * Holds one auto-test task parsed from JSON config: its type code, id, random tag number,
 * execution period, timeout and Wi-Fi-only flag, plus at most one type-specific config (speed
 * test, call or data transfer) chosen by the type code. The constructor fills the fields from a
 * task object, layering shared per-type settings under the task's own nested section. toJson
 * writes the same keys back, and handleMessage writes the values into a Message2 under short keys.
 * A runner, a timeout and a logger attach to the task while it executes, and reset finishes the
 * runner and returns the status fields to their starting values.
 */
package com.tm.autotest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.autotest.log.BaseLogEntry;
import com.tm.message.Message2;
import com.tm.message.MessageListener;
import com.tm.monitoring.MonitorManager;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoTask implements MessageListener {

    /**
     * Stays null when the config has no type key, because the constructor then leaves it unset.
     */
    TaskType type;
    /**
     * Check result returned by getState; reset puts it back to UNDEFINED.
     */
    CheckResult phase = CheckResult.UNDEFINED;

    public boolean wifiOnly = false;
    public DataConnConfig dataTask;
    public SpeedTestConfig speedTest;

    CallConfig callTask;

    long id;
    /**
     * Read from the rnd key, otherwise drawn from 0 to 999; buildTag uses it to tell apart tasks
     * of the same type.
     */
    private int random = 0;

    long execPeriod;

    /**
     * Timeout in seconds; -1, the value kept when the to key is absent, makes TimeoutTask return
     * without waiting.
     */
    long timeoutSec = -1;
    boolean finished = false;
    public TaskStatus state = TaskStatus.INIT;
    int retryCount;
    boolean speedTestEnabled = false;
    /*
     * Runner of this task; may be null.
     */
    AutoTestRunnable runner = null;

    BaseLogEntry logger;

    /**
     * Extra settings that are only kept so toJson can write them back under the same key.
     */
    @Nullable
    private JSONObject extras = null;

    /**
     * Any exception, such as a key holding the wrong JSON type, is reported and stops parsing at
     * that point, so the fields set after it keep their defaults.
     */
    public AutoTask(JSONObject taskCfg, JSONObject speedTestCfg, JSONObject callTaskCfg, JSONObject dataTaskCfg) {
        try {
            if (taskCfg.has("core.auto.cfg.task.type")) {
                type = TaskType.fromCode(taskCfg.getInt("core.auto.cfg.task.type"));
            }
            if (taskCfg.has("core.auto.cfg.task.id")) {
                id = taskCfg.getLong("core.auto.cfg.task.id");
            } else {
                // Without an id a random long is drawn, so two parses of the same config give
                // different ids.
                id = new Random().nextLong();
            }
            if (taskCfg.has("core.auto.cfg.task.rnd")) {
                random = taskCfg.getInt(("core.auto.cfg.task.rnd"));
            } else {
                random = new Random().nextInt(1000);
            }
            if (taskCfg.has("core.auto.cfg.task.exeper")) {
                execPeriod = taskCfg.getLong("core.auto.cfg.task.exeper");
            }
            if (taskCfg.has("core.auto.cfg.task.to")) {
                timeoutSec = taskCfg.getLong("core.auto.cfg.task.to");
            }
            // Each init method checks the type code itself, so at most one of the three configs is
            // created.
            initCallTask(taskCfg, callTaskCfg);
            initSpeedTest(taskCfg, speedTestCfg);
            initDataTask(taskCfg, dataTaskCfg);

            if (taskCfg.has("core.auto.cfg.task.wl")) {
                // Only the value 1 turns Wi-Fi-only on; any other value, or a missing one, gives
                // false.
                wifiOnly = (taskCfg.optInt("core.auto.cfg.task.wl", 0) == 1);
            }
            if (taskCfg.has("core.auto.cfg.task.extras")) {
                extras = taskCfg.optJSONObject("core.auto.cfg.task.extras");
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    /**
     * Starts from the global speed-test settings when the task's def value is above zero and those
     * settings exist; otherwise it starts from a blank config.
     */
    private SpeedTestConfig createSpeedTest(JSONObject taskCfg) {
        return taskCfg.has("core.auto.cfg.task.def") && taskCfg.optInt("core.auto.cfg.task.def") > 0 && MonitorManager.getConfig().getSpeedTestSettings() != null ?
                new SpeedTestConfig(MonitorManager.getConfig().getSpeedTestSettings().toJson()) : new SpeedTestConfig();
    }

    /**
     * Applies settings in order: the base from createSpeedTest, then the shared speedtestCfg, then
     * the task's own st section, so the task's section is applied last.
     */
    private void initSpeedTest(JSONObject taskCfg, JSONObject speedtestCfg) throws JSONException {

        if (taskCfg.has("core.auto.cfg.task.type") && taskCfg.getInt("core.auto.cfg.task.type") == TaskType.AUTOSPEEDTEST.getCode()) {
            this.speedTest = createSpeedTest(taskCfg);
            if (speedtestCfg != null) {
                speedTest.applyJson(speedtestCfg);
            }
            if (taskCfg.has("core.auto.cfg.task.st")) {
                speedTest.applyJson(taskCfg.getJSONObject("core.auto.cfg.task.st"));
            }
        }
    }

    /**
     * Uses the same order as initSpeedTest: the shared call config first, then the task's call
     * section; initDataTask does the same with the data key.
     */
    private void initCallTask(JSONObject taskCfg, JSONObject callTaskCfg) throws JSONException {
        if (taskCfg.has("core.auto.cfg.task.type") && taskCfg.getInt("core.auto.cfg.task.type") == TaskType.CALLEVENT.getCode()) {
            this.callTask = new CallConfig();
            if (callTaskCfg != null) {
                this.callTask.load(callTaskCfg);
            }
            if (taskCfg.has("core.auto.cfg.task.call")) {
                this.callTask.load(taskCfg.getJSONObject("core.auto.cfg.task.call"));
            }
        }
    }

    private void initDataTask(JSONObject taskCfg, JSONObject dataTaskCfg) throws JSONException {

        if (taskCfg.has("core.auto.cfg.task.type") && taskCfg.getInt("core.auto.cfg.task.type") == TaskType.DATA_TRANSMISSION_TASK.getCode()) {
            this.dataTask = new DataConnConfig();
            if (dataTaskCfg != null) {
                this.dataTask.loadFromJson(dataTaskCfg);
            }
            if (taskCfg.has("core.auto.cfg.task.data")) {
                this.dataTask.loadFromJson(taskCfg.getJSONObject("core.auto.cfg.task.data"));
            }
        }
    }

    @Override
    public void handleMessage(Message2 msg) {
        // Writes short keys such as tt and ti rather than the config keys, then each config that
        // is present adds its own fields.
        msg.putInt("tt", type.getCode())
                .putLong("ti", id)
                .putInt("rnd", random)
                .putLong("ex", execPeriod)
                .putLong("to", timeoutSec)
                .putBoolean("wl", wifiOnly);
        if (speedTest != null) {
            speedTest.writeToMessage(msg);
        }
        if (callTask != null) {
            callTask.addCallConfig(msg);
        }
        if (dataTask != null) {
            dataTask.writeToMessage(msg);
        }
    }

    /**
     * Returns milliseconds: for a speed test, the video duration plus 120000; for a call, the MO
     * or MT duration times 1000, so an MO duration of 30 gives 30000; otherwise, or when the
     * matching config is null, 60000.
     */
    long getTimeout() {
        if (type == TaskType.AUTOSPEEDTEST) {
            if (speedTest != null) {
                return speedTest.getVideoDur() + 120000;
            }
        }

        if (type == TaskType.CALLEVENT) {
            if (callTask != null) {
                return 1000L * ((callTask.getType() == CallConfig.CallType.MO_CALL) ? callTask.getMoDuration() : callTask.getMtDuration());
            }
        }

        return 60000;
    }

    public CallConfig getCallTask() {
        return callTask;
    }

    public long getExecPeriod() {
        return execPeriod;
    }

    /**
     * Joins the type's string form and random, so a type string X with random 42 gives
     * com.tm.autotest.X.42.
     */
    String buildTag() {
        return "com.tm.autotest." + type.toString() + "." + random;
    }

    @NonNull
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("core.auto.cfg.task.type", type.getCode());
            result.put("core.auto.cfg.task.id", id);
            result.put("core.auto.cfg.task.rnd", random);
            result.put("core.auto.cfg.task.exeper", execPeriod);
            result.put("core.auto.cfg.task.to", timeoutSec);
            result.put("core.auto.cfg.task.wl", wifiOnly ? 1 : 0);
            if (extras != null) {
                result.put("core.auto.cfg.task.extras", extras);
            }
            if (this.speedTest != null)
                result.put("core.auto.cfg.task.st", this.speedTest.toJson());
            if (this.callTask != null)
                result.put("core.auto.cfg.task.call", this.callTask.toJson());
            if (this.dataTask != null)
                result.put("core.auto.cfg.task.data", this.dataTask.toJsonObject());
        } catch (JSONException e) {
            MonitorManager.reportException(e);
        }
        return result;
    }

    BaseLogEntry getLogger() {
        return logger;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns phase, the CheckResult, not the TaskStatus held in state.
     */
    public CheckResult getState() {
        return phase;
    }

    public TaskType getType() {
        return type;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Finishes the runner first, which cancels its timeout and releases its executor and thread;
     * the runner field itself stays set.
     */
    void reset() {
        if (runner != null) {
            runner.finish2();
        }
        this.state = TaskStatus.INIT;
        this.phase = CheckResult.UNDEFINED;
        this.finished = false;
        speedTestEnabled = false;
    }
}
