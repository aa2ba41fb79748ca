/*
 * Measures download speed over one HTTP GET. run opens the URL, reads the body into a reused
 * buffer and passes each read's start time, end time and byte count to the SampleBuffer, while
 * SpeedCollector gets TrafficStats receive-byte snapshots at five setup phases. Reading stops at
 * end of stream, on cancel or interrupt, or when the collector reports its limit. A failure adds a
 * TaskResult to the shared results list and stops the task, and the last code and message reach
 * recordError when run ends. Response header details parsed after connect are exposed through
 * getStatsMessage.
 */
package com.tm.speedtest.tasks;

import android.net.TrafficStats;

import com.network.apis.SystemInfo;
import com.tm.message.Message2;
import com.tm.monitoring.MonitorManager;
import com.tm.speedtest.utils.ResponseHeaderInfo;
import com.tm.util.Codec;
import com.tm.util.ErrorLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MultiDownloadTask extends SpeedTask {

	/**
	 * Volatile so a cancel() from another thread is seen by both loop conditions in run.
	 */
	private volatile boolean running = true;
	private InputStream inputStream = null;
	private HttpURLConnection connection = null;
	private final SpeedCollector.SampleBuffer listener;
	private final List<TaskResult> results;
	private final ResponseHeaderInfo stats = new ResponseHeaderInfo();
	private final SpeedCollector speedTest;
	private final String url;

	MultiDownloadTask(SpeedCollector speedTest, SpeedCollector.SampleBuffer listener,
					  String url, List<TaskResult> results) {
		this.speedTest = speedTest;
		this.listener = listener;
		this.url = url;
		this.results = results;
	}

	/**
	 * Clears running, then closes the stream and disconnects so a read blocked in run can end
	 * early. connection is set to null only when disconnect does not throw.
	 */
	@Override
	public void cancel() {
		running = false;

		ErrorLogger.verbose("RO.DLMultiTask", "Interrupt()");
		Codec.closeQuietly(inputStream);

		if (connection != null) {
			ErrorLogger.verbose("RO.DLMultiTask", "Disconnect HttpURLConnection.");
			try {
				connection.disconnect();
				connection = null;
			} catch (Exception e) {
				ErrorLogger.info("RO.DLMultiTask", "Could not disconnect.");
			}
		}

		ErrorLogger.verbose("RO.DLMultiTask", "Interrupt done.");
	}

	/**
	 * Adds the reason to the shared list unless the list or the result is null, and always stops
	 * the task.
	 */
	public void reportResult(TaskResult result) {
		if (results != null && result != null) {
			results.add(result);
		}
		cancel();
	}

	Message2 getStatsMessage() {
		return stats.toMessage();
	}

	@Override
	public void run() {
		URL doUrl;
		Thread myThread = Thread.currentThread();

		int errorCode = 0;
		String error = "";
		// A 128 * 1024 = 131072-byte buffer is reused for every read. Only the count returned by
		// read is used, never the contents.
		final byte[] buffer = new byte[128 * 1024];
		// The body runs at most once, because every path either breaks or calls cancel(), which
		// clears running.
		while (!myThread.isInterrupted() && running) {
			long start = SystemInfo.getElapsedRealtime();
			long totalRxBytesA, totalRxBytesB;
			long mobileRxBytesA, mobileRxBytesB;
			long epoch;
			totalRxBytesA = TrafficStats.getTotalRxBytes();
			mobileRxBytesA = TrafficStats.getMobileRxBytes();
			// Phase 0 is taken before URL parsing. Phases 1 to 4 follow after parsing, before
			// connect, before opening the input stream and after it opens, each with elapsed time
			// plus total and mobile received bytes.
			speedTest.recordTimestamps(0, start, totalRxBytesA, mobileRxBytesA);

			try {
				doUrl = new URL(url);
				totalRxBytesB = TrafficStats.getTotalRxBytes();
				mobileRxBytesB = TrafficStats.getMobileRxBytes();
				epoch = SystemInfo.getElapsedRealtime();
				speedTest.recordTimestamps(1, epoch, totalRxBytesB, mobileRxBytesB);
			} catch (Exception e1) {
				// Codes by phase: 501 for URL parsing, 502 for opening or connecting, 503 for the
				// input stream and 505 for reading the body.
				errorCode = 501;
				error = e1.getMessage();
				MonitorManager.reportException(e1);
				reportResult(TaskResult.fromException(errorCode, e1));
				break;
			}

			try {
				connection = (HttpURLConnection) doUrl.openConnection();
				connection.setRequestMethod("GET");
				totalRxBytesB = TrafficStats.getTotalRxBytes();
				mobileRxBytesB = TrafficStats.getMobileRxBytes();
				epoch = SystemInfo.getElapsedRealtime();
				speedTest.recordTimestamps(2, epoch, totalRxBytesB, mobileRxBytesB);
				connection.connect();
				stats.parseConnection(doUrl, connection);
			} catch (Exception e2) {
				errorCode = 502;
				error = e2.getMessage();
				MonitorManager.reportException(e2);
				reportResult(TaskResult.fromException(errorCode, e2));
				break;
			}

			try {
				totalRxBytesB = TrafficStats.getTotalRxBytes();
				mobileRxBytesB = TrafficStats.getMobileRxBytes();
				epoch = SystemInfo.getElapsedRealtime();
				speedTest.recordTimestamps(3, epoch, totalRxBytesB, mobileRxBytesB);
				inputStream = connection.getInputStream();
				totalRxBytesB = TrafficStats.getTotalRxBytes();
				mobileRxBytesB = TrafficStats.getMobileRxBytes();
				epoch = SystemInfo.getElapsedRealtime();
				speedTest.recordTimestamps(4, epoch, totalRxBytesB, mobileRxBytesB);
			} catch (Exception e3) {
				errorCode = 503;
				error = e3.getMessage();
				MonitorManager.reportException(e3);
				reportResult(TaskResult.fromException(errorCode, e3));
				break;
			}

			try {
				long startms = SystemInfo.getElapsedRealtime();
				int length = inputStream.read(buffer);
				long endms = SystemInfo.getElapsedRealtime();
				// The first read is sampled before the loop so the loop can test its length. A
				// first read of 0 or -1 skips the loop entirely.
				listener.addSample(startms, endms, length);


				while (length > 0 && !myThread.isInterrupted() && running) {
					startms = SystemInfo.getElapsedRealtime();
					length = inputStream.read(buffer);
					endms = SystemInfo.getElapsedRealtime();
					listener.addSample(startms, endms, length);
					// The limit is checked after the sample is added, so the read that reaches it
					// is still counted.
					if (speedTest.isLimitReached()) {
						break;
					}
				}
			} catch (Exception e3) {
				errorCode = 505;
				error = e3.getMessage();
				reportResult(TaskResult.fromException(errorCode, e3));
				break;
			}
			cancel();
		}
		// errorCode stays 0 when every phase succeeds.
		speedTest.recordError(errorCode, error);
	}
}
