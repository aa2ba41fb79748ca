/*
 * Session-aware call to "downloadfilerequest", declared with a raw superclass and no result type.
 */
package com.ixvoza.mCare.model.requests;

import com.ixvoza.mCare.network.annotations.ServiceCall;
import com.ixvoza.mCare.ui.base.BaseScreen;

@ServiceCall(target = "downloadfilerequest")
public class DownloadFileRequest extends SessionAwareRequest {
    public DownloadFileRequest(BaseScreen screen) {
        super(screen);
    }

}
