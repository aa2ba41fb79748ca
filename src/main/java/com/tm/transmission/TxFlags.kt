package com.tm.transmission

/**
 * Packs a message number and a send-attempt count into a single Int.
 */
data class TxFlags constructor(var messageNumber: Int = 0,
                               var txAttempted: Int = 0) {
    /**
     * The count takes the low byte and the number the bits above it, so number 3 with 2 attempts
     * gives 3*256+2 = 770.
     */
    fun encode(): Int = messageNumber.shl(8).or(txAttempted)

    /**
     * Returns the count as it was before the increment, which stops at 255 so the value fits in
     * the low byte.
     */
    fun getAndIncrementTxAttempted() = txAttempted.also { if (it < 255) txAttempted++ }

    companion object Factory {
        fun unpack(packed: Int) = TxFlags().apply {
            txAttempted = packed.and(0xff)
            // This mask keeps 16 bits, so unpacking 770 gives back number 3 and 2 attempts.
            messageNumber = packed.shr(8).and(0xffff)
        }

        @JvmStatic
        fun fromPacked(i: Int) = unpack(i)
    }
}
