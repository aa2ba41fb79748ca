/*
 * Maps how a test was started to a stored int code and a config tag. The lookups fall back to
 * USER_INITIATED, so fromCode(5) or fromTag("Automatic"), which is case-sensitive, both give
 * USER_INITIATED.
 */
package com.tm.speedtest.history

enum class TestTrigger(val code: Int, val tag: String) {
    USER_INITIATED(0, "manual"),
    AUTOMATIC(1, "automatic");

    companion object {
        @JvmStatic
        fun fromCode(code: Int): TestTrigger =
            values().find { it.code == code } ?: USER_INITIATED

        @JvmStatic
        fun fromTag(configValue: String): TestTrigger =
            values().find { it.tag == configValue } ?: USER_INITIATED
    }
}
