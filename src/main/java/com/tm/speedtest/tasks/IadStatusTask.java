/*
 * Sends a plain GET for /iad_status.stm to the given host on port 80 through RawHttpTask and hands
 * the raw, unparsed reply to the handler as message 98.
 */
package com.tm.speedtest.tasks;

import android.os.Handler;

public class IadStatusTask extends RawHttpTask {

	public IadStatusTask(Handler handler, String ip) {
		super(handler, ip);
	}

	@Override
	StringBuilder buildHeaders() {
		return super.buildHeaders()
				.append("Content-Type: text/html")
				.append("\r\n");
	}

	@Override
	int getMessageType() {
		return 98;
	}

	@Override
	String getHttpMethod() {
		return "GET";
	}

	@Override
	int getPort() {
		return 80;
	}

	@Override
	String getPath() {
		return "/iad_status.stm";
	}
}
