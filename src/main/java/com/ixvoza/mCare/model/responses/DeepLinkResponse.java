/*
 * Wraps a single deep link string, returned exactly as stored and null until set.
 */
package com.ixvoza.mCare.model.responses;

public final class DeepLinkResponse extends BaseResponse {
    private String deepLink;

    public final String getDeepLink() {
        return this.deepLink;
    }

    public final void setDeepLink(String str) {
        this.deepLink = str;
    }
}
