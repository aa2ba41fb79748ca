package com.tm.speedtest.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.network.apis.SystemInfo;
import com.tm.monitoring.MonitorManager;

/**
 * The Class WebTestClient.
 * 
 */
public final class WebTestClient extends WebViewClient {

	/**
	 * The timeout.
	 */
	private final int timeout;

	/**
	 * The handler.
	 */
	private final Handler handler;

	/**
	 * Instantiates a new web test client.
	 *
	 * @param timeout the timeout
	 * @param handler the handler
	 */
	public WebTestClient(final Handler handler, final int timeout) {
		this.handler = handler;
		this.timeout = timeout;
	}

	/**
	 * Cancel timeouts.
	 */
	private void cancelTimeouts() {
		// Scheduling and cancelling share one lock, so a cancel cannot fall between the two
		// delayed sends.
		synchronized (this) {
			handler.removeMessages(509);
			handler.removeMessages(400);
		}
	}

	/**
	 * Schedule timeouts.
	 */
	private void scheduleTimeouts() {
		synchronized (this) {
			// Message 509 carries "web_TO:" plus the timeout in ms, for example "web_TO:15000".
			// Message 400 carries the time it was scheduled. Both fire after timeout ms unless
			// cancelled first.
			final Message message = handler.obtainMessage(
					509, "web_TO:" + timeout);

			handler.sendMessageDelayed(message, timeout);

			final Message msg = handler.obtainMessage(400,
					SystemInfo.getNowMillis());
			handler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * Schedule tick.
	 */
	private void scheduleTick() {
		// This reuses what 400 with no payload. A later cancelTimeouts also removes a pending
		// tick.
		handler.sendEmptyMessageDelayed(400, 1000);
	}

	/**
	 * Start.
	 */
	public void start() {
		scheduleTimeouts();
	}

	/**
	 * On page finished.
	 *
	 * @param view the view
	 * @param url the url
	 */
	@Override
	public void onPageFinished(final WebView view, final String url) {
		// Errors are reported here and not thrown back into the WebView callback.
		try {
			// Cancelled before anything is posted, so the timeout cannot fire after the page has
			// finished.
			cancelTimeouts();
			long nowMillis = SystemInfo.getNowMillis();
			handler.obtainMessage(403, nowMillis)
					.sendToTarget();
			scheduleTick();
		} catch (Exception e) {
			MonitorManager.reportException(e);
		}
	}

	/**
	 * On page started.
	 *
	 * @param view the view
	 * @param url the url
	 * @param favicon the favicon
	 */
	@Override
	public void onPageStarted(final WebView view, final String url,
			final Bitmap favicon) {
		try {
			// Only reports the start time. Timeouts are scheduled by start(), not here.
			long nowMillis = SystemInfo.getNowMillis();
			handler.obtainMessage(402, nowMillis)
					.sendToTarget();
		} catch (Exception e) {
			MonitorManager.reportException(e);
		}
	}

	/**
	 * On received error.
	 *
	 * @param view the view
	 * @param errorCode the error code
	 * @param description the description
	 * @param failingUrl the failing url
	 */
	@Override
	public void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {
		try {
			cancelTimeouts();
			handler.obtainMessage(507,
					String.valueOf(errorCode)).sendToTarget();
			scheduleTick();
		} catch (Exception e) {
			MonitorManager.reportException(e);
		}
	}
}
