package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.network.annotations.OverrideUrlServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

/**
 * SOS pay SMS request.
 */
@OverrideUrlServiceCall(target = "sospaysms", resultType = BaseResponse.class)
public class SosPaySmsRequest extends SessionAwareRequest<BaseResponse> {
    /**
     * Both fields start null and are stored as given. Neither setter checks the phone number or
     * the message text.
     */
    protected String destination;
    protected String message;

    /**
     * Target "sospaysms". The result is read as a plain BaseResponse.
     */
    public SosPaySmsRequest(BaseScreen screen) {
        super(screen);
    }

    public String getDestination() {
        return destination;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Set destination phone number for SMS.
     *
     * @param destination string
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * Set message to be sent by SMS.
     *
     * @param message String
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
