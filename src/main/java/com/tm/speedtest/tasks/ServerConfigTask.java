/*
 * Loads the speed-test server configuration and forwards it to the handler. run sends 1001,
 * fetches bytes from the configured URL through Codec, parses them into JSON and sends message
 * 2001 with a Bundle when the required server list is present. Message 1000 follows 500 ms later
 * on every exit, including exceptions and an empty response. cancel does nothing, so a started run
 * cannot be stopped.
 */
package com.tm.speedtest.tasks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.tm.configuration.ConfigParser;
import com.tm.monitoring.MonitorManager;
import com.tm.util.Codec;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigTask extends SpeedTask {

	private final Handler handler;

	public ServerConfigTask(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Returns null when the key is missing or on any exception, both reported, or when its array
	 * is null or empty, which is not reported. Optional lists are added only when non-empty, so
	 * receivers find those keys absent rather than empty.
	 */
	@VisibleForTesting
	@Nullable
	public static Message buildConfigMessage(JSONObject response) {
		try {
			if (!response.has("speedtest_server_url")) {
				MonitorManager.reportException(new JSONException("Can't update speedtest server config due to missing config key."));
				return null;
			}

			Bundle data = new Bundle();
			String[] servers = Codec.getStringArray(response, "speedtest_server_url", null);
			if (servers == null || servers.length < 1) {
				return null;
			}
			data.putStringArray("speedtest_server_url", servers);
			putUrlList(response, "speedtest_server_url_downlink", data);
			putUrlList(response, "speedtest_server_url_uplink", data);
			putUrlList(response, "speedtest_server_url_ping", data);
			putUrlList(response, "speedtest_server_url_website", data);

			Message msg = new Message();
			msg.what = 2001;
			msg.setData(data);
			return msg;
		} catch (Exception e) {
			MonitorManager.reportException(e);
		}

		return null;
	}

	private static void putUrlList(JSONObject response, String configKey, Bundle data) {
		String[] serverList = Codec.getStringArray(response, configKey, null);
		if (serverList == null || serverList.length <= 0) {
			return;
		}

		data.putStringArray(configKey, serverList);
	}

	@Override
	public void cancel() {
	}

	@Override
	public void run() {
		try {
			handler.sendEmptyMessage(1001);

			byte[] configBytes = Codec.decryptWithMode(MonitorManager.getConfig().getSpeedTestFullConfigUrl(), 5000);
			if (configBytes.length == 0) {
				MonitorManager.reportException(new IOException("Invalid speedtest server config length."));
				return;
			}

			JSONObject configResponse = ConfigParser.parseAny(configBytes);
			Message msg = buildConfigMessage(configResponse);
			if (msg != null) {
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			MonitorManager.reportException(e);
		} finally {
			handler.sendEmptyMessageDelayed(1000, 500);
		}
	}
}
