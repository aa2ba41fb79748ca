/*
 * Bundles byte-level helpers: a CRC-64 over bytes or hex text, a keystream cipher that XORs data
 * with output bits of the same CRC-64 register, hex and Base64 encoding, SHA-1 and gzip wrappers,
 * and tolerant JSON readers. The static block fills crc64Table and crc64ByteTable once at class
 * load. With those tables scrambleInPlace advances the register a byte per lookup, while
 * xorKeystream, crc64Hex and crc64 shift it bit by bit using the shared polynomian and MSBMask.
 * Most public methods catch failures and answer with a default, an empty array or null instead of
 * throwing.
 */
package com.tm.util;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tm.monitoring.MonitorManager;
import com.tm.transmission.ServerHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contains encryption and encoding routines.
 */
public final class Codec {
    /**
     * Starting CRC register with all 64 bits set; crc64Hex and crc64 both begin here, so empty
     * input hashes to ffffffffffffffff.
     */
    private static long rctCrc = 0xFFFFFFFFFFFFFFFFL;
    
    // CRC-64 polynomial
    private static long polynomian = 0x42F0E1EBA9EA3693L;
    
    // The MSB Mask for the usage of left shift
    private static long MSBMask = 0x8000000000000000L;
    
    // CRC Remainder Tables
    private static long[] crc64Table = new long[256];
    
    // Output byte produced for each table index
    private static byte[] crc64ByteTable = new byte[256];
    
    // Static Block to initialize CRC Remainder Table
    static {
        // iterate over all possible input byte values 0 - 255
        for(int i = 0; i < 256; i++) {
            // Loading the index into the top byte means the eight shifts below consume exactly
            // that byte; the lower 56 bits are zero, so the result depends only on i and can later
            // be XORed onto any register.
            long current = (long) i << 56;
            
            byte currentReturn = 0;
            
            for (int j = 0; j < 8; j++) {
                // Each step records the register's top bit before shifting, the same output bit
                // xorKeystream emits, so the eight steps assemble one keystream byte with the
                // first bit in the high position.
                currentReturn <<= 1;
                
                if( (current & (MSBMask)) != 0) {
                    currentReturn |= 1;
                    current = (current << 1) ^ polynomian;
                } else {
                    current <<= 1;
                }
            }
            
            // The value left after eight steps is what must be XORed onto a register shifted left
            // by 8 whose top byte was i; scrambleInPlace relies on this pairing.
            crc64Table[i] = current;
            crc64ByteTable[i] = currentReturn;
        }
    }
    
    /**
     * Writes i as 4, 8 or 16 lowercase hex digits into formatter and returns a byte with tail from
     * bit 2 upward and the width code in bits 0 and 1. Example: i = 300, tail = 1 writes 012c and
     * returns 0x05; i = 0x10000 writes 00010000 with code 2; i = 0 writes nothing and leaves code
     * 0.
     */
    public static byte formatHeader(Formatter formatter, long i, byte tail) {
        byte head; // first header byte: two bit length and two bit tail
        // Negative values are clamped to Long.MAX_VALUE, so they take the 16-digit form
        // 7fffffffffffffff with code 3.
        if (i < 0)
            i = Long.MAX_VALUE;
        head = (byte) (tail << 2);
        if (i > 0) {
            if (i <= 0xFFFF) {
                head |= 0x01;
                formatter.format("%04x", i);
            } else if (i <= 0xFFFFFFFFL) {
                head |= 0x02;
                formatter.format("%08x", i);
            } else {
                head |= 0x03;
                formatter.format("%016x", i);
            }
        }
        return head;
    }
    
    /**
     * Scales degrees to millionths and truncates toward zero, e.g. 48.1234567 becomes 48123456;
     * latitude lands in the low 32 bits and longitude in the high 32 bits of the key.
     */
    public static long coordinateKey(double gpsLatitude, double gpsLongitude) {
        return packCoordinates((int)(gpsLatitude * 1e6), (int)(gpsLongitude * 1e6));
    }
    
    /**
     * mode selects how text becomes bytes before the CRC-64: 0 decodes it as hex, 1 encodes UTF-8
     * (falling back to the platform charset if that throws), any other value uses the platform
     * charset. The result is 16 lowercase hex digits.
     */
    public static String hashString(String text, int mode) {
        String result;
        byte[] input;
        
        if (mode == 0) {
            input = hexToBytes(text);
        } else if (mode == 1) {
            try {
                input = text.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                input = text.getBytes();
            }
        } else {
            input = text.getBytes();
        }
        
        result = crc64Hex(input);
        
        return result;
    }


