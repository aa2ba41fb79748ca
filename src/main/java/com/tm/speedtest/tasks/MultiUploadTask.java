/*
 * Measures upload speed over one chunked HTTP request. run fills a packet with pseudo-random bytes
 * and writes it in 1024-byte chunks, wrapping to the start, until cancel, interrupt or the
 * collector's limit stops it. Each write's start time, end time and size go to the SampleBuffer.
 * SpeedCollector gets TrafficStats transmit-byte snapshots at five setup phases and around the
 * response drain. A setup or write failure adds a TaskResult to the shared list and stops the
 * task, and the last code and message reach recordError at the end.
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

public final class MultiUploadTask extends SpeedTask {

	private boolean running = true;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private HttpURLConnection connection = null;
	private final SpeedCollector.SampleBuffer listener;
	private final List<TaskResult> results;
	private final ResponseHeaderInfo stats = new ResponseHeaderInfo();
	private final SpeedCollector speedTest;
	private final String url;

	MultiUploadTask(SpeedCollector speedTest, SpeedCollector.SampleBuffer listener, String url, List<TaskResult> results) {
		this.speedTest = speedTest;
		this.listener = listener;
		this.url = url;
		this.results = results;
	}

	/**
	 * Synchronized with the chunk write in run, so the output stream is closed between writes and
	 * never in the middle of one. Closing both streams and disconnecting lets a blocked write or
	 * response read end early.
	 */
	@Override
	public synchronized void cancel() {
		running = false;

		ErrorLogger.verbose("RO.ULMultiTask", "Interrupt()");
		Codec.closeQuietly(inputStream);
		Codec.closeQuietly(outputStream);

		if (connection != null) {
			ErrorLogger.verbose("RO.ULMultiTask", "Disconnect HttpURLConnection.");

			try {
				connection.disconnect();
				connection = null;
			} catch (Exception e) {
				ErrorLogger.info("RO.ULMultiTask", "Could not disconnect.");
			}
		}

		ErrorLogger.verbose("RO.ULMultiTask", "Interrupt done.");
	}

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

		ErrorLogger.verbose("RO.ULMultiTask", "run()");

		Thread myThread = Thread.currentThread();

		int errorCode = 0;
		String error = "";
		// 10 * 60 * 1024 = 614400 bytes, seeded from wall-clock time.
		byte[] packet = new byte[10 * 60 * 1024];
		new Random(SystemInfo.getNowMillis()).nextBytes(packet);
		int offset;
		// The body runs at most once, because every path ends in break or in cancel(), which
		// clears running.
		while (!myThread.isInterrupted() && running) {
			speedTest.recordTimestamps(0, SystemInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());


			try {
				ErrorLogger.verbose("RO.ULMultiTask", "URL=" + url);
				doUrl = new URL(url);
				speedTest.recordTimestamps(1, SystemInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());
			} catch (Exception e1) {
				// Codes by phase: 501 for URL parsing, 502 for opening or connecting, 504 for the
				// output stream and 505 for writing.
				errorCode = 501;
				error = e1.getMessage();
				reportResult(TaskResult.fromException(errorCode, e1));
				MonitorManager.reportException(e1);
				break;
			}

			try {
				connection = (HttpURLConnection) doUrl.openConnection();
				// With doOutput set and no method chosen, HttpURLConnection sends the body as a
				// POST. Chunk length 0 selects the default chunk size and streams without a
				// Content-Length.
				connection.setDoOutput(true);
				connection.setChunkedStreamingMode(0);

				speedTest.recordTimestamps(2, SystemInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());
				connection.connect();
				speedTest.recordTimestamps(3, SystemInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());
			} catch (Exception e2) {
				errorCode = 502;
				error = e2.getMessage();
				reportResult(TaskResult.fromException(errorCode, e2));
				MonitorManager.reportException(e2);
				break;
			}

			try {
				outputStream = connection.getOutputStream();
				speedTest.recordTimestamps(4, SystemInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());
			} catch (Exception e4) {
				errorCode = 504;
				error = e4.getMessage();
				reportResult(TaskResult.fromException(errorCode, e4));
				MonitorManager.reportException(e4);
				break;
			}

			try {
				offset = 0;
				int len = 1024;
				long startms = SystemInfo.getElapsedRealtime();
				// The first 1024 bytes are written and sampled before the loop, so offset is 1024
				// when the loop starts.
				outputStream.write(packet, offset, len);
				offset += len;
				long endms = SystemInfo.getElapsedRealtime();
				listener.addSample(startms, endms, len);

				while (!myThread.isInterrupted() && running) {
					startms = SystemInfo.getElapsedRealtime();
					synchronized (this) {
						outputStream.write(packet, offset, 1024);
					}
					endms = SystemInfo.getElapsedRealtime();
					offset += 1024;
					listener.addSample(startms, endms, 1024);
					// The wrap keeps each chunk inside the packet. Once offset reaches 613376,
					// 613376 + 1024 = 614400 is not below the length, so the next write starts at
					// 0.
					if (offset + 1024 >= packet.length) {
						offset = 0;
					}
					if (speedTest.isLimitReached()) {
						break;
					}
				}
			} catch (Exception e5) {
				errorCode = 505;
				error = e5.getMessage();
				reportResult(TaskResult.fromException(errorCode, e5));
				MonitorManager.reportException(e5);
				break;
			}

			try {
				// getResponseCode completes the request, and a non-200 reply is read from the
				// error stream. The body is drained 10 bytes at a time between two recordSample
				// calls. Errors here are only reported and leave errorCode unchanged.
				if (connection.getResponseCode() != 200) {
					inputStream = connection.getErrorStream();
				} else {
					inputStream = connection.getInputStream();
				}
				byte[] buf = new byte[10];
				speedTest.recordSample(SystemInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());

				while (inputStream != null && inputStream.read(buf) > 0) {}
				speedTest.recordSample(SystemInfo.getElapsedRealtime(), TrafficStats.getTotalTxBytes(), TrafficStats.getMobileTxBytes());
			} catch (Exception e3) {
				MonitorManager.reportException(e3);
			}

			// Reached only after the writes end without an exception, since every earlier failure
			// breaks out first.
			stats.parseConnection(doUrl, connection);
			cancel();
		}
		speedTest.recordError(errorCode, error);
	}

}
