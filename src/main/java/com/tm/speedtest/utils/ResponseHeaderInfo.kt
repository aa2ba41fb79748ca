package com.tm.speedtest.utils

import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import com.tm.message.Message2
import com.tm.message.MessageConverter
import com.tm.monitoring.MonitorManager
import com.tm.util.DnsAddresses
import java.net.URL
import java.net.URLConnection

class ResponseHeaderInfo {

    /**
     * The recorded HTTP headers with non-empty values.
     *
     * The keys are the header names as received, the values are their string values.
     */
    private val headerMap: MutableMap<String, String> = HashMap()
    /**
     * Stores the remote IP address resolved from the host of the requested URL.
     */
    private var remoteIp: String? = null
    /**
     * Host names of the DNS addresses collected after a request.
     */
    private val dnsIps: MutableList<String> = ArrayList()

    companion object {
        /**
         * Header names that are recorded; they are matched ignoring case.
         */
        private val CDN_HEADER_NAMES: List<String> = listOf(
            "X-NP-ST-Peer",
            "X-CDN-Pop",
            "X-CDN-Pop-IP",
            "X-CF1", "x-amz-cf-pop",
            "x-cache",
            "Server",
            "Via",
            "content-length"
        )
    }

    /**
     * Retrieves the last value for a given key from a list-based map.
     *
     * @param map The map containing the key-value pairs, where the value is a list of strings.
     * @param key The key whose last value in the list is to be retrieved.
     * @return The last value associated with the specified key, or an empty string if the key is not present or the value is null.
     */
    private fun getLastHeaderValue(
        map: Map<String?, List<String>>,
        key: String
    ): String {
        // Repeated headers yield only the last entry of their value list. An absent key yields "",
        // which putIfNotEmpty then drops.
        return map[key]?.let { it[it.size - 1] }.orEmpty()
    }

    /**
     * Adds a key-value pair to the headerMap if the value is not null or empty.
     * If the value is null or empty, no operation is performed.
     *
     * @param key The key of the header to be added.
     * @param value The value of the header. Only non-null and non-empty values are added.
     */
    private fun putIfNotEmpty(key: String, value: String?) {
        // headerMap therefore never holds an empty value. A later call with the same key
        // overwrites the earlier value.
        if (!value.isNullOrEmpty()) headerMap[key] = value
    }

    /**
     * Resolves the remote IP address for the provided URL.
     *
     * @param url The URL for which the remote IP address needs to be resolved.
     */
    private fun resolveRemoteIp(url: URL) {
        // resolveHost reports failures and returns "" instead of null, so remoteIp is "" after a
        // failed lookup.
        this.remoteIp = PingUtils.resolveHost(url)
    }

    /**
     * Iterates through the given map of headers and adds only those headers
     * which are determined to be relevant using the `isRelevantHeader` method.
     * Valid headers are added to the internal `headerMap` only if their value is not empty.
     *
     * @param headers A map of header keys and their values, where only relevant headers
     *                will be added to the internal data structure.
     */
    private fun addFilteredHeaders(headers: Map<String, String>) {
        for ((key, value) in headers) {
            if (isRelevantHeader(key)) {
                putIfNotEmpty(key, value)
            }
        }
    }

    /**
     * getHostName may do a blocking reverse DNS lookup, so this must stay off the main thread.
     */
    @WorkerThread
    private fun collectDnsIps() {
        for (inetAddress in DnsAddresses.getDnsServers()) {
            // dnsIps is never cleared, so each parse call appends the DNS servers again.
            dnsIps.add(inetAddress.getHostName())
        }
    }

    private fun addMatchingHeaders(headers: Map<String?, MutableList<String>>) {
        for (key in headers.keys) {
            // URLConnection maps the HTTP status line under a null key, so that entry is skipped.
            if (key != null && isRelevantHeader(key)) {
                putIfNotEmpty(
                    key,
                    getLastHeaderValue(headers, key)
                )
            }
        }
    }

    fun toMessage(): Message2 {
        val headers = Message2()
        for ((key, value) in headerMap) {
            headers.putString(normalizeHeaderKey(key), value)
        }
        // Header keys keep their received case, except x-amz-cf-pop, which is always emitted in
        // lowercase.
        return Message2()
            .putString("rmIp", remoteIp)
            .putMapped("dnsIps", dnsIps, IpMessageConverter())
            .putMessage("hfields", headers)
    }

    fun normalizeHeaderKey(headerKey: String): String {
        return if (headerKey.equals("x-amz-cf-pop", ignoreCase = true)) {
            "x-amz-cf-pop"
        } else {
            headerKey
        }
    }

    fun parseHttpHeaders(url: URL, stHttpHeaders: HttpHeaders) {
        resolveRemoteIp(url)
        addFilteredHeaders(stHttpHeaders.headerMap)
        collectDnsIps()
    }

    fun parseConnection(url: URL, connection: URLConnection?) {
        // A null connection records nothing, leaving remoteIp and dnsIps unchanged.
        if (connection == null) return
        resolveRemoteIp(url)
        try {
            val headerFields = connection.headerFields
            addMatchingHeaders(headerFields)
        } catch (exception: Exception) {
            MonitorManager.reportException(exception)
        }
        collectDnsIps()
    }

    fun Collection<String>.containsIgnoreCase(item: String): Boolean {
        if (isEmpty()) {
            return false
        }
        for (string in this) {
            if (string.equals(item, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    @VisibleForTesting
    fun isRelevantHeader(key: String?): Boolean {
        // A header is relevant if it is one of the listed names in any case, or if it has the
        // X-NP- prefix in any case, such as "x-np-foo".
        return key != null && (CDN_HEADER_NAMES.containsIgnoreCase(
            key
        ) || key.startsWith("X-NP-", ignoreCase = true))
    }

    internal class IpMessageConverter : MessageConverter<String> {
        override fun convert(address: String): Message2 {
            return Message2().putString("ip", address)
        }
    }
}
