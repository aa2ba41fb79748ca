/*
 * Holds the status fields common to service responses and turns a status into the text shown to
 * the user. The response is deserialized with Jackson. responseTimestampMs stays zero until
 * onSerializationFinished runs, which stamps the local receive time. getUiStatusMessage prefers a
 * non-blank operationResult description. Otherwise it looks up a text for the status code through
 * Session strings. The object also travels through a Parcel, writing and reading its fields in one
 * fixed order.
 */
package com.ixvoza.mCare.model.responses;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.ScreenContent;
import com.ixvoza.mCare.network.ServiceStatus;
import com.ixvoza.mCare.network.ValidationException;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory;

public class BaseResponse implements Parcelable {

    /**
     * Raw numeric code; getStatusCodeEnum converts it with ServiceStatus.fromCode each time it is
     * called.
     */
    protected int statusCode;       // see ServiceStatus
    protected String statusMessage;

    protected String requestId;
    protected String unavailableMessageEN;
    protected String unavailableMessagePT;

    protected ScreenContent operationResult;

    /**
     * Excluded from JSON because it is set locally when parsing ends, not by the server, but it is
     * still written to the Parcel.
     */
    @JsonIgnore
    protected long responseTimestampMs;

    public ScreenContent getOperationResult() {
        return operationResult;
    }

    public String getRequestId() {
        return requestId;
    }

