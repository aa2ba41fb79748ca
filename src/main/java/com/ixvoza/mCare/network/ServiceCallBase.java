/*
 * Shared transport for service calls. execute turns the ServiceRequestInfo in request into an
 * HttpCall, setting the URL, proxy, headers, method and body, and then runs it. mapErrorCode
 * converts the resulting HttpResponse into a ServiceStatus and returns null only for an HTTP OK
 * result. Subclasses must assign request in their constructor before calling execute. The HttpCall
 * created is kept in connection so subclasses can pass it to their logging. UrlBuilder,
 * HeaderProvider and ConfigSource are all resolved from the Koin container.
 */
package com.ixvoza.mCare.network;

import com.google.gson.Gson;
import com.ixvoza.mCare.ConfigKey;
import com.ixvoza.mCare.ConfigSource;
import com.ixvoza.mCare.model.requests.SessionAwareRequest;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.NetworkUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.koin.java.KoinJavaComponent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Basic request.
 */
public abstract class ServiceCallBase {

    /**
     * Resolved when the call object is constructed, so Koin must already be started by then.
     */
    private final UrlBuilder urlBuilder = KoinJavaComponent.get(UrlBuilder.class);
    private final HeaderProvider headerProvider = KoinJavaComponent.get(HeaderProvider.class);

    /**
     * Assigned by subclass constructors and read throughout execute.
     */
    protected ServiceRequestInfo request;
    /**
     * Replaced on every execute; it stays null if execution fails before the HttpCall is created.
     */
    protected HttpCall connection;

    protected <C extends SessionAwareRequest> ServiceCallBase() {

    }

    /**
     * Builds a JSON body containing only the request parameters, keyed by their normalized keys.
     *
     * @param parameterList parameters to serialize
     * @return JSON body
     */
    private String buildJsonBody(final List<Parameter> parameterList) {
        // A HashMap keeps no parameter order, and two keys that normalize alike collapse into one
        // entry, with the later parameter's value winning.
        final HashMap<String, Object> jsonData = new HashMap<String, Object>();
        final Gson gson = new Gson();
        for (final Parameter parameter : parameterList) {
            final String key = StringUtils.normalizeKey(parameter.key);
            jsonData.put(key, parameter.value);
        }
        return gson.toJson(jsonData);
    }

