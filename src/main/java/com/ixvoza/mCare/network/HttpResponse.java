package com.ixvoza.mCare.network;

import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * HTTP response.
 */
public class HttpResponse {

    public enum ResultCode {
        SUCCESS_HTTP_OK,
        SUCCESS_HTTP_NOK,
        ERROR_MALFORMED_URL,
        ERROR_HOST_NOT_FOUND,
        ERROR_NETWORK,
        ERROR_CONNECTION,
        ERROR_TIMEOUT,
        ERROR_INTERNAL;
    }

    protected HttpURLConnection connection = null;
    /**
     * Stays -1 until the call sets a real HTTP status.
     */
    protected int statusCode = -1;
    /**
     * With this default, an unfilled response maps to INT_GENERIC_ERROR.
     */
    protected ResultCode resultCode = ResultCode.ERROR_INTERNAL;
    /**
     * Filled on the first openStream() call and reused afterwards.
     */
    protected byte body[];

    /**
     * Package-private constructor.
     */
    HttpResponse() {
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getLastModified() {
        return connection.getLastModified();
    }

    /**
     * Converts response as string data.
     */
    public String readBodyAsString(final String encoding, final ServiceRequestInfo request) throws IOException {

        String result = null;

        // Null for error result codes, and this method then returns null. The request only names
        // the result type in the log.
        final InputStream inputStream = openStream();

        if (inputStream != null) {
            // convert response as string data
            result = StreamUtils.readString(inputStream, encoding);

            // close
            inputStream.close();

            AppLogger.logDebug(AppLogger.LogCategory.NET, request.getResultType().getSimpleName() + "; Result: " + result);
        }

        return result;
    }

    /**
     * Opens input stream over the cached response body. Returns null if there is no HTTP response.
     */
    public synchronized InputStream openStream() throws IOException {
        // The connection stream can be read only once, so the body is buffered; every call returns
        // a fresh stream over the same bytes. Synchronized so concurrent first calls read it once.
        if (body != null) {
            return new ByteArrayInputStream(body);
        }
        if (resultCode == ResultCode.SUCCESS_HTTP_OK) {
            final InputStream inputStream = connection.getInputStream();
            try {
                body = StreamUtils.readBytes(inputStream);
            } finally {
                inputStream.close();
            }
            return new ByteArrayInputStream(body);
        } else if (resultCode == ResultCode.SUCCESS_HTTP_NOK) {
            // Non-OK HTTP statuses carry their body on the error stream.
            final InputStream inputStream = connection.getErrorStream();
            body = StreamUtils.readBytes(inputStream);
            inputStream.close();
            return new ByteArrayInputStream(body);
        } else {
            return null;
        }
    }

    /**
     * Call was successful?
     */
    public boolean isSuccess() {
        // True whenever an HTTP response arrived, whatever its status code.
        return resultCode == ResultCode.SUCCESS_HTTP_OK || resultCode == ResultCode.SUCCESS_HTTP_NOK;
    }

    /**
     * Sets particular result code.
     */
    void setResultCode(final ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Sets actual status code. Method to be used internally from classes in same package.
     */
    void setStatusCode(final int httpStatusCode) {
        statusCode = httpStatusCode;
    }

    /**
     * Sets HTTP connection.
     */
    void setConnection(final HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Intentionally does nothing.
     *
     * @param ex Exception with error.
     */
    void recordError(final Exception ex) {
    }
}
