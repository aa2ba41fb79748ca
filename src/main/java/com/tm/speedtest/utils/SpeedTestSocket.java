package com.tm.speedtest.utils;

import androidx.annotation.NonNull;

import com.network.apis.SystemInfo;
import com.tm.speedtest.results.ConnectionDurations;
import com.tm.speedtest.results.ConnectionResult;
import com.tm.util.Codec;
import com.tm.util.Separators;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Class SpeedTestSocket.
 * 
 */
public class SpeedTestSocket {

	/**
	 * The gmt ZONE.
	 */
	private static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");

	/**
	 * 
	 * Url Connection Constants
	 * 
	 */

	/**
	 * The Constant ACCEPT_ENCODING.
	 */
	private static final String ACCEPT_ENCODING = "Accept-Encoding";

	/**
	 * The Constant GZIP_DEFLATE.
	 */
	private static final String GZIP_DEFLATE = "gzip,deflate";

	/**
	 * The Constant GET.
	 */
	private static final String GET = "GET";

	/**
	 * The Constant CONNECTION.
	 */
	private static final String CONNECTION = "Connection";

	/**
	 * The Constant CLOSE.
	 */
	private static final String CLOSE = "close";

	/**
	 * The Constant COLON.
	 */
	private static final String COLON = ":";

	/**
	 * The Constant ACCEPT.
	 */
	private static final String ACCEPT = "Accept";

	/**
	 * The Constant ACCEPT_ALL.
	 */
	private static final String ACCEPT_ALL = "*/*";

	/**
	 * The Constant HOST.
	 */
	private static final String HOST = "Host";

	/**
	 * The Constant IF_MODIFIED_SINCE.
	 */
	private static final String IF_MODIFIED_SINCE = "If-Modified-Since";

	/**
	 * The Constant SPACE.
	 */
	private static final String SPACE = " ";

	/**
	 * The Constant CRLF.
	 */
	private static final String CRLF = "\r\n";

	/**
	 * The socket.
	 */
	private Socket socket;

	/**
	 * The response code.
	 */
	private int responseCode;

	/**
	 * The response info.
	 */
	private HttpHeaders responseInfo;

	/**
	 * The url.
	 */
	private URL url;

	/**
	 * The date header.
	 */
	private String dateHeader;

	/**
	 * The request bytes.
	 */
	private byte[] requestBytes;

	/**
	 * The stats.
	 */
	private ResponseHeaderInfo stats;

	/**
	 * The buffer.
	 */
	private byte[] buffer;

	/**
	 * The timeout ms.
	 */
	private int timeoutMs;

	/**
	 * The input stream.
	 */
	private InputStream inputStream;

	/**
	 * The output stream.
	 */
	private OutputStream outputStream;

	/**
	 * The bytes read.
	 */
	private int bytesRead;

	/**
	 * The expected length.
	 */
	private int expectedLength;

	/**
	 * The header end.
	 */
	private int headerEnd;

	/**
	 * The remote address.
	 */
	private byte[] remoteAddress;

	/**
	 * The address count.
	 */
	private int addressCount;

	/**
	 * The address index.
	 */
	private int addressIndex;

	/**
	 * The result.
	 */
	public final ConnectionResult result;

	/**
	 * The timing.
	 */
	final ConnectionDurations timing;

	/**
	 * Instantiates a new speed test socket.
	 *
	 * @param url the url
	 */
	public SpeedTestSocket(@NonNull final URL url) {
		// 30000 ms is the limit for each connect attempt.
		this(url, 30000);
	}