    /**
     * Executes request and returns response.
     * Returns null in case of error while communicating with service.
     */
    protected HttpResponse execute() {

        // Stays null when an IOException occurs. Other exceptions, such as the
        // UnsupportedOperationException below, propagate to the caller.
        HttpResponse httpResult = null;

        try {
            // In case of direct URL, use it. Otherwise build the URL...
            String completeURL;
            if (request.buildUrl().startsWith("http")) {
                completeURL = request.buildUrl();
            } else {
                completeURL = urlBuilder.buildUrl(request.buildUrl(), request.getServiceContentType());
            }

            // Built for every method: GET appends it to the URL, a form-encoded POST or DELETE
            // sends it as the body, and JSON requests ignore it.
            final String queryString = urlBuilder.buildQueryString(request.getParameters());

            // Create basic connection
            switch (request.getHttpMethod()) {
                case GET:
                    if (!StringUtils.isEmpty(queryString)) {
                        // E.g. parameters a=1 and b=2 would give ".../path?a=1&b=2".
                        completeURL += "?" + queryString;
                    }
                    break;

                case POST:
                    break;

                case DELETE:
                    break;

                default:
                    // HEAD and POST_MULTIPART end here, before any connection exists.
                    throw new UnsupportedOperationException("HTTP method not implemented yet: " + request.getHttpMethod().name());
            }
            connection = new HttpCall(completeURL);
            connection.setRedirectPolicy(HttpCall.RedirectPolicy.ON_FORCED);

            //Log All request parameters.
            for (final Parameter parameter : request.getParameters()) {
                String message = "Using parameter [" + parameter.getName() + ": ";
                // Secret parameters are masked so their values never reach the log.
                message += parameter.isSecret() ? "********" : parameter.getValue().toString();
                message += "]";
                AppLogger.logNetDebug(connection, message);
            }

            // --- proxy config ---
            final ConfigSource cfg = KoinJavaComponent.get(ConfigSource.class);
            // offHomeOrWifi holds the negation of NetworkUtils.isOffHomeOrWifi(). When true, the
            // mobile proxy settings are considered; otherwise the wifi ones are. With neither flag
            // enabled, no proxy is set.
            final boolean offHomeOrWifi = !NetworkUtils.isOffHomeOrWifi();
            if (cfg.getBoolean(ConfigKey.CFG_SERVER_MOBILE_PROXY_ENABLED) && offHomeOrWifi) {
                // using proxy on mobile data...
                final String proxyAddr = cfg.getString(ConfigKey.CFG_SERVER_MOBILE_PROXY_URL);
                final int proxyPort = cfg.getInt(ConfigKey.CFG_SERVER_MOBILE_PROXY_PORT);
                connection.setProxy(proxyAddr, proxyPort);
            } else if (cfg.getBoolean(ConfigKey.CFG_SERVER_WIFI_PROXY_ENABLED) && !offHomeOrWifi) {
                // using proxy on wifi data...
                final String proxyAddr = cfg.getString(ConfigKey.CFG_SERVER_WIFI_PROXY_URL);
                final int proxyPort = cfg.getInt(ConfigKey.CFG_SERVER_WIFI_PROXY_PORT);
                connection.setProxy(proxyAddr, proxyPort);
            }

            // Add headers
            connection.addHeaders(headerProvider.buildHeaders());
            // Interface name and tag headers are added only when non-empty.
            if (!StringUtils.isEmpty(request.getInterfaceName())) {
                connection.addHeader("x-mcare-pagename", request.getInterfaceName());
            }
            if (!StringUtils.isEmpty(request.getInterfaceTag())) {
                connection.addHeader("x-mcare-uniqueid", request.getInterfaceTag());
            }

            connection.setMethod(request.getHttpMethod());

            // Add parameters based on request type...
            switch (request.getHttpMethod()) {
                case POST:
                case DELETE:
                    // The request content type decides how parameters become the body. An
                    // unrecognised type leaves the body unset.
                    if (ContentType.JSON.equals(request.getRequestContentType())) {
                        // JSON
                        if (!ListUtils.isEmpty(request.getParameters())) {
                            // JSON request
                            final String jsonBody = buildJsonBody(request.getParameters());
                            // The JSON body contains only the request parameters, encoded as
                            // UTF-8.
                            connection.setData(jsonBody.getBytes("UTF-8"), ContentType.JSON);
                        } else {
                            // An empty json request
                            connection.setData(new byte[0], ContentType.JSON);

                            AppLogger.logNetDebug(connection, "No JSON " + request.getHttpMethod().toString()
                                    + " data specified.");
                        }
                    } else if (ContentType.X_WWW_FORM_URLENCODED.equals(request.getRequestContentType())) {
                        // x-www-form-urlencoded
                        if (!StringUtils.isEmpty(queryString)) {
                            // Reuses the query string built earlier, so a=1 and b=2 are sent as
                            // the body "a=1&b=2".
                            connection.setData(queryString.getBytes("UTF-8"), ContentType.X_WWW_FORM_URLENCODED);
                        } else {
                            connection.setData(new byte[0], ContentType.X_WWW_FORM_URLENCODED);

                            AppLogger.logNetDebug(connection, "No " + request.getHttpMethod().toString() + " data specified.");
                        }
                    } else {
                        AppLogger.logNetDebug(connection, "Unknown request content type specified.");
                    }
                    break;

                case GET:
                    break;

                default:
                    throw new UnsupportedOperationException("HTTP method not implemented yet: " + request.getHttpMethod().name());
            }

            // An IOException from here, or from any setup step above, is logged and turns the
            // result into null.
            httpResult = connection.call();

        } catch (final IOException e) {
            AppLogger.logWarningWithThrowable(AppLogger.LogCategory.NET, "Error while connecting to server.", e);
        }

        return httpResult;
    }

    /**
     * Maps HTTP error to service status.
     */
    protected ServiceStatus mapErrorCode(final HttpResponse httpResponse) {

        ServiceStatus returnCode = null;

        // A null response means execute hit an IOException.
        if (httpResponse == null) {
            returnCode = ServiceStatus.INT_GENERIC_ERROR;
        } else {
            switch (httpResponse.getResultCode()) {
                case SUCCESS_HTTP_OK:
                    // Only this case returns null, which callers treat as permission to read the
                    // body.
                    break;

                case SUCCESS_HTTP_NOK:
                    // A response that arrived but was not HTTP OK is an error here, even though
                    // HttpResponse.isSuccess counts it as success.
                    returnCode = ServiceStatus.INT_HTTP_NOT_OK;
                    break;

                case ERROR_MALFORMED_URL:
                    returnCode = ServiceStatus.INT_HTTP_MALFORMED_URL;
                    break;

                case ERROR_HOST_NOT_FOUND:
                    returnCode = ServiceStatus.INT_HOST_NOT_FOUND;
                    break;

                case ERROR_CONNECTION:
                    returnCode = ServiceStatus.INT_CONNECTION_ERROR;
                    break;

                case ERROR_INTERNAL:
                    returnCode = ServiceStatus.INT_GENERIC_ERROR;
                    break;

                case ERROR_NETWORK:
                    returnCode = ServiceStatus.INT_NETWORK_ERROR;
                    break;

                case ERROR_TIMEOUT:
                    returnCode = ServiceStatus.INT_CONNECTION_TIMEOUT;
                    break;

                default:
                    returnCode = null;
                    break;
            }
        }

        return returnCode;
    }
}
