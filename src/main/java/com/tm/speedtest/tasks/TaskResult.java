/*
 * Records why a task ended, with a wall-clock timestamp taken at construction and optional extras.
 * handleMessage writes them into a Message2 as rsn and ts, adding ext only when extras are
 * non-empty.
 */
package com.tm.speedtest.tasks;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.message.Message2;
import com.tm.message.MessageListener;

import java.util.Arrays;

public class TaskResult implements MessageListener {

	private final long timestamp;
	private ResultReason task;
	private Object[] extras;

	public TaskResult(ResultReason task) {
		this.task = task;
		timestamp = SystemInfo.getNowMillis();
	}

	/**
	 * The extras are the task code as text, the exception's simple class name and its message,
	 * which may be null.
	 */
	public static TaskResult fromException(int taskId, Exception ex) {
		return new TaskResult(ResultReason.INNER_EXCEPTION)
				.setExtras(String.valueOf(taskId), ex.getClass().getSimpleName(), ex.getMessage());
	}

	@Override
	public void handleMessage(@NonNull Message2 message) {
		message.putInt("rsn", task.getCode())
				.putTime("ts", timestamp);
		if (extras != null && extras.length > 0) {
			message.putList("ext", Arrays.asList(extras));
		}
	}

	public TaskResult setExtras(Object... objects) {
		extras = objects;
		return this;
	}

	public enum ResultReason {
		UNKNOWN(-1),
		DATA_LIMIT_REACHED(0),
		DURATION_LIMIT_REACHED(1),
		INNER_EXCEPTION(2);

		private int code;

		ResultReason(int code) {
			this.code = code;
		}

		int getCode() {
			return code;
		}
	}

}
