package com.tm.autotest.log;

import com.tm.autotest.AutoTask;
import com.tm.message.Message2;
import com.ixvoza.netperform.speedtest.SpeedTestListener.SpeedTestNotStartReason;

/**
 * The type Skip log entry.
 */
public class SkipLogEntry extends BaseLogEntry {
	/**
	 * Stays NONE unless setSkipReason is called before the entry is logged.
	 */
	SpeedTestNotStartReason skipReason = SpeedTestNotStartReason.NONE;

	/**
	 * Instantiates a new Skip log entry.
	 *
	 * @param task the task
	 */
	public SkipLogEntry(AutoTask task) {
		super(task);
	}

	@Override
	public void handleMessage(Message2 msg) {
		// The skip reason is appended after all base fields.
		super.handleMessage(msg);
		msg.putInt("skipReason", skipReason.getCode());
	}

	/**
	 * Sets skip reason.
	 *
	 * @param skipReason the skip reason
	 * @return the skip reason
	 */
	public SkipLogEntry setSkipReason(SpeedTestNotStartReason skipReason) {
		this.skipReason = skipReason;
		// Returns this so the setter can be chained when building the entry.
		return this;
	}
}
