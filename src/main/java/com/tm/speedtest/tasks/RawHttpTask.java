/*
 * Sends one hand-built request over a plain socket and posts whatever the server returned, as one
 * string, to the handler under the subclass's message type. Subclasses supply the method, path,
 * port and message type, and may extend buildHeaders. run adds the blank line that ends the header
 * block.
 */
package com.tm.speedtest.tasks;

import android.os.Handler;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.tm.util.Codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * RawHttpTask implements simple HTTP 1.1 subset using basic sockets and implementation-dependent
 * HTTP methods. It does parse neither the response of the server, nor any transfer-encoding or
 * content type headers.
 */
abstract class RawHttpTask extends SpeedTask {

	private final String host;
	private final Handler handler;

	private boolean running = true;

	RawHttpTask(@NonNull Handler handler, @NonNull String host) {
		this.handler = handler;
		this.host = host;
	}

	abstract int getMessageType();

	abstract String getHttpMethod();

	abstract int getPort();

	abstract String getPath();

	@Override
	public void cancel() {
		running = false;
	}

	/**
	 * Builds the request line, a Host header with an explicit port, and a header asking the server
	 * to close the connection. Overrides must call super and append CRLF-terminated lines.
	 */
	@CallSuper
	StringBuilder buildHeaders() {
		return new StringBuilder()
				.append(getHttpMethod()).append(" ").append(getPath()).append(" HTTP/1.1\r\n")
				.append("Host: ").append(host).append(":").append(getPort()).append("\r\n")
				.append("Connection: close\r\n")
				.append("Accept: */*\r\n");
	}

	@Override
	public void run() {
		final String headers = buildHeaders()
				.append("\r\n")
				.toString();

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// running is cleared on normal completion and on every IOException, so the request is sent
		// only once.
		while (running) {
			Socket socket = new Socket();
			InputStream in = null;
			OutputStream out = null;
			try {
				// Reads time out after 2000 ms and the connect must finish within 2000 ms. A read
				// timeout ends the attempt but keeps the bytes already collected.
				socket.setSoTimeout(2000);
				socket.connect(new InetSocketAddress(host, getPort()), 2000);
				socket.setReceiveBufferSize(8192);
				socket.setKeepAlive(false);

				in = socket.getInputStream();

				try {
					out = socket.getOutputStream();
					out.write(headers.getBytes());
					out.flush();

					byte[] buffer = new byte[1024];
					int len = in.read(buffer);
					// Because of Connection: close, the server ends the stream after the reply, so
					// read returns -1 and the loop stops.
					while (len > 0) {
						byteArrayOutputStream.write(buffer, 0, len);
						len = in.read(buffer);
					}

					running = false;

				} catch (IOException ignore) {
					running = false;
				}
			} catch (IOException ignore) {
				running = false;
			} finally {
				Codec.closeQuietly(in);
				Codec.closeQuietly(out);
				try {
					socket.close();
				} catch (IOException ignore) {
				}
			}
		}

		// Decoded with the platform default charset. It may hold only part of the reply, or
		// nothing, if the attempt failed.
		String result = byteArrayOutputStream.toString();
		Codec.closeQuietly(byteArrayOutputStream);
		handler.obtainMessage(getMessageType(), result).sendToTarget();
	}
}