    @JsonIgnore
    public long getResponseTimestampMs() {
        return responseTimestampMs;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @JsonIgnore
    public ServiceStatus getStatusCodeEnum() {
        return ServiceStatus.fromCode(statusCode);
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Instance entry point that subclasses override for service-specific texts; their overrides
     * call back here for codes they do not handle.
     */
    @CallSuper
    @JsonIgnore
    public String getUiStatusMessage(@NonNull Session session) {
        return getUiStatusMessage(session, getStatusCodeEnum(), getStatusMessage(), operationResult);
    }

    public String getUnavailableMessageEN() {
        return unavailableMessageEN;
    }

    public String getUnavailableMessagePT() {
        return unavailableMessagePT;
    }

    /**
     * Post-deserialization hook that here only records the current time; overrides may throw
     * ValidationException to reject the response and must call super so the timestamp is still
     * set.
     */
    @CallSuper
    @JsonIgnore
    public void onSerializationFinished() throws ValidationException {
        responseTimestampMs = System.currentTimeMillis();
    }

    public void setOperationResult(ScreenContent operationResult) {
        this.operationResult = operationResult;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setUnavailableMessageEN(String unavailableMessageEN) {
        this.unavailableMessageEN = unavailableMessageEN;
    }

    public void setUnavailableMessagePT(String unavailableMessagePT) {
        this.unavailableMessagePT = unavailableMessagePT;
    }

    public BaseResponse() {
        // do nothing
    }

    /**
     * A non-blank operationResult description wins over any status code, e.g. a description "Plan
     * changed" is returned even for SRV_GENERIC_ERROR; only otherwise does the status-based lookup
     * decide.
     */
    public static String getUiStatusMessage(Session session, ServiceStatus statusCodeEnum, String statusMessage, ScreenContent operationResult) {
        if (operationResult != null && operationResult.getDescription() != null && !StringUtils.isBlank(operationResult.getDescription().toString())) {
            return operationResult.getDescription().toString();
        }

        return getUiStatusMessage(session, statusCodeEnum, statusMessage);
    }

    @Deprecated
    public static final String getUiStatusMessage(Session session, ServiceStatus statusCodeEnum, String statusMessage) {
        // statusCodeEnum must not be null, since switching on a null enum throws
        // NullPointerException; unlisted codes log a warning and fall through into the unavailable
        // case, so they also try the session's unavailability message first.
        switch(statusCodeEnum) {
            default:
                AppLogger.logWarning(LogCategory.UI, "Uknown error type. [Status code: " + statusCodeEnum + "]");
                // falls through
            case SRV_SYSTEM_UNAVAILABLE: {
                // The service's unavailability message that the sign-in's user data gave.
                String message = session.getUnavailableMessage();
                if(!StringUtils.isBlank(message)) {
                    return message;
                }
                // A blank unavailability message leaves the switch and ends at the server-error
                // text below.
                break;
            }

            // Web-service exceptions get no text of their own and reach the server-error text
            // after the switch.
            case SRV_WEBSERVICE_EXCEPTION:
                break;

            case SRV_SERVICE_EXCEPTION:
            case SRV_POLICY_EXCEPTION:
            case SRV_UNSUPPORTED_PERIOD_EXCEPTION:
            case SRV_UNSUPPORTED_USER_EXCEPTION:
            case SRV_INVALID_BILL_EXCEPTION:
            case SRV_NUMBER_FORMAT_EXCEPTION:
            case SRV_RESOURCE_NOT_FOUND_EXCEPTION:
            case SRV_LANGUAGE_NOT_SUPPORTED_EXCEPTION:
            case SRV_SQL_EXCEPTION:
                // The key is built from the server's message, e.g. statusMessage "X1" looks up
                // "texts.error.exception.X1"; a null message makes the key end in "null" by string
                // concatenation.
                return session.getStringOrKey("texts.error.exception." + statusMessage);

            case SRV_INVALID_SESSION:
            case SRV_NOT_AUTHENTICATED:
            case SRV_EXPIRED_TOKEN:
            case SRV_INVALID_TOKEN:
                return session.getStringOrResource("texts.mva10.sso.token.invalid", R.string.texts_mva10_sso_token_invalid);

            case SRV_RECOMMENTED_UPDATE:
                return session.getStringOrResource("texts.inapp.update.error.recommended.update",
                        R.string.texts_inapp_update_error_recommented_update);

            case SRV_MANDATORY_UPDATE:
                return session.getStringOrResource("texts.inapp.update.error.mandatory.update",
                        R.string.texts_inapp_update_error_mandatory_update);

            case INT_HTTP_NOT_OK:
            case INT_HTTP_MALFORMED_URL:
            case INT_HOST_NOT_FOUND:
            case INT_CONNECTION_ERROR:
            case INT_CONNECTION_TIMEOUT:
            case INT_HTTP_RESPONSE_EMPTY:
            case INT_JSON_ERROR:
            case INT_SQL_DB_ERROR:
            case INT_VALIDATION_FAILED:
            case INT_GENERIC_ERROR:
                return session.getStringOrResource("texts.error.message", R.string.texts_error_message);

            case INT_NETWORK_ERROR:
                return session.getStringOrResource("texts.inapp.no.connection", R.string.texts_inapp_no_connection);

            case SRV_GENERIC_ERROR:
                return session.getStringOrResource("texts.error.message", R.string.texts_error_message);

            case SRV_MISSING_FORM_DATA:
            case SRV_MBPHONE_NOT_ELIGIBLE:
                AppLogger.logWarning(LogCategory.UI, "Status code not added yet.");
                return session.getStringOrResource("texts.error.message", R.string.texts_error_message);
        }

        // Reached only by break: unknown codes or SRV_SYSTEM_UNAVAILABLE with a blank session
        // message, and SRV_WEBSERVICE_EXCEPTION.
        return session.getStringOrResource("texts.inapp.server_error.text", R.string.texts_inapp_server_error_text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.statusCode);
        dest.writeString(this.statusMessage);
        dest.writeString(this.requestId);
        dest.writeString(this.unavailableMessageEN);
        dest.writeString(this.unavailableMessagePT);
        dest.writeParcelable(this.operationResult, flags);
        dest.writeLong(this.responseTimestampMs);
    }

    /**
     * Reads in the same order writeToParcel writes; operationResult is restored with
     * ScreenContent's class loader.
     */
    protected BaseResponse(Parcel in) {
        this.statusCode = in.readInt();
        this.statusMessage = in.readString();
        this.requestId = in.readString();
        this.unavailableMessageEN = in.readString();
        this.unavailableMessagePT = in.readString();
        this.operationResult = in.readParcelable(ScreenContent.class.getClassLoader());
        this.responseTimestampMs = in.readLong();
    }

    /**
     * The creator always builds a plain BaseResponse, so a subclass written to a Parcel comes back
     * through it without its own type or fields.
     */
    public static final Parcelable.Creator<BaseResponse> CREATOR = new Parcelable.Creator<BaseResponse>() {
        @Override
        public BaseResponse createFromParcel(Parcel source) {
            return new BaseResponse(source);
        }

        @Override
        public BaseResponse[] newArray(int size) {
            return new BaseResponse[size];
        }
    };
}
