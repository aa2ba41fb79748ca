/*
 * Builds an ID from the hex form of four SecureRandom bytes followed by now/1000 in hex; for
 * example, now = 5000 adds "5".
 */
package com.tm.speedtest

import com.tm.util.Codec
import java.security.SecureRandom
import java.util.Random

class IdGenerator {

	companion object {

		@JvmStatic
		fun generateId(now: Long): String {
			val generator: Random = SecureRandom()
			val tmp = ByteArray(4)
			generator.nextBytes(tmp)
			return Codec.toHexString(tmp) + java.lang.Long.toHexString(now / 1000)
		}
	}
}
