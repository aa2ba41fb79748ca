/*
 * Flattens a SpeedCheckerConfiguration plus one caller flag into the Bundle of string-keyed values
 * that the speed checker screen reads, and nests the evaluation parameters as a Bundle of their
 * own.
 */
package com.lorrania.netperform.speedchecker

import android.os.Bundle

fun createBundle(config: SpeedCheckerConfiguration, shouldUseOnSubtitlePress: Boolean): Bundle =
    Bundle().apply {
        putBoolean("showMap", config.showMap)
        putBoolean("withTray", config.addTrayPadding)
        putBoolean("enableTipsAndTricks", config.shouldEnableTipsAndTricks)
        // True only when reportEmail holds a non-whitespace character, so null, empty or blank
        // gives false.
        putBoolean("enableReportToVodafone", config.reportEmail.isNullOrBlank().not())
        putBundle("speedEvalParams", config.speedEvalParams.toBundle())
        putString("phoneNumber", config.phoneNumber)
        putString("subTitleText", config.subtitleText)
        putBoolean("withNetworkDescription", config.withNetworkDescription)
        putBoolean("shouldUseOnSubtitlePress", shouldUseOnSubtitlePress)
        putString("VFCellular", config.vodafoneNetworkName)
        putString("reportEmail", config.reportEmail)
        // Always false here, whatever the configuration holds.
        putBoolean("withExtraTab", false)
        putBoolean("withNetworkProviderName", config.showNetworkProviderName)
        putBoolean("withDeleteSpeedHistory", config.withDeleteSpeedHistory)
    }
