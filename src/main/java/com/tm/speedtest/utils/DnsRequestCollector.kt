package com.tm.speedtest.utils

/**
 * A collector of [DnsRequestResult]s.
 */
class DnsRequestCollector {

    /**
     * 5 is only the initial capacity; the list grows as results are added.
     */
    private val results = ArrayList<DnsRequestResult>(5)

    fun getResults(): List<DnsRequestResult> {
        // Returns the backing list itself, not a copy.
        return results
    }

    /**
     * Adds a new [DnsRequestResult] on the internal storage.
     */
    fun addResult(stHttpConnectionResult: DnsRequestResult) {
        results.add(stHttpConnectionResult)
    }
}
