/*
 * Read-only publisher value from a Preference delegate, defaulting to empty.
 */
package com.tm.prefs.local

object PublisherPrefs {
    @JvmStatic
    val publisher by Preference("KEY_PUBLISHER", "")
}
