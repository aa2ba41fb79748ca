package com.tm.configuration

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SignatureException
import javax.crypto.NoSuchPaddingException

/**
 * Decoder for the configuration file formats listed in [ids].
 */
interface ConfigCipher {
    /** Returns the file format identifiers supported by this class.*/
    val ids: List<Int>

    /** Decodes the input array, returns the output array.*/
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        SignatureException::class,
        NoSuchPaddingException::class
    )
    /**
     * Implementations throw these for key, algorithm, signature or padding failures. ConfigParser
     * reports them and yields an empty JSON object.
     */
    fun decode(input: ByteArray): ByteArray

    /** Pairs each supported id with this cipher.*/
    fun toPairArray(): Array<Pair<Int, ConfigCipher>> {
        // One pair per id, so a cipher with several ids fills several map entries.
        return ids.map { it to this }.toTypedArray()
    }
}
