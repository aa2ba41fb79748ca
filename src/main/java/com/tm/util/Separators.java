/*
 * Shared byte constants; the second array is the first one repeated twice.
 */
package com.tm.util;

@SuppressWarnings("unused")
public class Separators {
    public static final byte[] CRLF = {(byte) 0x0d, (byte) 0x0a};
    public static final byte[] DOUBLE_CRLF = {(byte) 0x0d, (byte) 0x0a, (byte) 0x0d, (byte) 0x0a};
}
