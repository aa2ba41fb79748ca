package com.tm.configuration

import com.tm.monitoring.MonitorManager
import com.tm.util.Codec
import org.json.JSONObject
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SignatureException
import javax.crypto.NoSuchPaddingException

/**
 * Decodes configuration files into JSON.
 * */
object ConfigParser {
    /** Ciphers keyed by the format id they handle */
    private val decoders: Map<Int, ConfigCipher> =
        (PassThroughTransform.toPairArray() + RsaAesDecryptor.toPairArray() + RsaSignedAesDecryptor.toPairArray()).toMap()

    /**
     * Accepts only current-format ids. Older formats decode to an empty object.
     */
    @JvmStatic
    fun parse(encryptedPayload: ByteArray?): JSONObject = parseWith(encryptedPayload, RsaSignedAesDecryptor.ids)

    @JvmStatic
    fun parseAny(encryptedPayload: ByteArray?): JSONObject = parseWith(
        encryptedPayload,
        PassThroughTransform.ids + RsaAesDecryptor.ids + RsaSignedAesDecryptor.ids
    )

    fun parseDefault(encryptedPayload: ByteArray?): JSONObject = parseWith(
        encryptedPayload,
        PassThroughTransform.ids + RsaAesDecryptor.ids + RsaSignedAesDecryptor.ids
    )

    /**
     * A null payload gives an empty object without a report. Any Exception during decoding is
     * reported and also gives an empty object.
     */
    private fun parseWith(encryptedPayload: ByteArray?, versions: List<Int>): JSONObject {
        return try {
            if (encryptedPayload != null) {
                val decryptedBytes = decryptAndDecompress(encryptedPayload, versions)
                JSONObject(String(decryptedBytes))
            } else {
                JSONObject()
            }
        } catch (exception: Exception) {
            MonitorManager.reportException(exception)
            JSONObject()
        }
    }

    /**
     * Reads the file header. If the body is not empty and its id is one of [versions],
     * the body is decoded and, when flagged as compressed, decompressed.
     *
     * @param versions The version numbers this function should be able to handle.
     * @return The decrypted bytes of the configuration payload
     */
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        SignatureException::class,
        NoSuchPaddingException::class
    )
    private fun decryptAndDecompress(bytes: ByteArray, versions: List<Int>): ByteArray {
        val configEnvelope = ConfigEnvelope.parseEnvelope(bytes)
        val body = configEnvelope.body
        var outData = ByteArray(0)
        // An empty body or an id not in versions leaves no bytes. JSONObject("") then throws,
        // which parseWith reports.
        if (body.isNotEmpty() && versions.contains(configEnvelope.id)) {
            val decoder = decoders[configEnvelope.id]
                ?: throw NotImplementedError()
            outData = decoder.decode(body)
            // Decompression runs after decoding, so gzip applies to the decoded bytes.
            if (configEnvelope.isCompressed()) {
                outData = Codec.gzipUncompress(outData)
            }
        }
        return outData
    }
}
