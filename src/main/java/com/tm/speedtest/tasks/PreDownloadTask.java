/*
 * Downloads testvec_00512.bin under the given base URL once and discards the bytes. It then sends
 * message 320, with no object, to the handler, whether the transfer finished, failed or was
 * cancelled. cancel closes the stream and disconnects so a blocking read can end.
 */
package com.tm.speedtest.tasks;

import android.os.Handler;

import com.tm.monitoring.MonitorManager;
import com.tm.util.Codec;
import com.tm.util.ErrorLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class PreDownloadTask extends SpeedTask {

	private volatile boolean running = true;
	private InputStream inputStream = null;
	private HttpURLConnection connection = null;
	private final Handler handler;
	private final String url;

	public PreDownloadTask(Handler handler, String url) {

		// The random query parameter gives each task instance a different URL.
		this.url = url + ("/testfolder/testvec_00512.bin?param=" + new Random().nextInt());
		this.handler = handler;
	}

	@Override
	public void cancel() {
		running = false;

		ErrorLogger.verbose("RO.PreDLMultiTask", "Interrupt()");
		Codec.closeQuietly(inputStream);

		if (connection != null) {
			ErrorLogger.verbose("RO.PreDLMultiTask", "Disconnect HttpURLConnection.");
			try {
				connection.disconnect();
				connection = null;
			} catch (Exception e) {
				ErrorLogger.info("RO.PreDLMultiTask", "Could not disconnect.");
			}
		}

		ErrorLogger.verbose("RO.PreDLMultiTask", "Interrupt done.");
	}

	@Override
	public void run() {
		URL doUrl;
		Thread myThread = Thread.currentThread();
		final byte[] buffer = new byte[128 * 1024];
		// The body runs at most once, because each path ends in break or in cancel().
		while (!myThread.isInterrupted() && running) {
			try {
				doUrl = new URL(url);
				connection = (HttpURLConnection) doUrl.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();

				inputStream = connection.getInputStream();

			} catch (Exception e) {
				cancel();
				MonitorManager.reportException(e);
				break;
			}


			try {
				// Only the byte count decides when to stop. The buffer contents are thrown away.
				int length = inputStream.read(buffer);

				while (length > 0 && !myThread.isInterrupted() && running) {
					length = inputStream.read(buffer);
				}

			} catch (Exception e3) {
				cancel();
				break;
			}
			cancel();
		}

		handler.obtainMessage(320, null).sendToTarget();
	}
}
