/*
 * Immutable set of speed checker options: only the phone number, network name, evaluation
 * parameters and the two flags must be given, and every other field has a default.
 */
package com.lorrania.netperform.speedchecker

data class SpeedCheckerConfiguration(
    val phoneNumber: String,
    val vodafoneNetworkName: String,
    val speedEvalParams: SpeedCheckerPosition,
    val shouldEnableTipsAndTricks: Boolean,
    val addTrayPadding: Boolean,
    val subtitleText: String? = null,
    val reportEmail: String? = null,
    val speedCheckerTabContent: SpeedCheckerDefaults? = null,
    val showNetworkProviderName: Boolean = false,
    val withNetworkDescription: Boolean = true,
    val showMap: Boolean = true,
    val tipsAndTricksConfig: SpeedCheckerOptions? = null,
    val withDeleteSpeedHistory: Boolean = false,
)