    /**
     * Decodes hex, XORs the bytes with the keystream seeded by keystream0 and re-encodes as
     * uppercase hex; feeding the output back with the same seed restores the original bytes.
     */
    public static String encryptHex(String data, long keystream0) {
        byte[] bytes = hexToBytes(data);
        xorKeystream(bytes, 0, bytes.length, keystream0);
        return toHexString(bytes);
    }

    /**
     * Bitwise CRC-64, most significant bit first, starting from rctCrc with no final XOR: each
     * input bit is compared with the register's top bit before the shift, and the polynomial is
     * folded in only when they differ.
     */
    private static String crc64Hex(byte[] input) {
        int i;
        int length; // Length of the input data
        int input_char; // The current character or byte in the data file
        int mybit; // Bit counter within the current byte
        int bit; // Holds current input MSB bit value
        int index = 0; // Holds CRC MSB bit value
        long crc = rctCrc;


        // Index mumber of bytes in the input
        i = 0;


        // Save the lenght of the input
        length = input.length + 0;

        // Read the input, one byte at a time, and compute the CRC value
        // as CRC[n+1] = POLY(CRC[n], INPUT[n]) where POLY() is the
        // function that implements the CRC definition.
        while (length > 0) {
            length--;
            input_char = input[i++];

            for (mybit = 0; mybit < 8; mybit++) {
                bit =  (input_char & 0x80) != 0 ? 1 : 0;
                input_char <<= 1;
                index =  (crc & (MSBMask)) != 0 ? 1 : 0;
                crc <<= 1;
                if (bit != index) {
                    crc ^= polynomian;
                }
            }
        }

        // The %016x width keeps leading zeros, so the string is always 16 characters.
        return String.format("%016x", crc);
    }

