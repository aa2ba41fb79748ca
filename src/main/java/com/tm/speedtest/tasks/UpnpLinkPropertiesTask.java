/*
 * Posts a SOAP request to /igdupnp/control/WANCommonIFC1 on port 49000 of the given host and
 * forwards the raw reply to the handler as message 99.
 */
package com.tm.speedtest.tasks;

import android.os.Handler;

/**
 * Calls the GetCommonLinkProperties action of the UPnP WANCommonInterfaceConfig service.
 */
public class UpnpLinkPropertiesTask extends RawHttpTask {

	private static final String SERVICE = "urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1";
	private static final String METHOD = "GetCommonLinkProperties";

	public UpnpLinkPropertiesTask(Handler handler, String ip) {
		super(handler, ip);
	}

	private String buildSoapEnvelope(String method, String service) {
		return new StringBuilder(250)
				.append("<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">")
				.append("<s:Body>")
				.append("<u:").append(method).append(" xmlns:u=\"").append(service).append("\"/>")
				.append("</s:Body>")
				.append("</s:Envelope>")
				.append("\r\n")
				.toString();
	}

	/**
	 * Appends Content-Length, Content-Type and SOAPAction as service#method, then a blank line and
	 * the envelope, so the body travels inside the header string. The envelope is all ASCII, so
	 * its char length equals the number of bytes written.
	 */
	@Override
	StringBuilder buildHeaders() {
		StringBuilder builder = super.buildHeaders();

		final String body = buildSoapEnvelope(METHOD, SERVICE);

		return builder
				.append("Content-Length: ").append(body.length()).append("\r\n")
				.append("Content-Type: text/xml; charset=\"utf-8\"").append("\r\n")
				.append("SOAPAction: ").append(SERVICE).append("#").append(METHOD).append("\r\n")
				.append("\r\n")
				.append(body);
	}

	@Override
	int getMessageType() {
		return 99;
	}

	@Override
	String getHttpMethod() {
		return "POST";
	}

	@Override
	int getPort() {
		return 49000;
	}

	@Override
	String getPath() {
		return "/igdupnp/control/WANCommonIFC1";
	}
}
