/*
 * Persists counters in the shared preferences: a packed daily-message timestamp through a
 * Preference delegate, plus activity and transfer counters under fixed keys. loadStats reads the
 * activity counters, checks whether elapsed realtime was reset, counts this load as a sample, and
 * writes the changed values back before returning. saveStats writes whichever counter sets are
 * non-null in one batch, and loadTxStats reads the four transfer counters, each defaulting to 0.
 */
package com.tm.prefs.local

import com.network.apis.SystemInfo
import com.tm.monitoring.ActivityCounters

object TrafficPrefs {

    private val lastDailyMessagePref = Preference(
        name = "KEY_LAST_DAILY_MSG_PACKED",
        defaultValue = 0L
    )

    @JvmStatic
    var lastDailyMessagePackedTs by lastDailyMessagePref

    @JvmStatic
    fun loadStats(): ActivityCounters {
        val result = ActivityCounters()
        val prefs = SharedPrefsHolder.sharedPreferences
        result.pttStart = prefs.getLong("prf.lt", 0)
        result.autoTime = prefs.getInt("prf.ut", 0)
        result.sampleCount = prefs.getInt("prf.rsa", 0)
        result.drsCount = prefs.getInt("prf.rsd", 0)
        result.pmpCount = prefs.getInt("prf.mp", 0)
        result.lastTime = prefs.getLong("prf.ldrt", 0L)
        result.plmValue = prefs.getLong("tx.l.aggmp", 0)
        val elapsedRealtime = SystemInfo.getElapsedRealtime()
        // An elapsed realtime below the stored one means it was reset. Example: stored 5000, now 1200,
        // so drsCount goes up by one and lastTime becomes 1200.
        if (elapsedRealtime < result.lastTime) {
            result.incrementDrsCount()
        }
        // lastTime is set to now whether or not a reset was detected, so the next load compares
        // against this call.
        result.lastTime = elapsedRealtime
        // Every loadStats call counts as one sample and is persisted at once, so two calls add
        // two.
        result.incrementSampleCount()
        // Only sampleCount, drsCount and lastTime are written back; the other fields are returned
        // exactly as read.
        val editor = PrefsEditor()
        editor.putInt("prf.rsa", result.sampleCount)
        editor.putInt("prf.rsd", result.drsCount)
        editor.putLong("prf.ldrt", result.lastTime)
        editor.apply()
        return result
    }

    @JvmStatic
    fun saveStats(txStats: PackedCounters?, actCnt: ActivityCounters?) {
        // With both arguments null, no editor is created and nothing is written.
        if (txStats == null && actCnt == null) {
            return
        }
        val editor = PrefsEditor()
        if (txStats != null) {
            // The field-to-key pairing is sequence to tx.number, value to tx.success, offset to
            // tx.failed, and count to tx.dropped.
            editor.putInt("tx.number", txStats.sequence)
            editor.putInt("tx.success", txStats.value)
            editor.putInt("tx.failed", txStats.offset)
            editor.putInt("tx.dropped", txStats.count)
        }
        if (actCnt != null) {
            editor.putLong("prf.lt", actCnt.pttStart)
            // lastTime shares the key "prf.ldrt" with loadStats, which compares the next elapsed realtime
            // against it.
            editor.putLong("prf.ldrt", actCnt.lastTime)
            editor.putInt("prf.ut", actCnt.autoTime)
            editor.putInt("prf.rsa", actCnt.sampleCount)
            editor.putInt("prf.rsd", actCnt.drsCount)
            editor.putInt("prf.mp", actCnt.pmpCount)
            editor.putLong("tx.l.aggmp", actCnt.plmValue)
        }
        editor.apply()
    }

    @JvmStatic
    fun loadTxStats(): PackedCounters {
        val prefs = SharedPrefsHolder.sharedPreferences
        // The four keys go to the constructor positionally in the order number, success, failed,
        // dropped.
        return PackedCounters(
            prefs.getInt("tx.number", 0),
            prefs.getInt("tx.success", 0),
            prefs.getInt("tx.failed", 0),
            prefs.getInt("tx.dropped", 0)
        )
    }
}
