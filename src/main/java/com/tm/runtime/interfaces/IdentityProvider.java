package com.tm.runtime.interfaces;

/**
 * Declares access to an identifier string and an int version.
 */
public interface IdentityProvider {
    String getIdentifier();

    int getVersion();
}
