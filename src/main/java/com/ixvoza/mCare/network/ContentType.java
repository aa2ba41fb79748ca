/*
 * Media types used for request bodies, each carrying the exact header string returned by
 * getMimeType.
 */
package com.ixvoza.mCare.network;

public enum ContentType {

    X_WWW_FORM_URLENCODED("application/x-www-form-urlencoded"),
    JSON("application/json;charset=utf-8"),
    JPEG("image/jpeg"),
    PNG("image/png"),
    TEXT_PLAIN("text/plain; charset=utf-8"),
    /**
     * Ends at "boundary=" with no value, so a boundary token has to be appended before this is
     * sent.
     */
    MULTIPART("multipart/form-data; boundary=");

    private final String mimeType;

    private ContentType(final String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
