/*
 * Executes a service request and turns the response into a typed BaseResponse. call() runs execute
 * and maps the transport result. It then reads the body as UTF-8, deserializes it through
 * JsonMapper into the request's result type, and lets the response validate itself via
 * onSerializationFinished. Each stage runs only while no error status has been recorded. When
 * parsing produced no object, an empty instance of the result type is created that carries just
 * the status code. Any response lacking an OperationResult gets a generic localized error screen
 * injected. Failures therefore reach the caller through the response's status code, except
 * instantiation errors, which are rethrown.
 */
package com.ixvoza.mCare.network;

import com.ixvoza.mCare.model.ActionButton;
import com.ixvoza.mCare.model.GenericText;
import com.ixvoza.mCare.model.ScreenContent;
import com.ixvoza.mCare.model.requests.SessionAwareRequest;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.model.types.OperationResultType;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.json.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Generic service request to server.
 */
public class ServiceCall<T extends BaseResponse> extends ServiceCallBase implements Callable<T> {

    /**
     * Wraps the API request using the single-argument ServiceRequestInfo constructor.
     */
    public <C extends SessionAwareRequest> ServiceCall(final C apiRequest) {
        this(new ServiceRequestInfo(apiRequest));
    }

    public ServiceCall(final ServiceRequestInfo requestInfo) {
        super();
        request = requestInfo;
    }

    /**
     * Builds a generic error result for responses that carry no OperationResult.
     */
    private ScreenContent buildErrorResult(final String requestTargetName) {
        final ScreenContent operationResult = new ScreenContent();

        // The title key is derived from the target name, e.g. target "payment" gives
        // "texts.payment.result.error.title". The description and button use shared keys.
        operationResult.setTitle(new GenericText("texts." + requestTargetName + ".result.error.title"));
        operationResult.setDescription(new GenericText("texts.error.message"));
        operationResult.setLocalFallbackFromRequest(true);

        final ActionButton errorButton = new ActionButton();
        errorButton.setLabel(new GenericText("texts.error.main.button"));
        errorButton.setType(ActionButton.ButtonType.main);
        errorButton.setAction(ActionButton.ACTION_CLOSE);

        // Copying the singleton list into an ArrayList leaves the stored button list modifiable.
        operationResult.setButtons(new ArrayList<ActionButton>(Collections.singletonList(errorButton)));

        // option default
        operationResult.setType(OperationResultType.ERROR);
        return operationResult;
    }

    /**
     * Executes request and returns response.
     */
    @Override
    public T call() {

        // execute returns null on an IOException; mapErrorCode turns that into INT_GENERIC_ERROR,
        // so httpResult is not dereferenced in that case.
        final HttpResponse httpResult = execute();
        String responseJson = null;
        // Null means no error so far; each following stage checks it before doing any work.
        ServiceStatus returnCode = null;
        BaseResponse response = null;

        // Basic result code
        returnCode = mapErrorCode(httpResult);

        // If there is response, try to process it...
        if (returnCode == null) {
            try {
                responseJson = httpResult.readBodyAsString("UTF-8", request);
                try {
                    // This parse exists only to pretty-print the body with an indent of 4 in the
                    // debug log; the real deserialization happens below.
                    final JSONObject json = new JSONObject(responseJson);
                    AppLogger.logNetDebug(connection, "Result: " + json.toString(4));
                } catch (final Exception ex) {
                    // response is not a JSON object; only used for logging
                }

            } catch (final IOException e) {
                returnCode = ServiceStatus.INT_GENERIC_ERROR;
                AppLogger.logNetError(connection, "Could not obtain server response data.", e);
            }
        }

        // try to convert...
        if (returnCode == null) {
            // A null or zero-length body, e.g. an HTTP 200 with no content, becomes
            // INT_HTTP_RESPONSE_EMPTY.
            if (!StringUtils.isEmpty(responseJson)) {
                try {
                    // The cast fails if the declared result type is not a BaseResponse subclass.
                    // On success, the status carried in the parsed body becomes the return code.
                    response = (BaseResponse) JsonMapper.getInstance().fromJson(responseJson, request.getResultType());
                    returnCode = response.getStatusCodeEnum();
                } catch (final ClassCastException ex) {
                    returnCode = ServiceStatus.INT_GENERIC_ERROR;

                    final String msg = "Could not cast response data to type: " + request.getResultType()
                            + ". Are you sure the response data type matches the generic type declared in ServiceCall?";
                    AppLogger.logNetError(connection, msg, ex);

                } catch (final IOException ex) {
                    // JsonMapper reports malformed or mismatched JSON through IOException, which
                    // is mapped to INT_JSON_ERROR.
                    returnCode = ServiceStatus.INT_JSON_ERROR;

                    AppLogger.logNetError(connection, "Could not serialize response data.", ex);
                }
            } else {
                returnCode = ServiceStatus.INT_HTTP_RESPONSE_EMPTY;
                AppLogger.logNetDebug(connection, "Response data is empty");
            }
        }

        // own serialization finished method
        if (response == null) {
            // Map the error code to its enum value and set one basic property of response data.
            try {
                // Every earlier path that leaves response null has already set returnCode.
                // Instantiation needs an accessible no-argument constructor on the result type,
                // and failures there are rethrown unchecked.
                response = (BaseResponse) request.getResultType().newInstance();
                response.setStatusCode(returnCode.getCode());
            } catch (final ClassCastException ex) {
                // Response stays null on this path, so the fallback injection is skipped and null
                // is returned.
                returnCode = ServiceStatus.INT_GENERIC_ERROR;
                final String msg = "Could not cast response data to type: " + request.getResultType()
                        + ". Are you sure the response data type matches the generic type declared in ServiceCall?";
                AppLogger.logNetError(connection, msg, ex);
            } catch (final InstantiationException e) {
                throw new RuntimeException("Error while instantiating response data.", e);
            } catch (final IllegalAccessException e) {
                throw new RuntimeException("Error while instantiating response data.", e);
            }
        } else {
            try {
                // Let response class do its internal work.
                response.onSerializationFinished();
                // The status is read again because onSerializationFinished may change it.
                returnCode = response.getStatusCodeEnum();
            } catch (final ValidationException ex) {
                // The failure status is also written into the response so the caller sees it
                // there, not just in the log.
                returnCode = ServiceStatus.INT_VALIDATION_FAILED;
                response.setStatusCode(returnCode.getCode());
                AppLogger.logNetError(connection, "Response validation failed.", ex);
            }
        }

        // Inject a general error if the response has no operationResult.
        if (response != null && response.getOperationResult() == null && this.request != null) {
            AppLogger.logNetDebug(connection, "Going to inject fallback error OperationResult! targetName[" + this.request.getTargetName() + "]");
            response.setOperationResult(buildErrorResult(this.request.getTargetName()));
        }

        AppLogger.logNetDebug(connection, "Service request completed [Status: " + returnCode.name() + "]");

        // Unchecked cast: the object's real class is request.getResultType(), so a mismatch with T
        // surfaces as a ClassCastException at the caller.
        return (T)response;
    }

}
