package com.ixvoza.mCare.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hex digests of text.
 */
public final class Hashing {

    public enum HashAlgorithm {
        SHA256("SHA-256");

        private final String name;

        HashAlgorithm(String name) {
            this.name = name;
        }
    }

    private Hashing() {
    }

    public static String hash(String text, HashAlgorithm algorithm) throws Exception {
        byte[] digest = MessageDigest.getInstance(algorithm.name).digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
