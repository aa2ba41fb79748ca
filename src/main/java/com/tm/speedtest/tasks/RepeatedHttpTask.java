/*
 * Times up to repeatCount sequential requests to one URL, each through a fresh socket that
 * connects, executes, reads the body and closes. Each successful run adds its ConnectionResult to
 * the sink and sends progress message 311. The first failure adds one error result and skips the
 * remaining runs. The handler receives 310 on construction and 312 after the loop, whether it
 * completed, was cancelled or stopped on an error.
 */
package com.tm.speedtest.tasks;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.tm.speedtest.results.ConnectionResult;
import com.tm.speedtest.utils.ConnectionResults;
import com.tm.speedtest.utils.HandshakeSocket;
import com.tm.speedtest.utils.SpeedTestException;
import com.tm.speedtest.utils.SpeedTestSocket;

import java.net.MalformedURLException;
import java.net.URL;

public final class RepeatedHttpTask extends SpeedTask {

	private final Handler handler;
	private final ConnectionResults resultSink;
	private final String url;
	private final int repeatCount;
	private final int timeout;
	private volatile boolean running = true;
	private int totalBytes = 0;

	public RepeatedHttpTask(Handler handler, ConnectionResults sink, String url, int count, int timeout) {
		this.handler = handler;
		this.url = url;
		this.repeatCount = count;
		this.resultSink = sink;
		this.timeout = timeout;

		// Sent from the constructing thread, before run starts.
		handler.sendEmptyMessage(310);
	}

	/**
	 * The scheme check ignores case, so an HTTPS URL also gets a HandshakeSocket.
	 */
	private SpeedTestSocket createConnection(URL url) {
		return url.getProtocol()
				.toLowerCase()
				.equals("https")
				? new HandshakeSocket(url, timeout) : new SpeedTestSocket(url, timeout);
	}

	/**
	 * Sends int[]{percent done, this run's duration, totalBytes / runs so far}, where totalBytes
	 * sums getTotalDuration() values. With repeatCount 3 and runIndex 0, integer division gives
	 * 100 * 1 / 3 = 33 before Math.round.
	 */
	private void reportProgress(ConnectionResult result, int runIndex) {
		int[] data;
		totalBytes += result.getTotalDuration();
		data = new int[]{Math.round(100 * (runIndex + 1) / repeatCount), result.getTotalDuration(), totalBytes / (runIndex + 1)};
		handler.obtainMessage(311, data)
				.sendToTarget();
	}

	/**
	 * Used before any socket exists, so the result carries only the code and message.
	 */
	private void reportError(@NonNull ConnectionResults sink, int errorCode, String errorMessage) {
		ConnectionResult result = new ConnectionResult();
		result.setErrorCode(errorCode);
		result.setErrorMessage(errorMessage);
		sink.addResult(result);
	}

	/**
	 * Closes the socket first, then lets it build the result for the failed step.
	 */
	private void reportFailure(@NonNull ConnectionResults sink, @NonNull SpeedTestSocket socket, int errorCode, String errorMessage) {
		socket.closeConnection();
		sink.addResult(socket.buildResult(errorCode, errorMessage));
	}

	@Override
	public void cancel() {
		running = false;
	}

	@Override
	public void run() {
		for (int runIndex = 0; running && runIndex < repeatCount; runIndex++) {
			URL myUrl;
			try {
				myUrl = new URL(url);
			} catch (MalformedURLException e) {
				reportError(resultSink, 501, e.getMessage());
				break;
			}

			SpeedTestSocket socket = createConnection(myUrl);
			try {
				// SpeedTestException maps to 510 and any other connect failure to 502. Failures in
				// execute and readBody map to 503 and 504.
				socket.connect();
			} catch (SpeedTestException e1) {
				reportFailure(resultSink, socket, 510, e1.getMessage());
				break;
			} catch (Exception e1) {
				reportFailure(resultSink, socket, 502, e1.getMessage());
				break;
			}

			try {
				socket.execute();
			} catch (Exception e2) {
				reportFailure(resultSink, socket, 503, e2.getMessage());
				break;
			}

			try {
				socket.readBody();
			} catch (Exception e3) {
				reportFailure(resultSink, socket, 504, e3.getMessage());
				break;
			}

			socket.closeConnection();
			ConnectionResult result = socket.finishResult();
			resultSink.addResult(result);
			reportProgress(result, runIndex);
		}
		handler.obtainMessage(312)
				.sendToTarget();
	}

}
