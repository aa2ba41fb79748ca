/*
 * Decodes payloads for cipher id 2: an RSA-wrapped AES key is unwrapped with a built-in public
 * key, then the rest is decrypted with AES-CBC. The payload layout is 256 bytes of wrapped key, a
 * 16-byte IV, then ciphertext.
 */
package com.tm.configuration

import android.util.Base64
import com.tm.util.ErrorLogger
import java.math.BigInteger
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.RSAPublicKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

object RsaAesDecryptor : ConfigCipher {
  /**
   * Rebuilt on every decode call; on failure the error is logged and null is returned.
   */
  private fun createPublicKey(): PublicKey? {
    try {
      val encodedModulus =
        "7tydV3JxSRlo/yOCiCMi1v48udMGUw/wMQZm8LhlNAfSXv0JbIVHtgMETN+CKoec7oTwbWE5+0WuOn4+" +
            "4y5qrhNSXbisHr9liBrk5c9cx+pJHYqQe7ECVWhJiCKihEhrWJ1Ick76VaBnG/JOTMNJaSP5OY57bl2r" +
            "4PXqqaoEnmWvYu+NMr0oE2C/73bPFUiXisaBrOV0KhsprzIK4htPyX2Wz9ZTlZZmxCKmwB055dm0ZMAM" +
            "bcH+kLgS1egyYVL+7OqcrgfnI48iPVYm8KZPo29d7FsACUqosq2cvDgL26aBjbr79t4y3dAK+daJqOGe" +
            "6x8YpyN6yIzHSBpZrhMDvw=="

      val encodedPublicExponent = "AQAB"

      val publicModulus = BigInteger(1, Base64.decode(encodedModulus, Base64.NO_WRAP))
      val publicExponent = BigInteger(1, Base64.decode(encodedPublicExponent, Base64.NO_WRAP))

      val publicKeySpec = RSAPublicKeySpec(publicModulus, publicExponent)
      val keyFactory = KeyFactory.getInstance("RSA")
      return keyFactory.generatePublic(publicKeySpec)
    } catch (ex: Exception) {
      ErrorLogger.warn("NetPerform.Config", ex)
    }
    return null
  }

  override fun decode(bytes: ByteArray): ByteArray {
    val wrappedKey = ByteArray(256)
    // Inputs shorter than 256 bytes make this copy throw; this and the unwrap step sit outside any
    // try, so their errors reach the caller.
    System.arraycopy(bytes, 0, wrappedKey, 0, wrappedKey.size)

    val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
    cipher.init(Cipher.UNWRAP_MODE, createPublicKey())
    val key = cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY)

    val length = bytes.size - wrappedKey.size

    // At least one byte after the IV is required; a 288-byte payload gives length 32, IV bytes
    // 256–271 and 16 bytes of ciphertext from 272.
    if (length > 16) {
      try {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
        val iv = ByteArray(16)
        System.arraycopy(bytes, wrappedKey.size, iv, 0, 16)
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
        return cipher.doFinal(bytes, wrappedKey.size + 16, length - 16)
      } catch (e: Exception) {
        ErrorLogger.warn("NetPerform.Config", e)
      }
    }
    // Too-short payloads and AES failures both end here as an empty array.
    return ByteArray(0)
  }

  override val ids: List<Int>
    get() = listOf(2)
}