    /**
     * Returns a fresh list of the array's ints when key is present. A null json or missing key
     * returns defVal itself; a value that is not an array, or an element that is not an int, is
     * reported and also yields defVal.
     */
    public static  @NonNull List<Integer> getIntList(@Nullable JSONObject json, @NonNull String key, @NonNull List<Integer> defVal) {
        try {
            if (json != null && json.has(key)) {
                JSONArray jArr = json.getJSONArray(key);
                ArrayList<Integer> l = new ArrayList<>(jArr.length());
                for (int i = 0; i < jArr.length(); i++) {
                    l.add(jArr.getInt(i));
                }
                return l;
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return defVal;

    }

    /**
     * A null input yields an empty array rather than null; a failure while building is reported
     * and also yields an empty array.
     */
    public static JSONArray toJsonArray(Object[] objs) {
        if (objs != null) {
            try {
                return new JSONArray(Arrays.asList(objs));
            } catch (Exception e) {
                MonitorManager.reportException(e);
            }
        }
        return new JSONArray();
    }

    /**
     * Only IOException from close is swallowed; any other exception still reaches the caller.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    // XORs the data with a keystream derived from the 64bit seed
    static  void xorKeystream(@NonNull byte[] data,int offset, int length, long keystream0) {
        // keystream0 is a local copy, so every call restarts from the caller's seed and the same
        // seed always yields the same bytes; XORing twice therefore restores the data. Each data
        // byte consumes eight register steps.
        for (int i = offset; i < offset + length; i++) {
            byte cipher = 0;
            for (int j = 0; j < 8; j++) {
                // A set top bit becomes a 1 in the keystream byte and triggers the polynomial
                // feedback, the same rule used to build the tables.
                if ((keystream0 & (MSBMask)) != 0) {
                    keystream0 = (keystream0 << 1) ^ polynomian;
                    cipher = (byte) ((cipher << 1) | 1);
                } else {
                    keystream0 <<= 1;
                    cipher =   (byte) (cipher << 1);
                }
            }
            data[i] = (byte) (data[i] ^ cipher);
        }
    }


    /**
     * Null and empty arrays are left untouched; otherwise the whole array goes through the
     * table-driven scrambleInPlace, which yields the same keystream as xorKeystream for an equal
     * seed.
     */
    public static void encryptInPlace(byte[] data, long keystream0) {
        if ((data != null) && (data.length > 0)) {
            scrambleInPlace(data, 0, data.length, keystream0);
        }
    }

    /**
     * Base64-encodes clear (platform charset, no line breaks), then prefixes the first 16
     * characters of the SHA-1 hex of that Base64 text with the fixed suffix appended. The result
     * is 16 plus the Base64 length in bytes.
     */
    public static byte[] encodeWithChecksum(String clear) {
        byte[] encodeClear = Base64.encode(clear.getBytes(), Base64.NO_WRAP);
        byte[] digest = null;

        try {
            // sha1Hex returns 40 ASCII hex characters, not the 20 raw digest bytes, so the 16
            // bytes copied are hex text.
            byte[] digest16bytes = Codec.sha1Hex((new String(encodeClear) + "01067").getBytes());

            digest = new byte[encodeClear.length + 16];
            System.arraycopy(digest16bytes, 0, digest, 0, 16);
            System.arraycopy(encodeClear, 0, digest, 16, encodeClear.length);
        } catch (Exception e) {
        }

        // If sha1Hex fails it returns an empty array, the copy throws, and null is returned.
        return digest;
    }

    /**
     * Same contract as getIntList but fills a String array; a present key holding an empty array
     * gives a zero-length array, not defVal.
     */
    public static @Nullable String[] getStringArray(@Nullable JSONObject json, @NonNull String key, @Nullable String[] defVal) {
        try {
            if (json != null && json.has(key)) {
                JSONArray jArr = json.getJSONArray(key);
                String[] l = new String[jArr.length()];
                for (int i = 0; i < jArr.length(); i++) {
                    l[i] = jArr.getString(i);
                }
                return l;
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
        return defVal;
    }
    
    /**
     * Same bitwise CRC-64 as crc64Hex, but the input is always hex text and the raw register is
     * returned, so the value may be negative; crc64 of an empty string is -1.
     */
    public static long crc64(String data) {
        byte[] input;
        
        input = hexToBytes(data);

        int length; // Length of the input data
        int input_char; // The current character or byte in the data file
        int mybit; // Bit counter within the current byte
        int bit; // Holds current input MSB bit value
        int index = 0; // Holds CRC MSB bit value
        long crc = rctCrc;


        // Index mumber of bytes in the input
        int i = 0;


        // Save the lenght of the input
        length = input.length + 0;

        // Read the input, one byte at a time, and compute the CRC value
        // as CRC[n+1] = POLY(CRC[n], INPUT[n]) where POLY() is the
        // function that implements the CRC definition.
        while (length > 0) {
            length--;
            input_char = input[i++];
            for (mybit = 0; mybit < 8; mybit++) {
                bit =  (input_char & 0x80) != 0 ? 1 : 0;
                input_char <<= 1;
                index =  (crc & (MSBMask)) != 0 ? 1 : 0;
                crc <<= 1;
                if (bit != index) {
                    crc ^= polynomian;
                }
            }
        }


        return crc;
    }

    /**
     * Uppercase, two characters per byte, unlike the lowercase output of crc64Hex and sha1Hex;
     * null maps to null.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final String HEX_CHARS = "0123456789ABCDEF";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte bit : bytes) {
            // Masking with 0xF0 before shifting keeps the sign bits of a negative byte out, so
            // (byte) 0xA5 gives indexes 10 and 5, i.e. A5.
            sb.append(HEX_CHARS.charAt((bit & 0xF0) >> 4)).append(
                    HEX_CHARS.charAt(bit & 0x0F));
        }
        return sb.toString();
    }

    /**
     * Advances one byte per step: index is the register's top byte, the register shifts by 8 and
     * absorbs crc64Table[index], and the data byte is XORed with crc64ByteTable[index]. For an
     * equal seed this matches eight bit steps of xorKeystream per byte.
     */
    public static void scrambleInPlace(byte[] data, int offs, int len, long keystream0) {
        // Clamping to data.length makes a len that runs past the end simply stop at the last byte.
        int max = Math.min(data.length, offs + len);
        for (int i = offs; i < max; i++) {
            // The 0xFF mask drops the sign-extension bits that the arithmetic shift copies in for
            // a negative register.
            int index = ((int) (keystream0 >> 56) & 0xFF);
            keystream0 = (keystream0 << 8) ^ crc64Table[index];
            data[i] = (byte) (data[i] ^ crc64ByteTable[index]);
        }
    }


    /**
     * Delegates to ServerHelper.fetchBytes with an empty second argument; any exception is
     * reported and turned into an empty array.
     */
    public static byte[] decryptWithMode(String modes, int serverFlag) {
        byte[] ret;
        try {
            ret = ServerHelper.fetchBytes(modes, "", serverFlag);
        } catch (Exception e) {
            MonitorManager.reportException(e);
            ret = new byte[0];
        }

        return ret;
    }


    public static String prefixWithProcessName(String serverName) {
        return MonitorManager.getPackageName() + "_" + serverName;
    }
    
    /**
     * Decrypts the provided input string
     *
     * @param encrypted the encrypted string
     * @return a byte array
     */
    public static byte[] decryptBytes(String encrypted) {
        // A serverFlag of -1 is passed unchanged to decryptWithMode.
        return decryptWithMode(encrypted, -1);
    }

    /**
     * Returns the digest as the bytes of its lowercase hex string, 40 bytes long; any failure
     * yields an empty array.
     */
    public static byte[] sha1Hex(byte[] p_text) {
        byte[] sha1byteArray;

        try {

            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(p_text);
            sha1byteArray = ByteArrayUtil.toHex(sha1.digest()).getBytes();
        } catch (Exception e) {
            sha1byteArray = new byte[0];
        }

        return sha1byteArray;
    }

    /**
     * null maps to null; finish writes the gzip trailer into returnStream before the bytes are
     * taken, and because they are taken in finally, a failed write still returns whatever was
     * produced.
     */
    public static byte[] gzipCompress(byte[] data) {
        if (data == null)
            return null;

        ByteArrayOutputStream returnStream = new ByteArrayOutputStream(data.length);
        GZIPOutputStream gzout = null;
        byte[] ret;
        try {
            gzout = new GZIPOutputStream(returnStream);
            gzout.write(data);
            gzout.finish();
        } catch (Exception ignored) {
        } finally {
            ret = returnStream.toByteArray();
            Codec.closeQuietly(returnStream);
            Codec.closeQuietly(gzout);
        }
        return ret;

    }

    /**
     * Reads two hex characters per byte, e.g. "0aFF" gives {0x0A, (byte) 0xFF}; the string needs
     * an even length, since each pair reads charAt(i + 1).
     */
    private static byte[] hexToBytes(String hexStringInput) {
        int j = hexStringInput.length();
        byte[] result = new byte[j / 2];
        for (int i = 0; i < j; i += 2) {
            result[i / 2] = (byte) ((Character.digit(hexStringInput.charAt(i), 16) << 4) + Character.digit(
                    hexStringInput.charAt(i + 1), 16));
        }

        return result;
    }

    /**
     * Inflates in 10000-byte chunks until read reports no more bytes, with the output buffer
     * starting at ten times the input size. null input gives null, and any error goes to
     * ErrorLogger and also returns null.
     */
    public static byte[] gzipUncompress(byte[] zipped) {
        if (zipped == null)
            return null;

        byte[] uncompressed = null;
        BufferedInputStream instream = null;
        GZIPInputStream ginstream = null;
        ByteArrayInputStream returnStream = new ByteArrayInputStream(zipped);
        ByteArrayOutputStream outstream = new ByteArrayOutputStream(zipped.length * 10);

        try {
            instream = new BufferedInputStream(returnStream);
            ginstream = new GZIPInputStream(instream);
            int bytesRead;
            byte[] data = new byte[10000];

            while ((bytesRead = ginstream.read(data)) > 0)
                outstream.write(data, 0, bytesRead);

            uncompressed = outstream.toByteArray();
        } catch (Exception e) {
            ErrorLogger.report("RO.Tools", e, "gzip_uncompress");
        } finally {
            Codec.closeQuietly(returnStream);
            Codec.closeQuietly(outstream);
            Codec.closeQuietly(instream);
            Codec.closeQuietly(ginstream);
        }

        return uncompressed;
    }

    /**
     * Removes one level of escaping from JSON embedded as a string, everywhere in the text.
     * Example: a quoted {\"x\":1} first loses the backslashes, then the quote before { and the one
     * after } are dropped, leaving {"x":1}.
     */
    public static String unescapeJson(String orgInput) {
        return orgInput.replace("\\\"", "\"").replace("\"{", "{").replace("}\"", "}");
    }

    /**
     * Example: packCoordinates(1, 2) is 0x0000000200000001.
     */
    public static long packCoordinates(int low, int high) {
        // Masking low with 0xFFFFFFFF keeps a negative low from sign-extending into the high half;
        // low = -1 contributes only 0x00000000FFFFFFFF.
        return ((long) low & 0xFFFFFFFFL) | ((long) high << 32);
    }
}