	/**
	 * Instantiates a new speed test socket.
	 *
	 * @param url the url
	 * @param timeoutMs the timeout ms
	 */
	public SpeedTestSocket(@NonNull final URL url, final int timeoutMs) {
		this.result = new ConnectionResult();
		this.stats = new ResponseHeaderInfo();
		this.remoteAddress = new byte[0];
		this.timing = new ConnectionDurations();
		this.url = url;
		this.timeoutMs = timeoutMs;
		try {
			final SimpleDateFormat dateFormat = new SimpleDateFormat(
					"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			dateFormat.setTimeZone(gmtZone);
			// 1000 * 3600 * 24 * 2 = 172,800,000 ms, which is two days and fits in an int. If
			// formatting throws, dateHeader stays null and the header is left out.
			dateHeader = dateFormat.format(new Date(SystemInfo.getNowMillis() - 1000 * 3600 * 24 * 2));
		} catch (Exception e) {

		}
		requestBytes = buildRequest(url, dateHeader);
		buffer = new byte[8192];
		responseInfo = new HttpHeaders();
	}

	/**
	 * Timed read.
	 *
	 * @param in the in
	 * @param buffer the buffer
	 * @param offset the offset
	 * @param length the length
	 * @param t the t
	 * @return the int
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private int timedRead(InputStream in, byte[] buffer, int offset, int length,
			SpeedTestSocket t) throws IOException {
		// Only the most recent read is timed; each call overwrites both timestamps.
		this.timing.setReadStreamStartTs(SystemInfo.getNowMillis());
		int read = in.read(buffer, offset, length);
		this.timing.setReadStreamStopTs(SystemInfo.getNowMillis());
		return read;
	}

	/**
	 * Index of.
	 *
	 * @param data the data
	 * @param start the start
	 * @param end the end
	 * @param pattern the pattern
	 * @return the int
	 */
	private static int indexOf(final byte[] data, int start, int end,
			final byte[] pattern) {
		// Returns the start of the first match in data[start, end), or -1. Throws when start or
		// end lies outside data.
		if (start < 0 || start > data.length || end < 0 || end > data.length) {
			throw new IndexOutOfBoundsException();
		}
		end -= pattern.length;
		for (int i = start; i <= end; i++) {
			boolean match = true;
			for (int j = 0; j < pattern.length; j++) {
				if (pattern[j] != data[i + j]) {
					match = false;
					break;
				}
			}
			if (match) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds the request.
	 *
	 * @param url the url
	 * @param dateHeader the date header
	 * @return the byte[]
	 */
	private static byte[] buildRequest(final URL url, final String dateHeader) {
		// The request line uses only the path, without any query. Headers are written with no
		// space after the colon. "Connection: close" makes the server end the stream after the
		// response. getBytes() uses the platform default charset.
		final String socket = url.getHost();
		final String path = url.getPath().isEmpty() ? "/" : url.getPath();
		final StringBuilder builder = new StringBuilder();
		builder.append(SpeedTestSocket.GET).append(SPACE).append(path)
				.append(SPACE).append("HTTP/1.1").append(CRLF)
				.append(SpeedTestSocket.ACCEPT_ENCODING).append(COLON)
				.append(SpeedTestSocket.GZIP_DEFLATE).append(CRLF)
				.append(SpeedTestSocket.CONNECTION).append(COLON)
				.append(SpeedTestSocket.CLOSE).append(CRLF)
				.append(SpeedTestSocket.ACCEPT).append(COLON)
				.append(SpeedTestSocket.ACCEPT_ALL).append(CRLF)
				.append(SpeedTestSocket.HOST).append(COLON).append(socket)
				.append(CRLF);
		if (dateHeader != null) {
			builder.append(SpeedTestSocket.IF_MODIFIED_SINCE).append(COLON)
					.append(dateHeader).append(CRLF);
		}
		builder.append(CRLF);
		return builder.toString().getBytes();
	}

	/**
	 * Parses the headers.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void parseHeaders() throws IOException {

		this.timing.setParseResponseStartTs(SystemInfo.getNowMillis());

		HttpResponseParser httpResponseParser = new HttpResponseParser();

		// The whole buffer is decoded, so any body bytes and unused trailing bytes are passed to
		// the parser too.
		String msg = new String (buffer);

		httpResponseParser.parseRequest(msg);

		this.responseCode = httpResponseParser.getStatusCode();
		this.responseInfo = httpResponseParser.getHeaders();
		this.timing.setParseResponseStopTs(SystemInfo.getNowMillis());
	}

	/**
	 * Read headers.
	 *
	 * @return the int
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private int readHeaders() throws IOException {
		this.timing.setReadResponseStartTs(SystemInfo.getNowMillis());
		int writeOffset = 0;
		// Headers must fit in the 8192-byte buffer. The loop ends at the first blank line, at end
		// of stream, or when the buffer is full, because a read with length 0 returns 0.
		int writeLength = buffer.length;
		int read = this.timedRead(this.inputStream, buffer, writeOffset,
				writeLength, this);
		int headerEnd = -1;
		while (read > 0) {
			bytesRead += read;
			headerEnd = indexOf(buffer, 0, this.bytesRead,
					Separators.DOUBLE_CRLF);
			if (headerEnd >= 0) {
				break;
			}
			writeOffset += read;
			writeLength -= read;
			read = this.timedRead(this.inputStream, buffer, writeOffset,
					writeLength, this);
		}
		// With no blank line, the first single CRLF is used instead. Only a response with no CRLF
		// at all fails.
		if (headerEnd < 0) {
			headerEnd = indexOf(buffer, 0, this.bytesRead,
					Separators.CRLF);
			if (headerEnd < 0) {
				throw new IOException("Invalid response headers");
			}
		}
		// The offset of the separator itself, so its bytes are not counted.
		this.headerEnd = headerEnd;
		this.timing.setReadResponseStopTs(SystemInfo.getNowMillis());
		return this.headerEnd;
	}

	/**
	 * Send request.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void sendRequest() throws IOException {
		this.timing.setSendRequestStartTs(SystemInfo.getNowMillis());
		outputStream.write(requestBytes);
		outputStream.flush();
		this.timing.setSendRequestStopTs(SystemInfo.getNowMillis());
	}

	/**
	 * Builds the result.
	 *
	 * @param errorCode the error code
	 * @param errorMessage the error message
	 * @return the connection result
	 */
	public ConnectionResult buildResult(final int errorCode,
			final String errorMessage) {

		// Fills and returns the same result instance, so a later call overwrites earlier values. A
		// null message is stored as "".
		final String message = errorMessage == null ? "" : errorMessage;
		result.setContentLength(responseInfo.getContentLength());
		result.setHttpStatusCode(responseCode);
		result.setHeaderLength(this.headerEnd);
		result.setByteCount(bytesRead);
		result.setErrorCode(errorCode);
		result.setErrorMessage(message);
		result.setAddressLength(addressCount);
		result.setAddressIdx(addressIndex);
		result.setAddressRaw(remoteAddress);
		result.setResponseHeaders(responseInfo);
		result.setConnectionLogger(stats);
		result.setDurations(timing);
		return result;
	}

	/**
	 * Close connection.
	 */
	public void closeConnection() {
		// The socket reference is cleared even if close throws, so a second call skips it.
		this.timing.setFinishTestTs(SystemInfo.getNowMillis());
		Codec.closeQuietly(inputStream);
		Codec.closeQuietly(outputStream);
		if (socket != null) {
			try {
				socket.close();
			} catch (final IOException e) {
			} finally {
				socket = null;
			}
		}
	}

	/**
	 * Execute.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void execute() throws IOException {

		// Order matters: parseHeaders reads the buffer that readHeaders filled, and stats needs
		// the parsed headers.
		sendRequest();
		readHeaders();
		parseHeaders();
		stats.parseHttpHeaders(url, responseInfo);

	}

	/**
	 * Creates the socket2.
	 *
	 * @return the socket
	 */
	Socket createSocket2() {
		// Package-private and overridable, as are onSocketConnected and getDefaultPort, so a
		// subclass can change the socket, the post-connect step and the port.
		return new Socket();
	}

	/**
	 * Finish result.
	 *
	 * @return the connection result
	 */
	public ConnectionResult finishResult() {
		return buildResult(0, "");
	}

	/**
	 * Gets the response code.
	 *
	 * @return the response code
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Connect.
	 *
	 * @throws Exception the exception
	 */
	public void connect() throws Exception {

		final String host = url.getHost();
		int port = url.getPort();
		// getPort() gives -1 when the URL names no port.
		if (port <= 0) {
			port = getDefaultPort();
		}
		this.result.setHost(host);
		this.result.setPort(port);
		long connectStartMs = SystemInfo.getNowMillis();
		this.timing.setStartTestTs(connectStartMs);
		InetAddress[] addresses = InetAddress.getAllByName(host);
		long dnsTs = SystemInfo.getNowMillis();

		this.timing.setConnectStartTs(connectStartMs);

		this.timing.setDnsLookupStartTs(connectStartMs);
		this.timing.setDnsLookupStopTs(dnsTs);

		addressCount = addresses.length;
		Socket s = null;

		long tcpHandshakeStart = connectStartMs;
		long tcpHandshakeStop = dnsTs;

		// Tries the resolved addresses in order. A failure moves on to the next address; a failure
		// on the last one is rethrown. The handshake timestamps come from the attempt that
		// succeeded.
		for (int i = 0; i < addressCount; i++) {
			s = createSocket2();
			final InetAddress address = addresses[i];
			try {

				tcpHandshakeStart = SystemInfo.getNowMillis();
				s.connect(new InetSocketAddress(address, port), timeoutMs);
				tcpHandshakeStop = SystemInfo.getNowMillis();
				onSocketConnected(s);
				addressIndex = i;
				// Four bytes for IPv4 and sixteen for IPv6.
				remoteAddress = address.getAddress() != null ? address
						.getAddress() : new byte[0];
				break;
			} catch (final IOException e) {
				if (i == addressCount - 1) {
					throw e;
				}
			}
		}
		// s stays null only when no address was tried.
		if (s == null) {
			throw new IOException("Can't establish connection");
		}
		this.socket = s;
		// Matches the 8192-byte read buffer.
		this.socket.setReceiveBufferSize(8192);
		this.socket.setKeepAlive(false);
		this.inputStream = this.socket.getInputStream();
		this.outputStream = this.socket.getOutputStream();

		this.timing.setTcpHandshakeStartTs(tcpHandshakeStart);
		this.timing.setTcpHandshakeStopTs(tcpHandshakeStop);

		this.timing.setConnectStopTs(SystemInfo.getNowMillis());

	}

	/**
	 * Read body.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void readBody() throws IOException {
		this.timing.setReadContentStartTs(SystemInfo.getNowMillis());
		// Body bytes are counted, not kept: each read overwrites the buffer from offset 0. A read
		// of 0 or -1 ends the loop without an error.
		expectedLength += this.headerEnd + Separators.DOUBLE_CRLF.length
				+ responseInfo.getContentLength();
		while (bytesRead < expectedLength) {
			final int length = timedRead(this.inputStream, buffer, 0,
					buffer.length, this);
			if (length <= 0) {
				break;
			}
			bytesRead += length;
		}
		this.timing.setReadContentStopTs(SystemInfo.getNowMillis());
	}

	/**
	 * On socket connected.
	 *
	 * @param s the s
	 */
	void onSocketConnected(@NonNull Socket s) {

	}

	/**
	 * Gets the default port.
	 *
	 * @return the default port
	 */
	int getDefaultPort() {
		return 80;
	}
}
