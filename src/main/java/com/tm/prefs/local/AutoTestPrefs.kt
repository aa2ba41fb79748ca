/*
 * Exposes three persisted auto-test settings as properties backed by Preference delegates: a
 * config string defaulting to empty, and two booleans defaulting to false.
 */
package com.tm.prefs.local

object AutoTestPrefs {

    private val autoTestConfigPref = Preference(
        name = "KEY_AUTOTEST_CFG",
        defaultValue = ""
    )

    private val sequenceActivePref = Preference(
        name = "KEY_AUTOTEST_SEQUENCE_ACTIVE",
        defaultValue = false
    )

    private val optInPref = Preference(
        name = "KEY_AUTOTEST_OPT_IN",
        defaultValue = false
    )

    var autoTestConfig by autoTestConfigPref
    var isAutoTestSequenceActive by sequenceActivePref
    /**
     * Java sees this getter as hasAutoTestOptIn instead of the default name.
     */
    @get:JvmName("hasAutoTestOptIn")
    var autoTestOptIn by optInPref

}
