package com.tm.configuration

import android.util.Base64

/**
 * Configuration file envelope.
 */

class ConfigEnvelope(
    private val flags: Int,
    val id: Int,
    /**
     * File content excluding header bytes.
     * */
    val body: ByteArray
) {
    /** Whether the file body is compressed.*/
    fun isCompressed(): Boolean {
        // Bit 0 of the flags marks a gzip-compressed body.
        return flags and 1 != 0
    }

    companion object EnvelopeDecoder {
        private fun readInt(input: ByteArray, offset: Int): Int {
            // Packs the first four bytes big-endian. For example, bytes 00 01 00 02 give
            // 0x00010002.
            var result = 0
            for (i in 0..3) {
                if (i + offset < input.size) {
                    result = result shl 8
                    result = result or (input[i].toInt() and 255)
                }
            }
            return result

        }

        /**
         * The Base64-decoded input starts with a 4-byte header holding the id in its low 16 bits
         * and, for ids 1 to 3, the flags in its high 16 bits; the body follows.
         */
        fun parseEnvelope(input: ByteArray): ConfigEnvelope {
            var flags = 0
            var id = -1
            var content = ByteArray(0)
            if (input.isNotEmpty()) {
                val newContent = Base64.decode(input, Base64.NO_WRAP)
                val headerEnd = 4
                val versionSize = newContent.size - headerEnd
                val versionContent = ByteArray(headerEnd)
                System.arraycopy(newContent, 0, versionContent, 0, headerEnd)
                // The mask keeps the high 16 bits, 0xFFFF0000.
                val mask = -1 and 65535.inv()
                val version = readInt(versionContent, 0)
                // A header with the top bit set is negative and keeps id -1. No cipher is
                // registered under -1, so the body is not decoded.
                if (version >= 0) {
                    id = version and 65535
                    // Flags are kept only for ids 1 to 3. For other ids the body counts as
                    // uncompressed. For example, header 0x00010002 gives id 2 and flags 1, which
                    // means compressed.
                    if (id in 1..3) {
                        flags = (version and mask) shr 16
                    }
                }
                content = ByteArray(versionSize)
                System.arraycopy(newContent, 4, content, 0, versionSize)
            }
            return ConfigEnvelope(flags, id, content)
        }
    }
}
