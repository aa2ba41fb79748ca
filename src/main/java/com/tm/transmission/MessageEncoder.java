package com.tm.transmission;

import androidx.annotation.NonNull;

import com.tm.prefs.local.PackedCounters;
import com.tm.util.Codec;

/**
 * The encoding of the SDK's stored records and of its messages. The cipher the records and
 * messages had needs a key that the tree doesn't hold, so here records are only compressed and
 * messages carry their counters in a "key{value}" prefix; each encoding has its decoder.
 */
public final class MessageEncoder {

    /** What encodeWithPrefix puts before a stored message, so that decodeMessage knows it. */
    static final String STORED_PREFIX = "stored{1}";

    private MessageEncoder() {
    }

    /** A record as stored: gzip-compressed when compress is set, else as it is. */
    @NonNull
    public static byte[] encrypt(@NonNull byte[] record, boolean compress) {
        return compress ? Codec.gzipCompress(record) : record;
    }

    /** The record that encrypt stored; a gzip stream is uncompressed. */
    @NonNull
    public static byte[] decrypt(@NonNull byte[] stored) {
        boolean gzip = stored.length > 1 && (stored[0] & 0xff) == 0x1f && (stored[1] & 0xff) == 0x8b;
        return gzip ? Codec.gzipUncompress(stored) : stored;
    }

    /** A message as kept in the store until it is sent. */
    @NonNull
    public static String encodeWithPrefix(@NonNull String data) {
        return STORED_PREFIX + data;
    }

    /** The message that encodeWithPrefix stored. */
    @NonNull
    public static String decodeMessage(@NonNull String stored) {
        return stored.startsWith(STORED_PREFIX) ? stored.substring(STORED_PREFIX.length()) : stored;
    }

    /**
     * The body that is posted: the message after a block with its type, its counters (sequence,
     * offset, count) and its attempts, and whether it is a normal transmission.
     */
    @NonNull
    public static String buildPayload(@NonNull String data, boolean withCounters, boolean gzipped, boolean normalTx,
                                      PackedCounters counters, TxFlags retryPolicy, TransmissionRequest.TransmissionType type) {
        StringBuilder header = new StringBuilder("msg{t{").append(type).append('}');
        if (withCounters && counters != null) {
            header.append("seq{").append(counters.getSequence()).append('}')
                    .append("off{").append(counters.getOffset()).append('}')
                    .append("cnt{").append(counters.getCount()).append('}');
        }
        if (retryPolicy != null) {
            header.append("att{").append(retryPolicy.getTxAttempted()).append('}');
        }
        header.append("n{").append(normalTx ? 1 : 0).append("}z{").append(gzipped ? 1 : 0).append("}}");
        return header + data;
    }
}
