/*
 * Speed test state held as Preference-delegated properties: the last test time, daily counts for
 * mobile and Wi-Fi, and the last downlink speed with its time, each defaulting to zero.
 */
package com.tm.prefs.local

object SpeedTestPrefs {

    var speedTestTs by Preference(
        "KEY_SPEEDTEST_TS",
        0L
    )

    var dailySpeedTestCounterMobile by Preference(
        "KEY_SPEEDTEST_NUM_MOBILE",
        0
    )

    var dailySpeedTestCounterWifi by Preference(
        "KEY_SPEEDTEST_NUM_WIFI",
        0
    )

    var lastMeasuredDownlinkSpeed by Preference(
        "KEY_LAST_ST_DL",
        0L
    )

    var lastMeasuredDownlinkSpeedTs by Preference(
        "KEY_LAST_ST_DL_TS",
        0L
    )
}
