/*
 * Parses a raw HTTP response held in a string. The first line sets statusCode, and each later line
 * up to the first empty line is split at its first colon into a trimmed header name and value. A
 * header line without a colon aborts with IOException, keeping the headers already read.
 */
package com.tm.speedtest.utils

import java.io.BufferedReader
import java.io.IOException
import java.io.StringReader

class HttpResponseParser {

    var statusCode: Int = -1
        private set

    val headers = HttpHeaders()

    private fun readHeaders(reader: BufferedReader) {
        var line = reader.readLine()
        while (line != null && line.isNotEmpty()) {
            parseHeaderLine(line)
            line = reader.readLine()
        }
    }

    @Throws(IOException::class)
    private fun parseHeaderLine(line: String) {
        val headerParts = line.split(":")
        if (headerParts.size < 2) {
            throw IOException("Invalid Header Parameter: $line")
        }

        val key = headerParts[0].trim()
        val value = line.substring(line.indexOf(":") + 1).trim()
        headers.putHeader(key, value)
    }

    private fun readRequestLine(reader: BufferedReader) {
        val statusLine = reader.readLine()
        parseStatusCode(statusLine)
    }

    private fun parseStatusCode(statusLine: String) {
        try {
            // From "HTTP/1.1 200 OK" the second space-separated token gives 200; fewer tokens or a
            // non-numeric code gives -1.
            statusCode = Integer.parseInt(statusLine.split(" ")[1])
        } catch (ex: Exception) {
            statusCode = -1
        }
    }

    @Throws(IOException::class)
    fun parseRequest(request: String) {
        val reader = BufferedReader(StringReader(request))
        readRequestLine(reader)
        readHeaders(reader)
    }
}
