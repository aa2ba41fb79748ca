/*
 * Collects exceptions in memory, keyed by their first stack frame from a tracked package, and
 * writes them out in Message2 form. collect counts repeats of the same frame and exception class
 * under lock and keeps at most 10 distinct keys; appendTo writes every entry into one report in a
 * builder and then clears them. Each entry's frame location and exception text are Base64-encoded.
 */
package com.tm.monitoring;

import android.util.Base64;

import com.network.apis.SystemInfo;
import com.tm.message.Message2;
import com.tm.message.MessageListener;
import com.tm.util.ErrorLogger;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

public final class ExceptionCollector implements MessageListener {

	/**
	 * Matched with contains, so a prefix anywhere in the class name counts.
	 */
	private static final String[] trackedPrefixes = { "com.tm.", "com.ixvoza.netperform." };
	private static final Object lock = new Object();

	/**
	 * Maps the frame key (file#class#method#exception class#line) to the first exception text seen
	 * and its stats.
	 */
	private final HashMap<String, Map.Entry<String, ErrorStats>> entries = new HashMap<>(10);

	/**
	 * True when this class's simple name is not "TMErrors"; it selects the report key used in
	 * appendTo.
	 */
	private boolean obfuscatedNames;

	ExceptionCollector() {
		obfuscatedNames = !ExceptionCollector.class.getSimpleName().equals("TMErrors");
	}

	@SuppressWarnings("CharsetObjectCanBeUsed")
	private class ErrorStats implements MessageListener {
		int count = 0;
		long timestamp = SystemInfo.getNowMillis();

		@Override
		public void handleMessage(Message2 message) {
			message.putInt("cnt", count).putTime("dt", timestamp);
		}

		public void increment() {
			this.count++;
			this.timestamp = SystemInfo.getNowMillis();
		}
	}

	@Override
	public void handleMessage(Message2 message) {
		// A version field of 4 comes first, then each entry is added under the same "e" key.
		message.putInt("v", 4);

		for (Map.Entry<String, Map.Entry<String, ErrorStats>> entry : entries.entrySet()) {
			Message2 errorMessage = new Message2();
			String key = entry.getKey();

			errorMessage.putString("loc", Base64.encodeToString(key.getBytes(), Base64.NO_WRAP));
			Map.Entry<String, ErrorStats> value = entry.getValue();
			key = value.getKey();
			errorMessage.putString("msg", Base64.encodeToString(key.getBytes(), Base64.NO_WRAP));
			ErrorStats stats = value.getValue();
			stats.handleMessage(errorMessage);
			message.putMessage("e", errorMessage);
		}
	}

	private boolean isTracked(String className) {
		for (String prefix : trackedPrefixes) {
			if (className.contains(prefix)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Collects exceptions in memory to transmit at a later time
	 *
	 * @param e
	 *            Exception to collect
	 */
	public void collect(Exception e) {
		try {
			synchronized (lock) {
			int exceptionCount = entries.size();
			StackTraceElement[] elements = e.getStackTrace();

			if (elements == null) {
				return;
			}

			// Only the first frame from a tracked package is recorded; exceptions with no such
			// frame are dropped.
			for (StackTraceElement item : elements) {
				String className = item.getClassName();

				if (className != null && isTracked(className)) {
					String key = item.getFileName() + '#' + className + '#' + item.getMethodName() + '#'
							+ e.getClass().getName() + '#' + item.getLineNumber();
					String message = e.toString();
					Map.Entry<String, ErrorStats> stored = entries.get(key);
					ErrorStats stats = stored != null ? stored.getValue() : new ErrorStats();

					// Once 10 keys exist, further occurrences are discarded, including repeats of
					// keys already stored.
					if (exceptionCount >= 10) {
						return;
					}

					stats.increment();

					Map.Entry<String, ErrorStats> errorStats;

					if (stored != null) {
						stored.setValue(stats);
						errorStats = stored;
					} else {
						errorStats = new AbstractMap.SimpleEntry<>(message, stats);
					}

					synchronized (lock) {
						entries.put(key, errorStats);
					}

					return;
				}
			}
			}
		} catch (final Throwable t) {
			// A failure while collecting is recorded as a new exception and also sent to
			// ErrorLogger.
			collect(new Exception("Could not collect exception: " + t.getMessage()));
			ErrorLogger.report("TMErrors", new Exception(t), "Could not collect error: ");
		}
	}

	/**
	 * Appends in-memory exceptions to a string builder. Clear the exception cache.
	 *
	 * @param builder
	 *            Builder for storing the messages
	 */
	public void appendTo(StringBuilder builder) {
		// An empty collection appends nothing; otherwise all entries go under a single key and are
		// cleared afterwards.
		synchronized (lock) {
			if (entries.size() > 0) {
				Message2 message = new Message2();
				String key = obfuscatedNames ? "exception_obfuscated" : "exception";

				handleMessage(message);

				Message2 errorReport = new Message2();

				errorReport.putMessage(key, message);
				builder.append(errorReport.toString());

				entries.clear();
			}
		}
	}
}
