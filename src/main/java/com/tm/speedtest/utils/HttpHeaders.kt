package com.tm.speedtest.utils

class HttpHeaders {

    private val headerValues: MutableMap<String, String> = HashMap()

    private fun getNonEmptyValue(key: String): String {
        val value = headerValues[key]
        // A missing key and an empty value both return "".
        return if (value == null) "" else if (value.isEmpty()) "" else value
    }

    fun getHeader(key: String): String {
        return getNonEmptyValue(key)
    }

    val headerMap: Map<String, String>
        get() = headerValues

    fun putHeader(key: String, value: String) {
        // Keys are stored exactly as given, and getHeader lookups are case-sensitive.
        headerValues[key] = value
    }

    val contentLength: Int
        get() {
            var length = 0
            try {
                // The "Content-Length" name is matched ignoring case.
                val contentLengthStr = headerValues.entries
                    .firstOrNull { it.key.equals("Content-Length", ignoreCase = true) }?.value ?: ""
                if (contentLengthStr.isNotEmpty())
                    length = contentLengthStr.toInt()
            } catch (ex: Exception) {
            }
            // A missing or non-numeric length yields 0.
            return length
        }

    val contentType: String
        get() = headerValues.entries
            .firstOrNull { it.key.equals("Content-Type", ignoreCase = true) }?.value ?: ""
}
