/*
 * Runs a service request and returns the raw response body as a stream instead of a parsed object.
 * call() relies on ServiceCallBase.execute and mapErrorCode. Only an HTTP OK result yields a
 * stream; any mapped error or body read failure yields null.
 */
package com.ixvoza.mCare.network;

import com.ixvoza.mCare.model.requests.SessionAwareRequest;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Basic request.
 */
public class RawServiceCall extends ServiceCallBase implements Callable<InputStream> {

    /**
     * The request info must be in place before call(), since execute reads it.
     */
    public <C extends SessionAwareRequest> RawServiceCall(C apiRequest, String targetName, HttpMethod method) {
        super();
        request = new ServiceRequestInfo(apiRequest, targetName, method);
    }

    /**
     * Executes request and returns response.
     */
    @Override
    public InputStream call() {

        InputStream inputStream = null;

        final HttpResponse httpResult = execute();
        ServiceStatus returnCode = null;

        // Basic result code
        returnCode = mapErrorCode(httpResult);

        // If there is response, try to process it...
        if (returnCode == null) {
            try {
                // openStream caches the body inside the HttpResponse, so this is an in-memory
                // stream over that copy.
                inputStream = httpResult.openStream();

            } catch (final IOException e) {
                // The read failure is recorded as an error, which forces the null result below.
                returnCode = ServiceStatus.INT_GENERIC_ERROR;
                AppLogger.logWarningWithThrowable(AppLogger.LogCategory.NET, "Could not obtain server response data.", e);
            }
        }

        // no stream in case of error
        if (returnCode != null) {
            inputStream = null;
        }
        return inputStream;
    }

}
