/*
 * Serves cipher ids 0 and 1 by scrambling the whole array in place with Codec and returning that
 * same array.
 */
package com.tm.configuration

import com.tm.util.Codec

object PassThroughTransform : ConfigCipher {
  override fun decode(bytes: ByteArray): ByteArray {
    Codec.scrambleInPlace(bytes, 0, bytes.size, -8526607216885045059L)
    return bytes
  }

  override val ids: List<Int>
    get() = listOf(0, 1)
}
