/*
 * Stores headers under their exact names and reads them back ignoring case. A missing header reads
 * as an empty string, and Content-Length is parsed as an Int.
 */
package com.tm.speedtest.utils

class HttpHeaders {

    private val headerValues: MutableMap<String, String> = HashMap()

    private fun getNonEmptyValue(key: String): String {
        // Header names are matched ignoring case, as HTTP defines them.
        val value = headerValues.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value
        // A missing key and an empty value both yield an empty string, so callers cannot tell them
        // apart.
        return if (value == null) "" else if (value.isEmpty()) "" else value
    }

    fun getHeader(key: String): String {
        return getNonEmptyValue(key)
    }

    /**
     * Returns the backing map itself, so its keys keep the case they were stored with.
     */
    val headerMap: Map<String, String>
        get() = headerValues

    fun putHeader(key: String, value: String) {
        // Keys are stored exactly as given; getHeader matches them ignoring case.
        headerValues[key] = value
    }

    val contentLength: Int
        get() {
            var length = 0
            try {
                val contentLengthStr = getHeader("Content-Length")
                if (contentLengthStr.isNotEmpty())
                    // A non-numeric value, such as "abc", or one beyond Int range is swallowed and
                    // leaves the length at 0.
                    length = contentLengthStr.toInt()
            } catch (ex: Exception) {
            }
            return length
        }

    val contentType: String
        get() = getHeader("Content-Type")
}
