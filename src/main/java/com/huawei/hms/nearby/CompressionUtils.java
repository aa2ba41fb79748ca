package com.huawei.hms.nearby;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Deflate compression with Base64 text encoding.
 */
public class CompressionUtils {
    /**
     * Deflates the UTF-8 bytes of the text and encodes them as Base64.
     *
     * @param text text to compress
     * @return Base64 of the compressed bytes, or null for empty text
     */
    public static String compress(String text) {
        // Null or empty text returns null, not an encoded empty stream, so callers must handle
        // null.
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream(256);
        try {
            // BEST_COMPRESSION favours smaller output over speed.
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            deflater.setInput(text.getBytes(StandardCharsets.UTF_8));
            // finish() must come before the loop; without it deflate() never reports finished and
            // the loop would not end.
            deflater.finish();
            byte[] buffer = new byte[256];
            // Drains in 256-byte chunks, so output of any length ends up in out.
            while (!deflater.finished()) {
                int byteCount = deflater.deflate(buffer);
                out.write(buffer, 0, byteCount);
            }
            deflater.end();
            // NO_PADDING drops trailing '=' characters; decompress must decode with the same flag.
            return Base64Utils.encodeToString(out.toByteArray(), Base64.NO_PADDING);
        } finally {
            NearbyUtils.closeQuietly(out);
        }
    }

    /**
     * Decodes the Base64 text and inflates it back to a UTF-8 string.
     *
     * @param compressedTxt text produced by {@link #compress(String)}
     * @return the original text, or null if it is empty or cannot be decompressed
     */
    public static String decompress(String compressedTxt) {
        if (TextUtils.isEmpty(compressedTxt)) {
            return null;
        }
        // Malformed Base64 decodes to an empty array, which trips the incomplete-data check below
        // and makes this return null.
        byte[] bytes = Base64Utils.decodeString(compressedTxt, Base64.NO_PADDING);
        Inflater decompresser = new Inflater();
        decompresser.setInput(bytes);
        byte[] result = new byte[256];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
        String text = null;
        try {
            while (!decompresser.finished()) {
                int byteCount = decompresser.inflate(result);
                // Input ended before the compressed stream was complete
                if (byteCount == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("incomplete compressed data");
                }
                bos.write(result, 0, byteCount);
            }
            text = bos.toString("UTF-8");
        } catch (DataFormatException | UnsupportedEncodingException e) {
            NearbyLogger.warn("CompressionUtils", "decompress fail, " + e.getMessage());
        } finally {
            // end() releases the inflater on every path, including failure.
            decompresser.end();
            NearbyUtils.closeQuietly(bos);
        }
        return text;
    }
}
