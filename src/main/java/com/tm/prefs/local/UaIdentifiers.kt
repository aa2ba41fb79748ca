/*
 * Stores three identifiers Base64-encoded through EncodedStringPreference, each defaulting to
 * empty. channelId and namedUser can be set, while instanceId is exposed read-only here.
 */
package com.tm.prefs.local

object UaIdentifiers {

    private val channelIdPref = EncodedStringPreference(
        name = "KEY_UA_CHANNEL_ID",
        defaultValue = ""
    )

    private val namedUserPref = EncodedStringPreference(
        name = "KEY_UA_NAMED_USER",
        defaultValue = ""
    )

    private val instanceIdPref = EncodedStringPreference(
        name = "KEY_FCM_INSTANCE_ID",
        defaultValue = ""
    )

    @JvmStatic
    var channelId by channelIdPref
    @JvmStatic
    var namedUser by namedUserPref
    @JvmStatic
    val instanceId by instanceIdPref

    /**
     * Resets only channelId and namedUser. instanceId keeps whatever is stored under its key.
     */
    fun clear() {
        channelId = ""
        namedUser = ""
    }
}
