package com.tm.util;

public class ByteArrayUtil {

    /**
     * @param bytesResult array to search in
     * @param startoffset start offset denoting search start
     * @param search      byte value to search
     * @return index of found byte or -1
     */
    public static int indexOfByte(byte[] bytesResult, int startoffset, byte search) {
        if (bytesResult != null) {
            for (int i = startoffset; i < bytesResult.length; i++) {
                if (bytesResult[i] == search) {
                    return i;
                }
            }
        }
        return -1;
    }

    static String toHex(byte[] sha1hash) {
        StringBuilder sb = new StringBuilder(sha1hash.length * 2);
        for (byte b : sha1hash) {
            int i = b & 0xff;
            if (i < 0x10) {
                sb.append("0");
            }
            sb.append(Long.toString(i, 16));
        }
        return sb.toString();
    }
}
