package com.ixvoza.mCare.utils.escape;

import java.nio.charset.StandardCharsets;

/**
 * Escapes the characters that may not stand in a URL (spaces, non-ASCII, quotes, ...) as UTF-8 percent
 * escapes; the URL's own delimiters and existing escapes are kept.
 */
public final class UrlEscape {

    private static final String KEPT = "-._~:/?#[]@!$&'()*+,;=%";

    private UrlEscape() {
    }

    public static String escape(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(url.length());
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c < 0x80 && KEPT.indexOf(c) >= 0)) {
                builder.append((char) c);
            } else {
                builder.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
        }
        return builder.toString();
    }
}
