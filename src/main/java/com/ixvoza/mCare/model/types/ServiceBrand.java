package com.ixvoza.mCare.model.types;

/**
 * Used to check the service brand type that applies to some flows in the application.
 */
public enum ServiceBrand {
    /**
     * No string mapping; toString() returns the constant name, e.g. "FHC".
     */
    FHC,
    HAPPY
}
