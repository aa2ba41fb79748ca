package com.tm.autotest.log;

import androidx.annotation.NonNull;

import com.network.apis.NetworkHelper;
import com.network.apis.SystemInfo;
import com.tm.autotest.AutoTask;
import com.tm.autotest.CheckResult;
import com.tm.autotest.TaskStatus;
import com.tm.autotest.TaskType;
import com.tm.message.Message2;
import com.tm.message.MessageListener;
import com.tm.monitoring.ActivityCounters;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.battery.BatteryStatus;
import com.tm.tracing.MemoryTracer;

/**
 * The type Base log entry.
 */
public class BaseLogEntry implements MessageListener {

	/**
	 * Used only by the passthrough constructor; task-based entries never write these.
	 */
	private String key = "";
	private String value = "";

	/**
	 * When true, handleMessage writes only key and value and skips every other field.
	 */
	private boolean passthrough = false;

	private TaskType type = TaskType.UNDEFINED;
	private long eventId = 0;
	private long initTs = 0;
	private long endTs = 0;
	private boolean finished = false;
	private TaskStatus result = TaskStatus.INIT;
	private CheckResult startCon = CheckResult.UNDEFINED;

	/**
	 * Field initializers run before any constructor body, so this takes the initial UNDEFINED, not
	 * the task type; it changes only through setBlockType.
	 */
	private TaskType blockType = type;
	private long blockId = 0;
	/**
	 * Sampled at construction even for passthrough entries.
	 */
	private boolean radioOn = NetworkHelper.isNetworkConnected();
	/**
	 * -1 marks battery values not read yet; the task constructor always reads them.
	 */
	private int batteryPlugged = -1;
	private int batteryLevel = -1;
	private int batteryState = -1;

	private long appUptime = 0;
	private int appRestarts = 0;
	private int deviceRestarts = 0;
	private long tmsUptime = 0;

	/**
	 * Constructor for passthrough custom entry.
	 *
	 * @param key   the key
	 * @param value the value
	 */
	public BaseLogEntry(String key, String value) {
		// The other fields keep their defaults and are never written out for this entry.
		this.passthrough = true;
		this.key = key;
		this.value = value;
	}

	/**
	 * Instantiates a new Base log entry.
	 *
	 * @param task the task
	 */
	public BaseLogEntry(@NonNull AutoTask task) {
		// initTs is set once here; endTs is moved on every update with a non-null task.
		initTs = SystemInfo.getNowMillis();
		type = task.getType();
		eventId = task.getId();

		readBattery();
		update(task);
	}

	/**
	 * Read battery.
	 */
	private void readBattery() {
		BatteryStatus state = MonitorManager.getInstance().getBatteryState();

		batteryPlugged = state.getPlugged();
		batteryLevel = state.getLevel();
		batteryState = state.getStatus();
	}

	/**
	 * Writes the values captured by the last refreshState, not live values.
	 */
	private void addUptime(Message2 e) {
		e.putLong("appUptime", appUptime);
		e.putInt("appRestarts", appRestarts);
		e.putInt("deviceRestarts", deviceRestarts);
		e.putLong("tmsUptime", tmsUptime);
	}

	/**
	 * Update.
	 *
	 * @param task the task
	 */
	public void update(AutoTask task) {
		// A null task skips the task fields, so the previous endTs, result and start condition
		// stay, while the device state below is still refreshed.
		if (task != null) {
			finished = task.isFinished();
			endTs = SystemInfo.getNowMillis();
			result = task.state;
			startCon = task.getState();
		}

		refreshState();
	}

	private void refreshState() {
		// update periodic
		readBattery();
		radioOn = NetworkHelper.isNetworkConnected();
		// Without local prefs the uptime and restart counts keep their previous values, which
		// start at 0.
		ActivityCounters localPrefs = MonitorManager.getLocalPrefs();
		if (localPrefs != null) {
			// Refreshed first so the auto time read next is current.
			localPrefs.updateAutoTime();
			appUptime = localPrefs.getAutoTime();
			appRestarts = localPrefs.getSampleCount();
			deviceRestarts = localPrefs.getDrsCount();
		}
		tmsUptime = MonitorManager.getRunningSeconds();
	}

	/**
	 * Gets start ts.
	 *
	 * @return the start ts
	 */
	public long getStartTs() {
		return initTs;
	}

	@Override
	public void handleMessage(Message2 msg) {
		if (passthrough) {
			msg.putString(key, value);
			return;
		}
		// Task and state fields come from the last update, while memory figures are read live when
		// the message is built.
		msg.putInt("type", type.getCode()).putLong("id", eventId).putTime("initTs", initTs).putTime("endTs", endTs)
				.putBoolean("finished", finished).putInt("result", result.getCode()).putInt("startCon", startCon.getCode())
				.putInt("blockType", blockType.getCode()).putLong("blockId", blockId).putBoolean("radioOn", radioOn);
		addBattery(msg);
		addUptime(msg);
		addMemory(msg);
	}

	/**
	 * Add memory.
	 *
	 * @param e the e
	 */
	private void addMemory(Message2 e) {
		// get memory footprint information
		MemoryTracer memoryTracer = MonitorManager.getInstance().getMemoryTracer();
		e.putInt("memTpd", memoryTracer.getPrivateDirtyStats().getAverage());
		e.putInt("memTsd", memoryTracer.getSharedDirtyStats().getAverage());
		e.putInt("memTps", memoryTracer.getPssStats().getAverage());
	}

	/**
	 * Battery values are those read at the last update, not at serialization time.
	 */
	private void addBattery(Message2 e) {
		e.putInt("battLev", batteryLevel);
		e.putInt("battState", batteryState);
		e.putInt("battPlugged", batteryPlugged);
	}

	/**
	 * Sets block id.
	 *
	 * @param blockId the block id
	 */
	public void setBlockId(long blockId) {
		this.blockId = blockId;
	}

	/**
	 * Sets block type.
	 *
	 * @param blockType the block type
	 */
	public void setBlockType(TaskType blockType) {
		this.blockType = blockType;
	}
}
