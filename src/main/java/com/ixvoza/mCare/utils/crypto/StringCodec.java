package com.ixvoza.mCare.utils.crypto;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 text codec for values carried inside links, such as the "backTo" parameter of a deep link.
 */
public final class StringCodec {

    private StringCodec() {
    }

    /**
     * Decodes Base64 text in the standard or the URL-safe alphabet. Text that is not Base64 throws
     * IOException.
     */
    public static byte[] decode(String encoded) throws IOException {
        if (encoded == null) {
            throw new IOException("Nothing to decode");
        }
        try {
            return Base64.getDecoder().decode(encoded.trim().replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
