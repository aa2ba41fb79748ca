/*
 * Keeps ConnectionResult objects in insertion order in a growable list, initially sized for five.
 */
package com.tm.speedtest.utils

import com.tm.speedtest.results.ConnectionResult

class ConnectionResults {
    val results: MutableList<ConnectionResult> = ArrayList<ConnectionResult>(5)

    fun addResult(stHttpConnectionResult: ConnectionResult) {
        results.add(stHttpConnectionResult)
    }
}
