package com.ixvoza.mCare.network;

/**
 * Generic runtime exception for validation ERRORS.
 */
public class ValidationException extends RuntimeException {

    /**
     * ServiceCall catches this after deserialization and reports INT_VALIDATION_FAILED.
     */
    public ValidationException(final String msg) {
        super(msg);
    }
}
