package com.ixvoza.mCare.nearby

/**
 * Wrapper class to map the byte[] to something manageable in the Nearby classes
 */
class NearbyMessage(val content: ByteArray) {

    /**
     * Equality and hash use the bytes, so equal content acts as one map key. Content must not be
     * mutated once it is stored as a key.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as NearbyMessage
        if (!content.contentEquals(other.content)) return false
        return true
    }

    override fun hashCode(): Int {
        return content.contentHashCode()
    }

    override fun toString(): String {
        return "NearbyMessage(content=${content.contentToString()})"
    }
}
