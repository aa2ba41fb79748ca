package com.tm.autotest.log;

import android.util.Log;

import androidx.annotation.NonNull;

import com.tm.autotest.CallEvent;
import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.monitoring.ReportSource;

/**
 * The type Auto test logger.
 */
public class AutoTestLogger implements ReportSource {
	private boolean enabled;
	private final MonitorManager core = MonitorManager.getInstance();

	/**
	 * Instantiates a new Auto test logger.
	 */
	public AutoTestLogger() {
		// Registers this logger with the monitor as a report header as soon as it is created.
		core.addHeader(this);
	}

	/**
	 * Log debug.
	 *
	 * @param e the e
	 */
	public void logDebug(final CallEvent e) {
		// enabled starts false, so debug lines appear only after setEnabled(true).
		if (enabled) {
			Log.i("RO_APCLog", e.toString());
		}
	}

	/**
	 * Log entry.
	 *
	 * @param entry the entry
	 */
	public void logEntry(@NonNull final BaseLogEntry entry) {
		// Not gated by enabled; every entry is stored under the LOGAT tag, wrapped as element "e".
		core.appendMetadataTag("LOGAT", new Message2().putElement("e", entry).toString());
	}

	/**
	 * Sets enabled.
	 *
	 * @param enabled the enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String getVersion() {
		return "v{6}";
	}

	@Override
	public String getTag() {
		return "LOGAT";
	}

	@Override
	public ReportSource.ReportBuilder getBuilder() {
		// This source supplies no builder.
		return null;
	}
}
