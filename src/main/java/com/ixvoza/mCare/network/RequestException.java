package com.ixvoza.mCare.network;

/**
 * Generic runtime exception for request errors.
 */
public class RequestException extends RuntimeException {

    /**
     * Unchecked; callers need not declare or catch it.
     */
    public RequestException(final String msg) {
        super(msg);
    }
}
