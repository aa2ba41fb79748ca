/*
 * Turns app click and screen events into tracking calls, driven by a UDL table of JSON objects
 * keyed by action string. Each event goes to the primary UdlTracker helper and, when its payload
 * asks, also to the legacy AnalyticsTracker and the Adobe Mobile Analytics SDK. The table lives in
 * udlData, filled by setUdlData, loadUdlData or the lazy ensureUdlData, and every build step reads
 * it through getJsonData. So before it is filled, clicks carry no payload and screens carry only a
 * page_undefined marker with their context. A track call runs buildClickData or buildScreenData,
 * which chain parseJsonData, replaceDynamicPlaceholders, addDynamicData and addLoginAndPageContext
 * into one flat payload map whose send_to_legacy_sdk list picks the extra destinations; other
 * methods push persistent and volatile fields into the helper, and three nested enums name payload
 * keys, placeholder tokens and known action ids.
 */
package com.ixvoza.mCare.analytics

import android.app.Application
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.adobe.mobile.Analytics
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.UserSession
import com.ixvoza.mCare.model.responses.TealiumResponse
import com.ixvoza.mCare.ui.base.AnalyticsTrackable
import com.ixvoza.mCare.ui.helpers.TermsHelper
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.analytics.TrackingKey as OmnitureKey
import kotlin.concurrent.thread

/**
 * The constructor's application is used only by ensureUdlData, because initialize takes its own
 * application parameter. helper receives every tracked event and every data update. legacyHelper
 * only gets events whose payload lists tealium_legacy as a destination.
 */
class AnalyticsTracker2(
    private val application: Application,
    private val helper: UdlTracker,
    private val legacyHelper: AnalyticsTracker
) {
    /**
     * Maps an action string to its UDL JSON object. Null means not loaded: getJsonData then
     * returns null for every action, and ensureUdlData loads only while this is still null.
     * Replacing a table that is already loaded therefore has to go through setUdlData or
     * loadUdlData.
     */
    private var udlData: Map<String, JsonObject>? = null
    /**
     * When true, a click whose action has no UDL entry still gets a payload: button_undefined
     * mapped to the action, plus its context and login status. While false, such a click reaches
     * helper.trackEvent with null data and skips every extra destination.
     */
    private var buttonUndefinedEnabled = false
    /**
     * Fixed at true, so buildScreenData never returns null. A screen without a UDL entry gets
     * page_undefined mapped to its action, plus context and login status, instead of being sent
     * without data.
     */
    private val pageUndefinedEnabled = true
    /**
     * DynamicKey.values() builds a new array on each call, so the array is cached once here. It is
     * then reused for every context entry that replaceDynamicPlaceholders and addDynamicData test
     * against the set of tokens.
     */
    private val dynamicKeyEnum = DynamicKey.values()

    /**
     * Swaps the whole table in one assignment under the instance lock. Passing null returns the
     * tracker to the not-loaded state, after which ensureUdlData loads again from the bundled or
     * saved UDL.
     */
    @Synchronized
    fun setUdlData(map: Map<String, JsonObject>?) {
        udlData = map
    }

    /**
     * Indexes a raw UDL JSON array and installs the result. Calling setUdlData from inside is
     * allowed because both methods lock the same instance monitor, and JVM monitors are reentrant.
     */
    @Synchronized
    fun loadUdlData(jsonData: JsonArray) {
        // The string "action" is passed to indexByKey as the field to index on. getJsonData later
        // looks entries up by the action string of a click or screen context, so the two have to
        // agree.
        val indexed = TealiumUdlLoader.indexByKey(jsonData, "action")
        setUdlData(indexed)
    }

    /**
     * Starts a UDL download only when TealiumUdlLoader reports backupVersion as newer than the
     * saved version. It never touches udlData, so the table in memory stays until setUdlData or
     * loadUdlData replaces it. The application parameter shadows the constructor field of the same
     * name inside this method.
     */
    fun initialize(udlPath: String, backupVersion: Int, application: Application) {
        val context = application.applicationContext

        // When isNewerThanSavedVersion returns false, nothing is downloaded and the method does
        // nothing else.
        if (TealiumUdlLoader.isNewerThanSavedVersion(backupVersion, context)) {
            TealiumUdlLoader.downloadUdl(application, udlPath, backupVersion)
        }
    }

    /**
     * Same as updatePersistentDataAndTrack with no key: the fields are stored and no click is
     * sent.
     */
    fun updatePersistentData(response: TealiumResponse) {
        updatePersistentDataAndTrack(response)
    }

    /**
     * Pushes the response's Tealium fields into the helper's UDL instance as persistent data and,
     * when key is given, tracks a click with that key as its action. If tealiumFields or its
     * fields is null, the whole block is skipped, click included, so a key sent with such a
     * response is never tracked. Any exception is logged at error level and not rethrown.
     */
    fun updatePersistentDataAndTrack(
        response: TealiumResponse,
        key: String? = null
    ) {
        try {
            response.tealiumFields?.fields?.let { fields ->
                AppLogger.logDebug(
                    AppLogger.LogCategory.ANALYTCS,
                    "updatePersistentData"
                )

                // The fields are stored before the click below. A click sent in the same call is
                // therefore issued after the new fields were handed to the helper.
                helper.addPersistentData(
                    helper.udlInstance,
                    fields
                )

                if (key != null) {
                    AppLogger.logDebug(
                        AppLogger.LogCategory.ANALYTCS,
                        "Persistent Data has event attached - $key"
                    )
                    // The click context has no context map and no screen source. trackClick
                    // catches its own exceptions, so a failure while tracking never reaches the
                    // catch below.
                    trackClick(createClickContext(key, null))
                }
            }
        } catch (e: Exception) {
            AppLogger.logErrorWithThrowable(
                AppLogger.LogCategory.ANALYTCS,
                "Could not updatePersistentData. ",
                e
            )
        }
    }


    /**
     * Stores caller-supplied string fields as persistent data on the helper's UDL instance. Unlike
     * updatePersistentDataAndTrack it never tracks an event, and failures are logged at error
     * level rather than thrown.
     */
    fun addPersistentDataString(
        fields: HashMap<String, String>
    ) {
        try {
            helper.addPersistentData(
                helper.udlInstance,
                fields
            )
        } catch (e: Exception) {
            AppLogger.logErrorWithThrowable(
                AppLogger.LogCategory.ANALYTCS,
                "Could not addPersistentDataString. ",
                e
            )
        }
    }

    /**
     * Returns at once. kotlin.concurrent.thread starts a new thread immediately, and that thread
     * runs GaidPersistenceTask with this tracker. Whatever the task does with this instance
     * therefore runs concurrently with calls made on the caller's thread.
     */
    fun loadUdlAsync(context: Context) {
        thread { GaidPersistenceTask(context, this).invoke() }
    }

    /**
     * Hands fields to the helper as volatile data; it is the counterpart of
     * addPersistentDataString. As in the persistent methods, an exception is logged at error level
     * and swallowed.
     */
    fun updateVolatileData(
        fields: HashMap<String, String>
    ) {
        try {
            helper.addVolatileData(
                helper.udlInstance,
                fields
            )
        } catch (e: Exception) {
            AppLogger.logErrorWithThrowable(
                AppLogger.LogCategory.ANALYTCS,
                "Could not updateVolatileData. ",
                e
            )
        }
    }

    /**
     * Wraps a raw action and context map without checking that the action exists in udlData. An
     * action with no entry is only handled later, in buildClickData.
     */
    fun createClickContext(
        action: String,
        context: Map<String, String>?
    ): UdlClickContext {
        return UdlClickContext(
            action = action,
            context = context
        )
    }

    /**
     * Screen counterpart of createClickContext, also without a UDL lookup. Since
     * pageUndefinedEnabled is true, an action with no entry still produces a page_undefined
     * payload when it is tracked.
     */
    fun createScreenContext(
        action: String,
        context: Map<String, String>?
    ): UdlScreenContext {
        return UdlScreenContext(
            action = action,
            context = context
        )
    }

    /**
     * Overwrites every field the session's Tealium fields contain by writing the same keys with
     * empty values as persistent data. Only keys present in the session's fields are written.
     * Example: session fields {a=1, b=2} are sent as {a=, b=}.
     */
    fun clearUserPersistentData() {
        try {
            AppLogger.logDebug(
                AppLogger.LogCategory.ANALYTCS,
                "clearUserPersistentData"
            )

            val tealiumInstance = helper.udlInstance
            // The fields are read from the session at call time; the helper's own persistent data
            // is not consulted when choosing which keys to write.
            val info = Session.getInstance().tealiumFields
            // mapValues keeps every key and replaces each value with an empty string. If the
            // session has no Tealium fields, the result is null and that null is passed on to
            // addPersistentData.
            val clearDataMap: Map<String, String>? = info?.fields?.mapValues { "" }

            helper.addPersistentData(
                tealiumInstance,
                clearDataMap
            )
        } catch (e: Exception) {
            AppLogger.logErrorWithThrowable(
                AppLogger.LogCategory.ANALYTCS,
                "Could not clearUserPersistentData. ",
                e
            )
        }
    }

    /**
     * A ScreenEvent always yields a context, even when its value has no UDL entry. A String yields
     * one only when udlData already holds an entry for it, so every String gives null before the
     * table is loaded. Any other type gives null.
     */
    fun createClickContextFromAction(action: Any): UdlClickContext? {
        return when (action) {
            is ScreenEvent -> UdlClickContext(action = action.value)
            is String -> {
                if (getJsonData(action) != null) {
                    UdlClickContext(action = action)
                } else null
            }
            else -> null
        }
    }

    /**
     * Same dispatch as createClickContextFromAction. The context map is first converted by
     * toStringKeyMap, so enum keys become their string values.
     */
    fun createClickContextWithData(
        action: Any,
        context: Map<out Any, String>?
    ): UdlClickContext? {
        // The conversion runs before the type check, so it also runs when the result turns out to
        // be null.
        val stringContext = toStringKeyMap(context)

        return when (action) {
            is ScreenEvent -> UdlClickContext(action = action.value, context = stringContext)
            is String -> {
                if (getJsonData(action) != null) {
                    UdlClickContext(action = action, context = stringContext)
                } else null
            }
            else -> null
        }
    }

    /**
     * No UDL check and no context; the action is the enum's value string.
     */
    fun createScreenContextFromEvent(action: ScreenEvent): UdlScreenContext {
        return UdlScreenContext(action = action.value)
    }

    /**
     * Screen counterpart of createClickContextWithData. Keys are converted by toStringKeyMap, and
     * a null map stays null.
     */
    fun createScreenContextWithData(
        action: ScreenEvent,
        context: Map<out Any, String>?
    ): UdlScreenContext {
        return UdlScreenContext(action = action.value, context = toStringKeyMap(context))
    }

    /**
     * Returns the helper's serialized persistent data unchanged; the helper decides its format.
     */
    fun getPersistentDataString(): String {
        return helper.persistentDataString
    }

    /**
     * Shorthand for readPersistentString with a null default.
     */
    fun getPersistentString(key: String): String? {
        return readPersistentString(key = key)
    }

    /**
     * Walks udlInstance, dataSources and persistentDataSources with ?. calls, so a null at any
     * step returns null rather than defaultValue. Only the final getString applies the default.
     */
    fun readPersistentString(
        key: String,
        defaultValue: String? = null
    ): String? {
        val udlInstance = helper.udlInstance
        val dataSources = udlInstance?.dataSources
        val persistentDataSources = dataSources?.persistentDataSources
        return persistentDataSources?.getString(key, defaultValue)
    }

    /**
     * Builds the screen payload the same way trackScreen does, but with no analytics source, so
     * context_internal_page and context_fragment are never added here. Then it returns one field.
     * A missing field and a non-string value, such as a list that parseJsonData made from a JSON
     * array, both give an empty string.
     */
    fun getScreenField(
        screenContext: UdlScreenContext,
        fieldName: String,
    ): String {
        val screenData = buildScreenData(screenContext = screenContext, analyticsSource = null)
        // Example: send_to_legacy_sdk holds a list, so the as? cast gives null and this returns an
        // empty string.
        return (screenData?.get(fieldName) as? String) ?: ""
    }

    /**
     * Sends one click. It attaches the source's screen context, builds the payload from the UDL
     * entry, sends it to the helper, then to each destination named in the payload's
     * send_to_legacy_sdk. A null or ignored context is only logged. Any exception, from the helper
     * or a destination, is caught and logged at debug level, so it stops the destinations that
     * follow it in the list but never reaches the caller.
     */
    fun trackClick(
        clickContext: UdlClickContext?,
        analyticsSource: AnalyticsTrackable? = null
    ) {
        try {
            if (clickContext != null) {
                // The source's analytics value replaces fromScreenContext only when both the
                // source and its analytics are non-null. Otherwise any value already on the
                // context is kept.
                analyticsSource?.analytics?.let { screenContext ->
                    clickContext.fromScreenContext = screenContext
                }

                // The ignore flag is checked after the screen context is attached, so an ignored
                // click still has fromScreenContext set.
                if (!clickContext.ignore) {
                    // Null when the action has no UDL entry and buttonUndefinedEnabled is false.
                    val loads = buildClickData(clickContext = clickContext)
                    // The log shows the payload as comma-separated "key: value" pairs. A null
                    // payload prints as the word null, giving for example "id:[X] context:[null]".
                    AppLogger.logDebug(
                        AppLogger.LogCategory.ANALYTCS,
                        ("Sending UDL click track id:[" + clickContext.action).toString() + "] context:[" + loads?.let { concreteData ->
                            concreteData.map { (key, value) ->
                                "$key: $value"
                            }.joinToString()
                        } + ']'
                    )

                    // The helper gets the event even when loads is null. The destinations below
                    // are reached only through a non-null payload.
                    helper.trackEvent(clickContext.action, loads)
                    // Extra destinations come from send_to_legacy_sdk only when it is a non-empty
                    // List whose first element is a String. A plain string value, which is what a
                    // JSON string in the UDL becomes, is not a List and sends nothing extra. Only
                    // the first element's type is checked, and elements matching neither name are
                    // skipped. Example: ["omniture", "tealium_legacy"] sends to both, in that
                    // order.
                    loads?.get(TrackingKey.SEND_TO_LEGACY_SDK.value)?.let { value ->
                        (value as? List<*>)?.takeIf { list ->
                            list.isNotEmpty() && list[0] is String
                        }
                    }?.let { destinations ->
                        for (destination in destinations) {
                            // A name listed twice is sent twice, because the loop does not remove
                            // duplicates.
                            if (destination == "tealium_legacy"){
                                AppLogger.logDebug(
                                    AppLogger.LogCategory.ANALYTCS,
                                    "Sending UDL click track to tealium_legacy [" + clickContext.action + "]"
                                )

                                // The legacy tracker receives the same loads map the helper got.
                                // The Adobe page name below is written only into a copy, so it
                                // never reaches this call.
                                legacyHelper.trackEvent(clickContext.action, loads)
                            } else if (destination == "omniture"){
                                // Only a String event_action is used. A list or a missing value
                                // leaves the copy's page name entry as loads already had it.
                                val eventActionValue = (loads[TrackingKey.EVENT_ACTION.value] as? String)
                                // Copying keeps the override out of loads, so a tealium_legacy
                                // entry later in the list still sends the payload unchanged.
                                val mutableData = loads.toMutableMap()
                                // Example: event_action "Confirm" sets the copy's PageName entry
                                // to "event Confirm". OmnitureKey is the package-level TrackingKey
                                // imported under another name. It is a different type from the
                                // nested TrackingKey enum below, which has no PageName or
                                // PageViewEvent member.
                                eventActionValue?.let { actionValue ->
                                    mutableData[OmnitureKey.PageName.value] = "event $actionValue"
                                }
                                AppLogger.logDebug(
                                    AppLogger.LogCategory.ANALYTCS,
                                    "Sending UDL click track to omniture [" + clickContext.action + "]"
                                )

                                // The omniture destination makes two calls with the same copy: an
                                // action under the PageViewEvent key's value, then a state named
                                // after the click's action.
                                Analytics.trackAction(OmnitureKey.PageViewEvent.value, mutableData)
                                Analytics.trackState(clickContext.action, mutableData)
                            }
                        }
                    }
                } else {
                    // For an ignored click only this log runs; neither the helper nor any
                    // destination is called.
                    AppLogger.logDebug(
                        AppLogger.LogCategory.ANALYTCS,
                        "The click id " + clickContext.action + " is not tracked."
                    )
                }
            } else {
                // A null context, which createClickContextFromAction returns for unusable actions,
                // ends here without any tracking.
                AppLogger.logDebug(
                    AppLogger.LogCategory.ANALYTCS,
                    "ClickContext is Null! UDL click track is not possible"
                )
            }
        } catch (e: Exception) {
            // Logged at debug level, unlike the error level used by the data update methods, and
            // not rethrown.
            AppLogger.logDebugWithThrowable(
                AppLogger.LogCategory.ANALYTCS,
                "Exception at track clickContext",
                e
            )
        }
    }

    /**
     * Tracks without an analytics source, so fromScreenContext stays as the context already holds
     * it.
     */
    fun trackClickOnly(clickContext: UdlClickContext?) {
        trackClick(clickContext)
    }

    /**
     * Tracks without a source, so no source is given the screen context and the payload has no
     * context_internal_page or context_fragment.
     */
    fun trackScreenOnly(screenContext: UdlScreenContext) {
        trackScreen(screenContext)
    }

    /**
     * Sends one screen view the way trackClick sends a click, but through helper.trackView and the
     * legacy trackView. When a source is given, it is handed the screen context first and also
     * supplies screenId and screenName to the payload. Because pageUndefinedEnabled is true, a
     * payload always exists here, so destinations are used whenever the payload lists them.
     */
    fun trackScreen(
        screenContext: UdlScreenContext,
        analyticsSource: AnalyticsTrackable? = null
    ) {
        try {
            // Runs before the ignore check, so the source receives even an ignored screen context.
            analyticsSource?.setScreenContext(screenContext)

            if (!screenContext.ignore) {
                // Never null while pageUndefinedEnabled is true: an action without a UDL entry
                // still gives page_undefined, its context and the login status.
                val loads = buildScreenData(screenContext = screenContext, analyticsSource = analyticsSource)
                AppLogger.logDebug(
                    AppLogger.LogCategory.ANALYTCS,
                    ("Sending UDL screen track id:[" + screenContext.action).toString() + "] context:[" + loads?.let { concreteData ->
                        concreteData.map { (key, value) ->
                            "$key: $value"
                        }.joinToString()
                    } + ']'
                )

                // The helper always gets the view before any destination. An exception it throws
                // skips all destinations.
                helper.trackView(screenContext.action, loads)
                // Same destination rule as in trackClick: a non-empty List whose first element is
                // a String, each name matched exactly, and each occurrence sent.
                loads?.get(TrackingKey.SEND_TO_LEGACY_SDK.value)?.let { value ->
                    (value as? List<*>)?.takeIf { list ->
                        list.isNotEmpty() && list[0] is String
                    }
                }?.let { destinations ->
                    for (destination in destinations) {
                        if (destination == "tealium_legacy"){
                            AppLogger.logDebug(
                                AppLogger.LogCategory.ANALYTCS,
                                "Sending UDL screen track to tealium_legacy [" + screenContext.action + "]"
                            )

                            // The legacy tracker gets the unchanged loads, since the Adobe
                            // override below writes only into a copy.
                            legacyHelper.trackView(screenContext.action, loads)
                        } else if (destination == "omniture") {
                            // Screens copy page_name as it is, without the "event " prefix that
                            // clicks add. Example: page_name "Billing Home" becomes the PageName
                            // value "Billing Home". A missing or non-string page_name adds no
                            // override.
                            val pageNameValue = (loads[TrackingKey.PAGE_NAME.value] as? String)
                            val mutableData = loads.toMutableMap()
                            pageNameValue?.let { pageNameValue ->
                                mutableData[OmnitureKey.PageName.value] = pageNameValue
                            }
                            AppLogger.logDebug(
                                AppLogger.LogCategory.ANALYTCS,
                                "Sending UDL screen track to omniture [" + screenContext.action + "]"
                            )

                            // Same pair of Adobe calls as for clicks: the PageViewEvent action,
                            // then a state named after the screen's action.
                            Analytics.trackAction(OmnitureKey.PageViewEvent.value, mutableData)
                            Analytics.trackState(screenContext.action, mutableData)
                        }
                    }
                }
            } else {
                // An ignored screen stops after the source update and this log.
                AppLogger.logDebug(
                    AppLogger.LogCategory.ANALYTCS,
                    "The screen id " + screenContext.action + " is not tracked."
                )
            }
        } catch (e: Exception) {
            // A failure in the source, the helper or a destination ends the call here; the caller
            // never sees it.
            AppLogger.logDebugWithThrowable(
                AppLogger.LogCategory.ANALYTCS,
                "Exception at track screenContext",
                e
            )
        }
    }

    /**
     * Loads the table at most once per null state: the bundled UDL when isInitialVersion is true,
     * otherwise the saved UDL. A table already present, however it was set, is kept. If the chosen
     * loader returns null, udlData stays null and the next call tries again.
     */
    fun ensureUdlData() {
        if (udlData == null) {
            udlData = if (TealiumUdlLoader.isInitialVersion(application)) {
                TealiumUdlLoader.loadBundledUdl(application)
            } else {
                TealiumUdlLoader.loadSavedUdl(application)
            }
        }
    }

    /**
     * Single lookup point for every build step. It returns null both when udlData is not loaded
     * and when the action has no entry, and callers cannot tell the two apart.
     */
    private fun getJsonData(action: String): JsonObject? {
        return udlData?.get(action)
    }

    /**
     * Flattens one UDL entry into the payload map. String values are kept after placeholder
     * substitution. Arrays become lists of their non-blank string items, each substituted, and are
     * kept only when at least one item remains. Numbers, booleans, nested objects and JSON nulls
     * are dropped. The map then goes through addDynamicData, which adds context entries and login
     * and page data on top.
     */
    private fun parseJsonData(
        jsonData: JsonObject?,
        context: Map<String, String>?,
        analyticsSource: AnalyticsTrackable?
    ): Map<String, Any> {
        // A HashMap, so iteration order, which the log lines show, is unspecified and not the
        // order of the UDL entry.
        val dataMap = hashMapOf<String, Any>()

        if (jsonData != null) {
            // The negated test sends everything that is not a JSON string to the array branch,
            // where non-arrays are ignored. Example: entry {page_name: "Home
            // <<dynamic_page_name>>", send_to_legacy_sdk: ["omniture", " "], count: 3} with
            // context {<<dynamic_page_name>>: Start} gives page_name "Home Start",
            // send_to_legacy_sdk ["omniture"], and no count.
            jsonData.entrySet().forEach { element ->
                if (!(element?.value?.isJsonPrimitive == true && element?.value?.asJsonPrimitive?.isString == true)) {
                    if (element?.value?.isJsonArray == true) {
                        val elements = element?.value?.asJsonArray
                        val values = mutableListOf<String>()

                        // Non-string items such as numbers or nested arrays are skipped. Blank
                        // strings are dropped before substitution, so an item that only becomes
                        // blank after substitution is still kept.
                        elements?.forEach { item ->
                            if ((item?.isJsonPrimitive == true && item?.asJsonPrimitive?.isString == true)) {
                                item?.asJsonPrimitive?.asString?.takeIf { parsedValue ->
                                    parsedValue.isNotBlank()
                                }?.let { parsedValue ->
                                    values.add(replaceDynamicPlaceholders(value = parsedValue, context = context))
                                }
                            }
                        }

                        // An array with no usable items adds no key, so every list in the payload
                        // has at least one element.
                        if (values.isNotEmpty()) {
                            dataMap[element.key] = values
                        }

                    }
                } else {
                    // Top-level strings are kept even when blank, unlike array items.
                    // replaceDynamicPlaceholders never returns null, so the inner let always
                    // stores the value.
                    element?.value?.asJsonPrimitive?.asString?.let { replaceDynamicPlaceholders(value = it, context = context)?.let { value ->
                        dataMap[element.key] = value
                    } }
                }
            }
        }

        // Context entries and login and page data are written after the UDL values, so on a key
        // clash they replace the value from the entry.
        return addDynamicData(dataMap = dataMap, context = context, analyticsSource = analyticsSource)
    }

    /**
     * Replaces every placeholder kind found in the value. Each context entry that is a DynamicKey
     * found in the value has all of its occurrences replaced.
     */
    private fun replaceDynamicPlaceholders(value: String, context: Map<String, String>?): String {
        var result = value

        // A null or empty context returns the value unchanged, so a UDL string with an unfilled
        // token is sent with the token text still in it.
        if (!context.isNullOrEmpty()) {
            context.forEach { (key, contextValue) ->
                if (dynamicKeyEnum.any { placeholder -> placeholder.value == key } && result.contains(key)) {
                    result = result.replace(key, contextValue)
                    // Moves on to the next context entry, so later placeholders are also
                    // replaced.
                    return@forEach
                }
            }
        }

        // Holds the value with every matching placeholder replaced.
        return result
    }

    /**
     * Copies every context entry whose key is not a DynamicKey token into the payload, overwriting
     * a UDL value with the same key, then adds login and page data. Token keys serve only
     * substitution and never appear in the payload. Example: context {context_tab: Usage,
     * <<dynamic_event>>: Buy} adds only context_tab = Usage.
     */
    private fun addDynamicData(dataMap: MutableMap<String, Any>, context: Map<String, String>?, analyticsSource: AnalyticsTrackable?): Map<String, Any> {
        if (!context.isNullOrEmpty()) {
            context.forEach { (key, contextValue) ->
                if (dynamicKeyEnum.none {placeholder -> placeholder.value == key }){
                    dataMap[key] = contextValue
                }
            }
        }

        return addLoginAndPageContext(dataMap = dataMap, analyticsSource = analyticsSource)
    }

    /**
     * Runs last on every build path. Its keys therefore replace any value from the UDL entry or
     * the context map: visitor_login_status always, and for screens also context_internal_page and
     * context_fragment.
     */
    private fun addLoginAndPageContext(dataMap: MutableMap<String, Any>, analyticsSource: AnalyticsTrackable?): Map<String, Any> {
        // Logged In requires both a logged-in session and accepted terms. A null session, a
        // logged-out session or terms not accepted all give Logged Out; for example, logged in
        // with terms still pending gives Logged Out.
        if (Session.getInstance()?.isLoggedIn == true && TermsHelper.isTermsAccepted()) {
            dataMap[TrackingKey.VISITOR_LOGIN_STATUS.value] = "Logged In"
        } else {
            dataMap[TrackingKey.VISITOR_LOGIN_STATUS.value] = "Logged Out"
        }

        // Only screen builds pass a source, so click payloads never get these two keys from here.
        // A null screenId or screenName leaves any value already under that key in place.
        analyticsSource?.let { concreteSource ->
            concreteSource.screenId?.let { value ->
                dataMap[TrackingKey.CONTEXT_INTERNAL_PAGE.value] = value
            }

            concreteSource.screenName?.let { value ->
                dataMap[TrackingKey.CONTEXT_FRAGMENT.value] = value
            }
        }

        return dataMap
    }

    /**
     * Three outcomes. A UDL entry gives the full parsed payload. No entry with
     * buttonUndefinedEnabled gives button_undefined = action plus context and login status.
     * Otherwise null, which trackClick sends to the helper as no data and which skips the extra
     * destinations. Clicks never pass a source, so no page fields are added.
     */
    private fun buildClickData(clickContext: UdlClickContext): Map<String, Any>? {
        val data = getJsonData(action = clickContext.action)
        return if (data != null) {
            parseJsonData(jsonData = data, context = clickContext.context, analyticsSource = null)
        } else if (buttonUndefinedEnabled) {
            return addDynamicData(
                dataMap = hashMapOf<String, Any>(
                    TrackingKey.BUTTON_UNDEFINED.value to clickContext.action
                ), context = clickContext.context, analyticsSource = null)
        } else {
            null
        }
    }

    /**
     * Same three-way choice as buildClickData, with page_undefined as the marker key and the
     * analytics source passed through so page fields can be added.
     */
    private fun buildScreenData(screenContext: UdlScreenContext, analyticsSource: AnalyticsTrackable?): Map<String, Any>? {
        val data = getJsonData(action = screenContext.action)
        return if (data != null) {
            parseJsonData(jsonData = data, context = screenContext.context, analyticsSource = analyticsSource)
        } else if (pageUndefinedEnabled) {
            return addDynamicData(
                dataMap = hashMapOf<String, Any>(
                    TrackingKey.PAGE_UNDEFINED.value to screenContext.action
                ), context = screenContext.context, analyticsSource = analyticsSource)
        } else {
            null
        }
    }

    /**
     * Turns enum-keyed maps into the string-keyed form that contexts use. A DynamicKey key becomes
     * its token, used for substitution, and a TrackingKey key becomes its payload key string. A
     * null map stays null.
     */
    private fun toStringKeyMap(map: Map<out Any, String>?): Map<String, String>? {
        if (map == null) return null

        // Insertion order is kept; replaceDynamicPlaceholders replaces the placeholders in that
        // order.
        val result = LinkedHashMap<String, String>(map.size)

        for (entry in map) {
            // Keys of any other type, plain Strings included, are not converted by name. They all
            // map to the same empty key, so of several such entries only the last value remains.
            val keyString = if (entry.key is DynamicKey) {
                (entry.key as DynamicKey).value
            } else if (entry.key is TrackingKey) {
                (entry.key as TrackingKey).value
            } else {
                ""
            }

            // A DynamicKey and a TrackingKey with the same value would share one key, with the
            // later entry winning. The values shown do not overlap, since only DynamicKey values
            // are wrapped in << >>.
            result[keyString] = entry.value
        }

        return result
    }

    /**
     * Payload keys. Only the value strings reach the payload; the constant names stay on the
     * Kotlin side. Being Parcelable lets a key travel in an Intent or Bundle. Parcels store the
     * constant name, so renaming a constant breaks reading a parcel that holds the old name, while
     * changing a value only changes the payload key.
     */
    enum class TrackingKey(
        val value: String
    ): Parcelable {
        /**
         * button_undefined and page_undefined are the marker keys that buildClickData and
         * buildScreenData add, with the action string as value, for an action with no UDL entry.
         */
        BUTTON_UNDEFINED("button_undefined"),
        PAGE_UNDEFINED("page_undefined"),
        /**
         * Its list value names extra destinations; trackClick and trackScreen act only on the
         * names tealium_legacy and omniture.
         */
        SEND_TO_LEGACY_SDK("send_to_legacy_sdk"),
        /**
         * trackScreen copies page_name to the Adobe page name; trackClick uses event_action
         * instead, with an "event " prefix.
         */
        PAGE_NAME("page_name"),
        PAGE_SECTION("page_section"),
        EVENT("event"),
        EVENT_ACTION("event_action"),
        EVENT_CATEGORY("event_category"),
        EVENT_LABEL("event_label"),
        EVENT_VALUE("event_value"),
        EVENT_INSTANCE("event_instance"),
        VISITOR_PERMISSION_NAME("visitor_permission_name"),
        VISITOR_PERMISSION_STATUS("visitor_permission_status"),
        /**
         * Always written by addLoginAndPageContext, with Logged In or Logged Out, replacing any
         * value from the UDL entry or the context.
         */
        VISITOR_LOGIN_STATUS("visitor_login_status"),
        PRODUCT_CATEGORY("product_category"),
        PRODUCT_NAME("product_name"),
        PRODUCT_PRICE("product_price"),
        LOCALIZABLE_NAME("localizable_name"),
        IS_TAB_ELEMENT_VIEW("is_tab_element_view"),
        ACTION_URL("action_url"),
        /**
         * From here on, constant names often differ from their values; AMOUNT, for example, sends
         * context_amount. When matching payload keys, go by the value.
         */
        AMOUNT("context_amount"),
        METHOD("context_method"),
        IS_CUSTOM_AMOUNT("context_is_custom_amount"),
        SCREEN_ACTION("context_screen_action"),
        BUTTON_DEEPLINK("context_button_deeplink"),
        CONTEXT_TITLE("context_title"),
        CONTEXT_DEEPLINK("context_deeplink"),
        CONTEXT_BILLING_MOVEMENT_TYPE("context_billing_movement_type"),
        CONTEXT_BILLING_MOVEMENT_STATUS("context_billing_movement_status"),
        CONTEXT_TITLE_TEXTKEY("context_title_textkey"),
        CONTEXT_NETWORK_FREQUENCY("context_network_frequency"),
        CONTEXT_NETWORK_GUEST("context_network_guest"),
        CONTEXT_OPERATION("context_operation"),
        CONTEXT_FORM_IS_VALID("context_form_is_valid"),
        CONTEXT_BUNDLE_TYPE("context_bundle_type"),
        CONTEXT_DIAGNOSIS_CODE("context_diagnosis_code"),
        CONTEXT_INVOICE_TYPE("context_invoice_type"),
        CONTEXT_INVOICE_FORMAT("context_invoice_format"),
        CONTEXT_INVOICE_SPLIT_NATIONAL_CALLS("context_invoice_split_national_calls"),
        CONTEXT_INVOICE_ORDER("context_invoice_order"),
        CONTEXT_DIRECT_DEBIT_IBAN_TYPE("context_direct_debit_iban_type"),
        CONTEXT_LANGUAGE("context_language"),
        CONTEXT_PEMISSION_ACCEPTED("context_permission_accepted"),
        CONTEXT_PERMISSION("context_permission"),
        CONTEXT_SEARCH_TEXT("context_search_text"),
        CONTEXT_SEARCH_TEXT_RESULTS("context_search_text_results"),
        CONTEXT_SEARCH_RESULTS("context_search_results"),
        CONTEXT_PRODUCT_NAME("context_product_name"),
        CONTEXT_TARIFF_NAME("context_tariff_name"),
        CONTEXT_TARIFF_CATEGORY("context_tariff_category"),
        CONTEXT_HAS_BIOMETRICS_ENROLLED("context_has_biometrics_enrolled"),
        CONTEXT_IS_BIOMETRICS_REENROLLMENT("context_is_biometrics_reenrollment"),
        CONTEXT_IS_WARNING("context_is_warning"),
        CONTEXT_BIOMETRICS_FLOW("context_biometrics_flow"),
        CONTEXT_ENABLE("context_enable"),
        CONTEXT_ELIGIBILITY_LEVEL("context_eligibility_level"),
        CONTEXT_POSTAL_CODE("context_postal_code"),
        CONTEXT_ADDRESS_COMPONENT("context_address_component"),
        CONTEXT_IS_ACTIVATION("context_is_activation"),
        CONTEXT_COUNTER_LOCK("context_counter_lock"),
        CONTEXT_PAYMENT_AGREEMENT_STATUS("context_payment_agreement_status"),
        CONTEXT_RATING_COMMENT("context_rating_comment"),
        CONTEXT_PERMISSIONS_LIST("context_permissions_list"),
        CONTEXT_USER_SATISFIED("context_user_satisfied"),
        CONTEXT_FREQUENCY("context_frequency"),
        CONTEXT_TRIGGER("context_trigger"),
        CONTEXT_TAB("context_tab"),
        CONTEXT_STATUS_HEALTH_PLAN("context_status_health_plan"),
        CONTEXT_STATUS_VODAFONE_HAPPY("context_status_vodafone_happy"),
        CONTEXT_URL("context_url"),
        /**
         * context_internal_page and context_fragment are filled from the source's screenId and
         * screenName on screen tracks.
         */
        CONTEXT_INTERNAL_PAGE("context_internal_page"),
        CONTEXT_FRAGMENT("context_fragment"),
        CONTEXT_SUBSCRIPTION_NAME("context_subscription_name"),
        CONTEXT_SUBSCRIPTION_TYPE("context_subscription_type"),
        CONTEXT_SUBSCRIPTION_CATEGORY("context_subscription_category"),
        CONTEXT_HAS_DETAILS_PDF("context_has_details_pdf"),
        CONTEXT_AUTOMATIC_PAYMENTS_STATUS("context_automatic_payments_status"),
        CONTEXT_CAMPAIGN_ID("context_campaign_id");

        /**
         * Returns 0 to declare no file descriptors; the parcel holds only one string.
         */
        override fun describeContents(): Int {
            return 0;
        }

        override fun writeToParcel(
            out: Parcel,
            flags: Int
        ) {
            // Writes name, not value; createFromParcel reads it back with valueOf.
            out.writeString(name)
        }

        /**
         * Rebuilds a constant from the name that writeToParcel stored; CREATOR below holds one
         * instance.
         */
        class TrackingKeyCreator : Parcelable.Creator<TrackingKey> {

            /**
             * readString()!! throws when the parcel has no string at this position, and valueOf
             * throws IllegalArgumentException for a name that no constant has.
             */
            override fun createFromParcel(source: Parcel): TrackingKey = TrackingKey.valueOf(source.readString()!!)
            /**
             * Returns an array of nulls of the requested size for Parcel to fill.
             */
            override fun newArray(size: Int): Array<TrackingKey?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TrackingKey> = TrackingKeyCreator()
        }
    }

    /**
     * Placeholder tokens that are written in UDL strings and used as context keys.
     * replaceDynamicPlaceholders replaces each token with the context value under the same key,
     * and addDynamicData keeps these keys out of the payload. The set of recognized tokens is
     * exactly these values, read through the cached dynamicKeyEnum.
     */
    enum class DynamicKey(
        val value: String
    ): Parcelable {
        /**
         * A token is matched as an exact, case-sensitive substring, since the checks use contains
         * and replace without ignoring case.
         */
        PAGE_NAME("<<dynamic_page_name>>"),
        EVENT("<<dynamic_event>>"),
        EVENT_ACTION("<<dynamic_event_action>>"),
        EVENT_CATEGORY("<<dynamic_event_category>>"),
        EVENT_LABEL("<<dynamic_event_label>>"),
        VISITOR_PERMISSION_STATUS("<<dynamic_visitor_permission_status>>");

        override fun describeContents() = 0

        /**
         * Parcels the same way as TrackingKey: by constant name, read back with valueOf.
         */
        override fun writeToParcel(
           out: Parcel,
           flags: Int
        ) {
            out.writeString(name)
        }

        /**
         * Rebuilds a constant by name; a missing string or an unknown name throws, as in
         * TrackingKeyCreator.
         */
        class DynamicKeyCreator: Parcelable.Creator<DynamicKey> {

            override fun createFromParcel(source: Parcel): DynamicKey = DynamicKey.valueOf(source.readString()!!)

            override fun newArray(size: Int): Array<DynamicKey?> = arrayOfNulls(size)
        }

        companion object {
            /**
             * Exposed as a static field for the same reason as TrackingKey's CREATOR.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<DynamicKey> = DynamicKeyCreator()
        }
    }

    /**
     * Known action ids. value is the string passed as a context's action, so it is the key looked
     * up in udlData and the name sent to the helper, the legacy tracker and Adobe trackState.
     * Unlike the other two enums, this one is not Parcelable.
     */
    enum class ScreenEvent(val value: String) {
        /**
         * Only value reaches tracking. Renaming a constant changes nothing that is sent, while
         * changing a value points the event at a different UDL entry, or at none. Names and values
         * do not always match word for word, so go by the value.
         */
        PAGE_VIEW_SUBSCRIBED_SERVICE_PAGE_DETAIL("Page View Subscribed Service Page Detail"),
        PAGE_VIEW_BURGER_MENU("Page View Burger Menu"),
        PAGE_VIEW_PERSONAL_DATA("Page View Personal Data"),
        CLICK_EVENT_MANAGE_PERSONAL_DATA("Click Event Manage Personal Data"),
        CLICK_EVENT_SVA_MANAGEMENT_LINK("Click Event SVA Management link"),
        CLICK_EVENT_SERVICE_ROW_ENTRY("Click Event Service Row Entry"),
        PAGE_VIEW_OFFERS_AND_EXTRAS_HOME("Page View Offers and Extras Home"),
        CLICK_EVENT_OFFERS_AND_EXTRAS_HOMW_ROW_ENTRY("Click Event Offers and Extras Home Row Entry"),
        PAGE_VIEW_SERVICS_CATEGORY("Page View Services Category"),
        CLICK_EVENT_TAB_LAST_COMMUNICATIONS("Click Event Tab Last Communications"),
        PAGE_VIEW_LAST_COMMUNICATIONS("Page View Last Communications"),
        CLICK_EVENT_INHIBIT_LAST_COMMUNICATIONS("Click Event Inhibit Last Communications"),
        PAGE_VIEW_INHIBIT_LAST_COMMUNICATIONS_CONFIRMATION("Page View Inhibit Last Communications Confirmation"),
        CLICK_EVENT_CONFIRM_INHIBIT_LAST_COMMUNICATIONS("Click Event Confirm Inhibit Last Communications"),
        CLICK_EVENT_CANCEL_INHIBIT_LAST_COMMUNICATIONS("Click Event Cancel Inhibit Last Communications"),
        PAGE_VIEW_LAST_COMMUNICATIONS_INHIBITED("Page View Last Communications Inhibited"),
        PAGE_VIEW_INHIBIT_LAST_COMMUNICATIONS_CONFIRMATION_ERROR("Page View Inhibit Last Communications Confirmation Error"),
        CLICK_EVENT_SEE_PORTABILITY_CODE("Click Event See Portability Code"),
        PAGE_VIEW_ADDONS_CATEGORY("Page View Addons Category"),
        PAGE_VIEW_SUBSCRIBED_ADDON_PAGE_DETAIL("Page View Subscribed Addon Page Detail"),
        PAGE_VIEW_ADDON_PAGE_DETAIL("Page View Addon Page Detail"),
        CLICK_EVENT_ADDON_ROW_ENTRY("Click Event Addon Row Entry"),
        PAGE_VIEW_ADDONS("Page View Addons"),
        PAGE_VIEW_ACCOUNT_NUMBER("Page View Account Number"),
        CLICK_EVENT_ACCOUNT_NUMBER("Click Event Account Number"),
        PAGE_VIEW_MY_TARIFF("Page View My Tariff"),
        CLICK_EVENT_TAB_MY_PRODUCTS_AND_SERVICES("Click Event Tab My Products And Services"),
        CLICK_EVENT_MY_TARIFF_SEE_MORE_TARIFF("Click Event My Tariff See More Tariff"),
        CLICK_EVENT_MY_TARIFF_CALL_ME("Click Event My Tariff Call Me"),
        PAGE_VIEW_PROMOTION_PAGE_DETAIL("Page View Promotion Page Detail"),
        CLICK_EVENT_PROMOTION_ROW_ENTRY("Click Event Promotion Row Entry"),
        PAGE_VIEW_PROMOTIONS("Page View Promotions"),
        CLICK_EVENT_TAB_PROMOTIONS("Click Event Tab Promotions"),
        CLICK_EVENT_CALL_ME("Click Event Call Me"),
        PAGE_VIEW_CALL_ME("Page View Call Me"),
        CLICK_EVENT_CALL_ME_CONFIRM("Click Event Call Me Confirm"),
        CLICK_EVENT_CALL_ME_CANCEL("Click Event Call Me Cancel"),
        PAGE_VIEW_TARIFFS("Page View Tariffs"),
        PAGE_VIEW_SPECIAL_OFFER_DETAILS("Page View Special Offer Details"),
        EVENT_CLICK_CALL_CLIENT_SUPPORT("Event Click Call Client Support"),
        PAGE_VIEW_TARIFF_PLANS("Page View Tariff Plans"),
        PAGE_VIEW_TARIFF_PLANS_UNAVAILABLE("Page View Tariff Plans Unavailable"),
        EVENT_CLICK_TARIFF_PLAN_ROW_ENTRY("Event Click Tariff Plan Row Entry"),
        PAGE_VIEW_TARIFF_PLAN_DETAILS("Page View Tariff Plan Details"),
        CLICK_EVENT_PROMOTION_SUBSCRIBE("Click Event Promotion Subscribe"),
        CLICK_EVENT_SPECIAL_OFFER_SUBSCRIBE("Click Event Special Offer Subscribe"),
        EVENT_CLICK_CHANGE_TARIFF_PLAN("Event Click Change Tariff Plan"),
        PAGE_VIEW_TARIFF_PLAN_CHANGE("Page View Tariff Plan Change"),
        EVENT_CLICK_CONFIRM_AT_TARIFF_PLAN_CHANGE("Event Click Confirm at Tariff Plan Change"),
        EVENT_CLICK_CANCEL_AT_TARIFF_PLAN_CHANGE("Event Click Cancel at Tariff Plan Change"),
        PAGE_VIEW_CONFIRM_TARIFF_PLAN_CHANGE("Page View Confirm Tariff Plan Change"),
        EVENT_CLICK_CONFIRM_AT_CONFIRM_TARIFF_PLAN_CHANGE("Event Click Confirm at Confirm Tariff Plan Change"),
        EVENT_CLICK_CANCEL_AT_CONFIRM_TARIFF_PLAN_CHANGE("Event Click Cancel at Confirm Tariff Plan Change"),
        PAGE_VIEW_TARIFF_PLAN_CHANGED_WITH_SUCCESS("Page View Tariff Plan Changed with Success"),
        PAGE_VIEW_TARIFF_PLAN_CHANGED_WITH_ERROR("Page View Tariff Plan Changed with Error"),
        PAGE_VIEW_TARIFF_PLAN_PENDING_DUE_TO_INSUFFICIENT_BALANCE("Page View Tariff Plan Pending due to Insufficient Balance"),
        EVENT_CLICK_TOP_UP_AT_TARIFF_PLAN_CHANGE_PENDING("Event Click Top Up at Tariff Plan Change Pending"),
        EVENT_CLICK_CANCEL_AT_TARIFF_PLAN_CHANGE_PENDING("Event Click Cancel at Tariff Plan Change Pending"),
        PAGE_VIEW_TARIFF_PLAN_CHANGE_IDENTITY_VALIDATION_FORM("Page View Tariff Plan Change Identity Validation Form"),
        EVENT_CLICK_CONFIRM_TARIFF_PLAN_CHANGE_IDENTITY_VALIDATION_FORM("Event Click Confirm Tariff Plan Change Identity Validation Form"),
        EVENT_CLICK_CANCEL_TARIFF_PLAN_CHANGE_IDENTITY_VALIDATION_FORM("Event Click Cancel Tariff Plan Change Identity Validation Form"),
        PAGE_VIEW_TARIFF_PLAN_CHANGE_IDENTITY_VALIDATION_FORM_IDENTITY_CARD("Page View Tariff Plan Change Identity Validation Form Identity Card"),
        EVENT_CLICK_CONFIRM_TARIFF_PLAN_CHANGE_IDENTITY_VALIDATION_FORM_IDENTITY_CARD("Event Click Confirm Tariff Plan Change Identity Validation Form Identity Card"),
        EVENT_CLICK_CANCEL_TARIFF_PLAN_CHANGE_IDENTITY_VALIDATION_FORM_IDENTITY_CARD("Event Click Cancel Tariff Plan Change Identity Validation Form Identity Card"),
        PAGE_VIEW_TARIFF_PLAN_CHANGE_REQUESTED_WITH_SUCCESS("Page View Tariff Plan Change Requested with Success"),
        PAGE_VIEW_TARIFF_PLAN_CHANGE_REQUESTED_WITH_ERROR("Page View Tariff Plan Change Requested with Error"),
        CLICK_EVENT_HELP_BALLON_TAB_HELP("Click Event Help Ballon Tab Help"),
        CLICK_EVENT_HELP_BALLON_TAB_CHAT("Click Event Help Ballon Tab Chat"),
        CLICK_EVENT_HELP_BALLON_TAB_CALL_ASSISTANCE("Click Event Help Ballon Tab Call Assistance"),
        CLICK_EVENT_HELP_BALLON_TAB_TECHNICAL_ASSISTANCE("Click Event Help Ballon Tab Technical Assistance"),
        CLICK_EVENT_HELP_BALLON_TAB_MORE("Click Event Help Ballon Tab More"),
        CLICK_EVENT_HELP_BALLON_FIXED_SERVICE_TAB_HELP("Click Event Help Ballon Fixed Service Tab Help"),
        CLICK_EVENT_HELP_BALLON_FIXED_SERVICE_TAB_CHAT("Click Event Help Ballon Fixed Service Tab Chat"),
        CLICK_EVENT_HELP_BALLON_FIXED_SERVICE_TAB_CALL_ASSISTANCE("Click Event Help Ballon Fixed Service Tab Call Assistance"),
        CLICK_EVENT_HELP_BALLON_FIXED_SERVICE_TAB_SERVICE_HOME("Click Event Help Ballon Fixed Service Tab Fixed Service Home"),
        CLICK_EVENT_HELP_BALLON_FIXED_SERVICE_TAB_MORE("Click Event Help Ballon Fixed Service Tab More"),
        CLICK_EVENT_OPEN_HELP_BALLON("Click Event Open Help Ballon"),
        PAGE_VIEW_VODAFONE_NETWORK("Page View Vodafone Network"),
        CLICK_EVENT_VODAFONE_NETWORK_ROW_ENTRY("Click Event Vodafone Network Row Entry"),
        PAGE_VIEW_NETPERFORM_SPEEDTEST("Page View Netperform Speedtest"),
        CLICK_EVENT_NETPERFORM_START_TEST("Click Event Netperform Start Test"),
        PAGE_VIEW_NETPERFORM_SPEEDTEST_RESULT("Page View Netperform Speedtest Result"),
        CLICK_EVENT_NETPERFORM_NET_TEST("Click Event Netperform New Test"),
        CLICK_EVENT_NETPERFORM_SEE_RESULTS_HISTORY("Click Event Netperform See Results History"),
        PAGE_VIEW_NETPERFORM_SPEEDTEST_RESULTS_HISTORY("Page View Netperform Speedtest Results History"),
        CLICK_EVENT_NETPERFORM_DELETE_RESULTS_HISTORY("Click Event Netperform Delete Results History"),
        PAGE_VIEW_NETPERFORM_DELETE_RESULTS_HISTORY("Page View Netperform Delete Results History"),
        CLICK_EVENT_NETPERFORM_DELETE_RESULTS_HISTORY_CONFIRM("Click Event Netperform Delete Results History Confirmation Confirm"),
        CLICK_EVENT_NETPERFORM_DELETE_RESULTS_HISTORY_CANCEL("Click Event Netperform Delete Results History Confirmation Cancel"),
        PAGE_VIEW_TV_NET_VOZ("Page View TV Net Voz"),
        CLICK_EVENT_TV_NET_VOZ_FIXED_SERVICE_ROW_ENTRY("Click Event TV Net Voz Fixed Service Row Entry"),
        CLICK_EVENT_TV_NET_VOZ_CHECK_COVERAGE("Click Event TV Net Voz Check Coverage"),
        CLICK_EVENT_TV_NET_VOZ_COMMERCIAL_INFO("Click Event TV Net Voz Commercial Info"),
        CLICK_EVENT_TV_NET_VOZ_REDIRECT_DETAILS("Click Event TV Net Voz Redirect Details"),
        CLICK_EVENT_ENTERPRISE_OFFICE_OFFERS("Click Event Enterprise Office Offers Redirect Details"),
        PAGE_VIEW_TV_NET_VOZ_COMMERCIAL_INFO("Page View TV Net Voz Commercial Info"),
        PAGE_VIEW_CALL_ME_CONFIRMATION_SUCCESS("Page View Call Me Confirmation Success"),
        PAGE_VIEW_CALL_ME_CONFIRMATION_ERROR("Page View Call Me Confirmation Error"),
        CLICK_EVENT_CALL_ME_CONFIRMATION_SUCCESS_GO_TO_HOME_PAGE("Click Event Call Me Confirmation Success Go To Home Page"),
        CLICK_EVENT_CALL_ME_CONFIRMATION_SUCCESS_GO_BACK("Click Event Call Me Confirmation Success Go Back"),
        CLICK_EVENT_CALL_ME_CONFIRMATION_ERROR_GO_BACK("Click Event Call Me Confirmation Error Go Back"),
        PAGE_VIEW_SERVICE_PAGE_DETAIL("Page View Service Page Detail"),
        PAGE_VIEW_SPLACHSCREEN("Page View SplashScreen"),
        PAGE_VIEW_HOMEPAGE_MVA10("Page View Homepage MVA10"),
        CLICK_EVENT_HOMEPAGE_NOTIFICATIONS("Click Event Homepage Notifications"),
        CLICK_EVENT_HOMEPAGE_PORTFOLIO("Click Event Homepage Portfolio"),
        CLICK_EVENT_HOMEPAGE_LAST_COUNTER("Click Event Homepage Last Counter"),
        CLICK_EVENT_HOMEPAGE_DASHBOARD_CARDS("Click Event Homepage Dashboard Cards"),
        CLICK_EVENT_HOMEPAGE_CAMPAIGN("Click Event Homepage Campaign"),
        CLICK_EVENT_HOMEPAGE_VIEW_NBA_CAMPAIGN("Click Event Homepage View NBA Campaign"),
        CLICK_EVENT_HOMEPAGE_VIEW_LATER_NBA_CAMPAIGN("Click Event Homepage View Later NBA Campaign"),
        CLICK_EVENT_HOMEPAGE_CARDS_CLUBE_VIVA("Click Event Homepage Cards Clube Viva"),
        CLICK_EVENT_HOMEPAGE_CARDS_MUDA("Click Event Homepage Cards MUDA"),
        CLICK_EVENT_HOMEPAGE_CARDS_MY_TARIFF("Click Event Homepage Cards My Tariff"),
        CLICK_EVENT_HOMEPAGE_MENUS("Click Event Homepage Menus"),
        CLICK_EVENT_HOMEPAGE_CONNECTED_APPS("Click Event Homepage Connected Apps"),
        CLICK_EVENT_HOMEPAGE_PROMOTIONS_AND_HIGHLIGHTS("Click Event Homepage Promotions and Highlights"),
        CLICK_EVENT_NAVIGATION_TRAY("Click Event Navigation Tray"),
        CLICK_EVENT_PORTFOLIO_ASSET_SELECTION("Click Event Portfolio Asset Selection"),
        CLICK_EVENT_PORTFOLIO_EDIT_ASSET_DATA("Click Event Portfolio Edit Asset Data"),
        CLICK_EVENT_PORTFOLIO_ADD_NEW_ASSET("Click Event Portfolio Add New Asset"),
        CLICK_EVENT_PORTFOLIO_SUBASSET_SELECTION("Click Event Portfolio Sub-Asset Selection"),
        CLICK_EVENT_PORTFOLIO_REGISTER_ASSET("Click Event Portfolio Register Asset"),
        PAGE_VIEW_NO_ADDED_SERVICES_MVA10("Page View No Added Services MVA10"),
        PAGE_VIEW_UNDER_AGE_MVA10("Page View Under Age MVA10"),
        EVENT_CAMPAIGN_IMPRESSION("Event Campaign Impression"),
        EVENT_CAMPAIGN_NBA_IMPRESSION("Event Campaign NBA Impression"),
        EVENT_CLICK_OPERATIONRESULT_BUTTON("Event Click OperationResult Button"),
        PAGE_VIEW_PAY_START("Page View Pay Start"),
        EVENT_CLICK_CONTINUE_AT_PAY_START("Event Click Continue at Pay Start"),
        PAGE_VIEW_PAY_MBWAY_NUMBER("Page View Pay MBWay Number"),
        EVENT_CLICK_CONTINUE_AT_PAY_MBWAY_NUMBER("Event Click Continue At Pay MBWay Number"),
        PAGE_VIEW_PAY_MBWAY_OPERATIONRESULT_SUCCESS("Page View Pay MBWay OperationResult Success"),
        PAGE_VIEW_PAY_MBWAY_OPERATIONRESULT_ERROR("Page View Pay MBWay OperationResult Error"),
        PAGE_VIEW_PAY_MBREFERENCE_SUCCESS("Page View Pay MBReference Success"),
        PAGE_VIEW_PAY_MBREFERENCE_OPERATIONRESULT_ERROR("Page View Pay MBReference OperationResult Error"),
        EVENT_CLICK_SEND_SMS_AT_PAY_MBREFERENCE_SUCCESS("Event Click Send SMS At Pay MBReference Success"),
        PAGE_VIEW_PAY_MBREFERENCE_SMS_OPERATIONRESULT_SUCCESS("Page View Pay MBReference SMS OperationResult Success"),
        PAGE_VIEW_PAY_MBREFERENCE_SMS_OPERATIONRESULT_ERROR("Page View Pay MBReference SMS OperationResult Error"),
        PAGE_VIEW_PAY_CREDIT_CARD_OPERATIONRESULT_SUCCESS("Page View Pay Credit Card OperationResult Success"),
        PAGE_VIEW_PAY_CREDIT_CARD_OPERATIONRESULT_ERROR("Page View Pay Credit Card OperationResult Error"),
        PAGE_VIEW_PAY_MBPHONE_PIN("Page View Pay MBPhone PIN"),
        EVENT_CLICK_CONTINUE_AT_PAY_MBPHONE_PIN("Event Click Continue At Pay MBPhone PIN"),
        PAGE_VIEW_PAY_MBPHONE_ELIGIBILITY_OPERATIONRESULT_ERROR("Page View Pay MBPhone Eligibility OperationResult Error"),
        PAGE_VIEW_PAY_MBPHONE_PIN_OPERATIONRESULT_SUCCESS("Page View Pay MBPhone PIN OperationResult Success"),
        PAGE_VIEW_PAY_MBPHONE_PIN_OPERATIONRESULT_ERROR("Page View Pay MBPhone PIN OperationResult Error"),
        PAGE_VIEW_PAY_MBPHONE_SPONSOR_NUMBER("Page View Pay MBPhone Sponsor Number"),
        EVENT_CLICK_CONTINUE_AT_PAY_MBPHONE_SPONSOR_NUMBER("Event Click Continue At Pay MBPhone Sponsor Number"),
        PAGE_VIEW_PAY_MBPHONE_SPONSOR_NUMBER_OPERATIONRESULT_ERROR("Page View Pay MBPhone Sponsor Number OperationResult Error"),
        PAGE_VIEW_PAY_MBPHONE_SPONSOR_OTP("Page View Pay MBPhone Sponsor OTP"),
        EVENT_CLICK_CONTINUE_AT_PAY_MBPHONE_SPONSOR_OTP("Event Click Continue At Pay MBPhone Sponsor OTP"),
        PAGE_VIEW_PAY_MBPHONE_SPONSOR_OTP_OPERATIONRESULT_ERROR("Page View Pay MBPhone Sponsor OTP OperationResult Error"),
        PAGE_VIEW_TOPUP_START("Page View Topup Start"),
        PAGE_VIEW_NUMBER_INELIBIGLE_FOR_TOPUP("Page View Number Inelibigle For Topup"),
        EVENT_CLICK_CONTINUE_AT_TOPUP_START("Event Click Continue at Topup Start"),
        PAGE_VIEW_TOPUP_MBWAY_NUMBER("Page View Topup MBWay Number"),
        EVENT_CLICK_CONTINUE_AT_TOPUP_MBWAY_NUMBER("Event Click Continue At Topup MBWay Number"),
        PAGE_VIEW_TOPUP_MBWAY_OPERATIONRESULT_SUCCESS("Page View Topup MBWay OperationResult Success"),
        PAGE_VIEW_TOPUP_MBWAY_OPERATIONRESULT_ERROR("Page View Topup MBWay OperationResult Error"),
        PAGE_VIEW_TOPUP_MBREFERENCE_SUCCESS("Page View Topup MBReference Success"),
        PAGE_VIEW_TOPUP_MBREFERENCE_OPERATIONRESULT_ERROR("Page View Topup MBReference OperationResult Error"),
        EVENT_CLICK_SEND_SMS_AT_TOPUP_MBREFERENCE_SUCCESS("Event Click Send SMS At Topup MBReference Success"),
        PAGE_VIEW_TOPUP_MBREFERENCE_SMS_OPERATIONRESULT_SUCCESS("Page View Topup MBReference SMS OperationResult Success"),
        PAGE_VIEW_TOPUP_MBREFERENCE_SMS_OPERATIONRESULT_ERROR("Page View Topup MBReference SMS OperationResult Error"),
        PAGE_VIEW_TOPUP_CREDIT_CARD_OPERATIONRESULT_SUCCESS("Page View Topup Credit Card OperationResult Success"),
        PAGE_VIEW_TOPUP_CREDIT_CARD_OPERATIONRESULT_ERROR("Page View Topup Credit Card OperationResult Error"),
        PAGE_VIEW_TOPUP_MBPHONE_PIN("Page View Topup MBPhone PIN"),
        EVENT_CLICK_CONTINUE_AT_TOPUP_MBPHONE_PIN("Event Click Continue At Topup MBPhone PIN"),
        PAGE_VIEW_TOPUP_MBPHONE_ELIGIBILITY_OPERATIONRESULT_ERROR("Page View Topup MBPhone Eligibility OperationResult Error"),
        PAGE_VIEW_TOPUP_MBPHONE_PIN_OPERATIONRESULT_SUCCESS("Page View Topup MBPhone PIN OperationResult Success"),
        PAGE_VIEW_TOPUP_MBPHONE_PIN_OPERATIONRESULT_ERROR("Page View Topup MBPhone PIN OperationResult Error"),
        PAGE_VIEW_TOPUP_MBPHONE_SPONSOR_NUMBER("Page View Topup MBPhone Sponsor Number"),
        EVENT_CLICK_CONTINUE_AT_TOPUP_MBPHONE_SPONSOR_NUMBER("Event Click Continue At Topup MBPhone Sponsor Number"),
        PAGE_VIEW_TOPUP_MBPHONE_SPONSOR_NUMBER_OPERATIONRESULT_ERROR("Page View Topup MBPhone Sponsor Number OperationResult Error"),
        PAGE_VIEW_TOPUP_MBPHONE_SPONSOR_OTP("Page View Topup MBPhone Sponsor OTP"),
        EVENT_CLICK_CONTINUE_AT_TOPUP_MBPHONE_SPONSOR_OTP("Event Click Continue At Topup MBPhone Sponsor OTP"),
        PAGE_VIEW_TOPUP_MBPHONE_SPONSOR_OTP_OPERATIONRESULT_ERROR("Page View Topup MBPhone Sponsor OTP OperationResult Error"),
        PAGE_VIEW_TOPUP_PAYPAL_OPERATIONRESULT_SUCCESS("Page View Topup Paypal OperationResult Success"),
        PAGE_VIEW_TOPUP_PAYPAL_OPERATIONRESULT_ERROR("Page View Topup Paypal OperationResult Error"),
        /**
         * Generic ids such as this one name no screen in their value, so different uses are told
         * apart only by the payload's context or source fields.
         */
        EVENT_CLICK_BACK("Event Click Back"),
        EVENT_CLICK_CLOSE("Event Click Close"),
        PAGE_VIEW_PORTABILITY_SUMMARY("Page View Portability Summary"),
        PAGE_VIEW_PORTABILITY_CODES("Page View Portability Codes"),
        EVENT_CLICK_PORTABILITY_CODES_ENTRY("Event Click Portability Codes Entry"),
        EVENT_CLICK_REQUEST_PORTABILITY_CODES("Event Click Request Portability Codes"),
        EVENT_CLICK_PORTABILITY_SUMMARY_CLICK("Event Click Portability Summary Click"),
        PAGE_VIEW_MY_PLAN_TABS_CONTAINER("Page View My Plan Tabs Container"),
        EVENT_CLICK_TOPUP_AT_MY_PLAN_HEADER("Event Click Topup At My Plan Header"),
        EVENT_CLICK_TAB_MOVEMENTS_AND_SOS("Event Click Tab Movements And SOS"),
        PAGE_VIEW_TAB_MOVEMENTS_AND_SOS("Page View Tab Movements And SOS"),
        EVENT_CLICK_WIDGET_MENU_ITEM("Event Click Widget Menu Item"),
        EVENT_CLICK_TOPUP_AT_MOVEMENTS_AND_SOS("Event Click Topup At Movements And SOS"),
        EVENT_CLICK_RECURRING_TOPUP_AT_MOVEMENTS_AND_SOS("Event Click Recurring Topup At Movements And SOS"),
        EVENT_CLICK_ACTIVE_RECURRING_TOPUPS_AT_MOVEMENTS_AND_SOS("Event Click Active Recurring Topups At Movements And SOS"),
        PAGE_VIEW_BILLING_HOME("Page View Billing Home"),
        EVENT_CLICK_PAY_VALUE_AT_BILLING_HOME("Event Click Pay Value At Billing Home"),
        EVENT_CLICK_BILLING_MOVEMENT_AT_BILLING_HOME("Event Click Billing Movement At Billing Home"),
        EVENT_CLICK_BILLING_FORMAT_AT_BILLING_HOME("Event Click Billing Format At Billing Home"),
        EVENT_CLICK_DIRECT_DEBIT_AT_BILLING_HOME("Event Click Direct Debit At Billing Home"),
        EVENT_CLICK_POSTPAID_MOVEMENTS_HISTORY_AT_BILLING_HOME("Event Click Postpaid Movements History At Billing Home"),
        PAGE_VIEW_EBILL_POPUP_AT_BILLING_HOME("Page View EBill Popup At Billing Home"),
        EVENT_CLICK_ACTIVATE_EBILL_AT_EBILL_POPUP_AT_BILLING_HOME("Event Click Activate EBill At EBill Popup At Billing Home"),
        EVENT_CLICK_VIEW_MORE_MOVEMENTS_AT_BILLING_HOME("Event Click View More Movements At Billing Home"),
        EVENT_CLICK_WIFI_NETWORK_SETTINGS_ENTRY("Event Click WiFi Network Settings Entry"),
        EVENT_CLICK_WIFI_NETWORK_SETTINGS_TYPE_WIFI("Event Click WiFi Network Settings Type WiFi"),
        EVENT_CLICK_WIFI_NETWORK_SETTINGS_TYPE_GUEST("Event Click WiFi Network Settings Type Guest"),
        EVENT_CLICK_WIFI_NETWORK_SETTINGS_FREQUENCY("Event Click WiFi Network Settings Frequency"),
        PAGE_VIEW_WIFI_NETWORK_SETTINGS_TYPE_WIFI("Page View WiFi Network Settings Type WiFi"),
        PAGE_VIEW_WIFI_NETWORK_SETTINGS_TYPE_GUEST("Page View WiFi Network Settings Type Guest"),
        PAGE_VIEW_WIFI_NETWORK_SETTINGS_NO_NETWORKS("Page View WiFi Network Settings No Networks"),
        PAGE_VIEW_INELIGIBLE_USER_FOR_RECURRING_TOPUPS("Page View Ineligible User For Recurring Topups"),
        PAGE_VIEW_RECURRING_TOPUP("Page View Recurring Topup"),
        PAGE_VIEW_INELIGIBLE_TARGET_FOR_RECURRING_TOPUP("Page View Ineligible Target For Recurring Topup"),
        EVENT_CLICK_CONTINUE_AT_RECURRING_TOPUP("Event Click Continue At Recurring Topup"),
        PAGE_VIEW_RECURRING_TOPUP_CONFIRMATION("Page View Recurring Topup Confirmation"),
        EVENT_CLICK_CONTINUE_AT_RECURRING_TOPUP_CONFIRMATION("Event Click Continue At Recurring Topup Confirmation"),
        PAGE_VIEW_RECURRING_TOPUP_OPERATIONRESULT_SUCCESS("Page View Recurring Topup OperationResult Success"),
        PAGE_VIEW_RECURRING_TOPUP_OPERATIONRESULT_ERROR("Page View Recurring Topup OperationResult Error"),
        PAGE_VIEW_BANNER_WIFI_NETWORK_SETTINGS_EDIT_IN_PROGRESS("Page View Banner WiFi Network Settings Edit in Progress"),
        PAGE_VIEW_BANNER_WIFI_NETWORK_SETTINGS_EDIT_SUCCESS("Page View Banner WiFi Network Settings Edit Success"),
        PAGE_VIEW_BANNER_WIFI_NETWORK_SETTINGS_EDIT_ERROR("Page View Banner WiFi Network Settings Edit Error"),
        EVENT_CLICK_BANNER_DISMISS_BUTTON("Event Click Banner Dismiss Button"),
        EVENT_CLICK_WIFI_NETWORK_SETTINGS_EDIT("Event Click WiFi Network Settings Edit"),
        PAGE_VIEW_WIFI_NETWORK_SETTINGS_EDIT("Page View WiFi Network Settings Edit"),
        EVENT_CLICK_WIFI_NETWORK_SETTINGS_EDIT_CONFIRM("Event Click WiFi Network Settings Edit Confirm"),
        EVENT_CLICK_WIFI_NETWORK_SETTINGS_EDIT_CANCEL("Event Click WiFi Network Settings Edit Cancel"),
        PAGE_VIEW_WIFI_NETWORK_SETTINGS_ERROR_EDIT_IN_PROGRESS("Page View WiFi Network Settings Error Edit in Progress"),
        EVENT_CLICK_WIFI_NETWORK_SETTINGS_SHARE_PASSWORD("Event Click WiFi Network Settings Share Password"),
        PAGE_VIEW_INELIGIBLE_USER_FOR_LISTING_RECURRING_TOPUPS("Page View Ineligible User For Listing Recurring Topups"),
        PAGE_VIEW_LIST_RECURRING_TOPUPS("Page View List Recurring Topups"),
        PAGE_VIEW_NO_RECURRING_TOPUPS("Page View No Recurring Topups"),
        EVENT_CLICK_CREATE_AT_NO_RECURRING_TOPUPS("Event Click Create At No Recurring Topups"),
        EVENT_CLICK_EDIT_AT_LIST_RECURRING_TOPUPS("Event Click Edit At List Recurring Topups"),
        EVENT_CLICK_REMOVE_AT_LIST_RECURRING_TOPUPS("Event Click Remove At List Recurring Topups"),
        CLICK_EVENT_HOMEPAGE_CARDS_HIGHLIGHTS("Click Event Homepage Cards Highlights"),
        PAGE_VIEW_REMOVE_MONTHLY_TOPUP("Page View Remove Monthly Topup"),
        EVENT_CLICK_KEEP_AT_REMOVE_MONTHLY_TOPUP("Event Click Keep At Remove Monthly Topup"),
        EVENT_CLICK_CONFIRM_AT_REMOVE_MONTHLY_TOPUP("Event Click Confirm At Remove Monthly Topup"),
        PAGE_VIEW_REMOVE_RECURRING_TOPUP_OPERATIONRESULT_SUCCESS("Page View Remove Recurring Topup OperationResult Success"),
        PAGE_VIEW_REMOVE_RECURRING_TOPUP_OPERATIONRESULT_ERROR("Page View Remove Recurring Topup OperationResult Error"),
        PAGE_VIEW_BILLING_MOVEMENT_DETAIL("Page View Billing Movement Detail"),
        EVENT_CLICK_PDF_FIRST_PAGE_AT_BILLING_MOVEMENT_DETAIL("Event Click PDF First Page at Billing Movement Detail"),
        EVENT_CLICK_PDF_DETAILS_AT_BILLING_MOVEMENT_DETAIL("Event Click PDF Details at Billing Movement Detail"),
        PAGE_VIEW_BILLING_INVOICE_SETTINGS("Page View Billing Invoice Settings"),
        EVENT_CLICK_CHANGE_SETTINGS_AT_BILLING_INVOICE_SETTINGS("Event Click Change Settings At Billing Invoice Settings"),
        EVENT_CLICK_CHANGE_EMAIL_AT_BILLING_INVOICE_SETTINGS("Event Click Change Email At Billing Invoice Settings"),
        PAGE_VIEW_IN_APP_SEARCH_HOME("Page View In App Search Home"),
        EVENT_CLICK_IN_APP_SEARCH_HOME_SEARCH_RESULT("Event Click In App Search Home Search Result"),
        EVENT_CLICK_IN_APP_SEARCH_HOME_TOP_SEARCH_RESULT("Event Click In App Search Home Top Search Result"),
        EVENT_CLICK_OPEN_IN_APP_SEARCH_HOME("Event Click Open In App Search Home"),
        PAGE_VIEW_FIXED_SERVICE_HOME("Page View Fixed Service Home"),
        EVENT_CLICK_FIXED_SERVICE_HOME_BUNDLE_MANUAL("Event Click Fixed Service Home Bundle Manual"),
        EVENT_CLICK_FIXED_SERVICE_HOME_BUNDLE_TROUBLESHOOT("Event Click Fixed Service Home Bundle Troubleshoot"),
        EVENT_CLICK_FIXED_SERVICE_HOME_BUNDLE_TROUBLESHOOT_RESOLUTION("Event Click Fixed Service Home Bundle Troubleshoot Resolution"),
        EVENT_CLICK_FIXED_SERVICE_HOME_BUNDLE_EXPAND("Event Click Fixed Service Home Bundle Expand"),
        PAGE_VIEW_BILLING_INVOICE_SETTINGS_UPDATE("Page View Billing Invoice Settings Update"),
        EVENT_CLICK_CONFIRM_AT_BILLING_INVOICE_SETTINGS_UPDATE("Event Click Confirm At Billing Invoice Settings Update"),
        EVENT_CLICK_CANCEL_AT_BILLING_INVOICE_SETTINGS_UPDATE("Event Click Cancel At Billing Invoice Settings Update"),
        PAGE_VIEW_BILLING_INVOICE_SETTINGS_UPDATE_OPERATIONRESULT_SUCCESS("Page View Billing Invoice Settings Update OperationResult Success"),
        PAGE_VIEW_BILLING_INVOICE_SETTINGS_UPDATE_OPERATIONRESULT_ERROR("Page View Billing Invoice Settings Update OperationResult Error"),
        PAGE_VIEW_BILLING_INVOICE_SETTINGS_EMAIL_UPDATE("Page View Billing Invoice Settings Email Update"),
        EVENT_CLICK_CONFIRM_AT_BILLING_INVOICE_SETTINGS_EMAIL_UPDATE("Event Click Confirm At Billing Invoice Settings Email Update"),
        EVENT_CLICK_CANCEL_AT_BILLING_INVOICE_SETTINGS_EMAIL_UPDATE("Event Click Cancel At Billing Invoice Settings Email Update"),
        PAGE_VIEW_BILLING_INVOICE_SETTINGS_EMAIL_UPDATE_OPERATIONRESULT_SUCCESS("Page View Billing Invoice Settings Email Update OperationResult Success"),
        PAGE_VIEW_BILLING_INVOICE_SETTINGS_EMAIL_UPDATE_OPERATIONRESULT_ERROR("Page View Billing Invoice Settings Email Update OperationResult Error"),
        PAGE_VIEW_BILLING_HISTORY("Page View Billing History"),
        EVENT_CLICK_FORMAT_UPDATE_AT_BILLING_MOVEMENT_DETAIL("Event Click Format Update at Billing Movement Detail"),
        EVENT_CLICK_SETTINGS_AT_MY_ACCOUNT_NAVIGATION_TRAY("Event Click Settings at My Account Navigation Tray"),
        EVENT_CLICK_PASSWORD_AT_MY_ACCOUNT_NAVIGATION_TRAY("Event Click Password at My Account Navigation Tray"),
        EVENT_CLICK_LOGOUT_AT_MY_ACCOUNT_NAVIGATION_TRAY("Event Click Logout at My Account Navigation Tray"),
        PAGE_VIEW_DIRECT_DEBIT_HOMEPAGE("Page View Direct Debit Homepage"),
        EVENT_CLICK_DIRECT_DEBIT_HOMEPAGE_EDIT("Event Click Direct Debit Homepage Edit"),
        EVENT_CLICK_DIRECT_DEBIT_HOMEPAGE_CANCEL("Event Click Direct Debit Homepage Cancel"),
        PAGE_VIEW_DIRECT_DEBIT_CREATE("Page View Direct Debit Create"),
        EVENT_CLICK_DIRECT_DEBIT_CREATE_CONTINUE("Event Click Direct Debit Create Continue"),
        PAGE_VIEW_DIRECT_DEBIT_CREATE_CONFIRM("Page View Direct Debit Create Confirm"),
        EVENT_CLICK_DIRECT_DEBIT_CREATE_CONFIRM_CONFIRM("Event Click Direct Debit Create Confirm Confirm"),
        EVENT_CLICK_DIRECT_DEBIT_CREATE_CONFIRM_CANCEL("Event Click Direct Debit Create Confirm Cancel"),
        PAGE_VIEW_DIRECT_DEBIT_CREATE_CONFIRM_OPERATIONRESULT_SUCCESS("Page View Direct Debit Create Confirm OperationResult Success"),
        PAGE_VIEW_DIRECT_DEBIT_CREATE_CONFIRM_OPERATIONRESULT_ERROR("Page View Direct Debit Create Confirm OperationResult Error"),
        PAGE_VIEW_DIRECT_DEBIT_EDIT("Page View Direct Debit Edit"),
        EVENT_CLICK_DIRECT_DEBIT_EDIT_CONTINUE("Event Click Direct Debit Edit Continue"),
        PAGE_VIEW_DIRECT_DEBIT_EDIT_CONFIRM("Page View Direct Debit Edit Confirm"),
        EVENT_CLICK_DIRECT_DEBIT_EDIT_CONFIRM_CONFIRM("Event Click Direct Debit Edit Confirm Confirm"),
        EVENT_CLICK_DIRECT_DEBIT_EDIT_CONFIRM_CANCEL("Event Click Direct Debit Edit Confirm Cancel"),
        PAGE_VIEW_DIRECT_DEBIT_EDIT_CONFIRM_OPERATIONRESULT_SUCCESS("Page View Direct Debit Edit Confirm OperationResult Success"),
        PAGE_VIEW_DIRECT_DEBIT_EDIT_CONFIRM_OPERATIONRESULT_ERROR("Page View Direct Debit Edit Confirm OperationResult Error"),
        PAGE_VIEW_DIRECT_DEBIT_CANCEL_CONFIRM("Page View Direct Debit Cancel Confirm"),
        EVENT_CLICK_DIRECT_DEBIT_CANCEL_CONFIRM_CONFIRM("Event Click Direct Debit Cancel Confirm Confirm"),
        EVENT_CLICK_DIRECT_DEBIT_CANCEL_CONFIRM_CANCEL("Event Click Direct Debit Cancel Confirm Cancel"),
        PAGE_VIEW_DIRECT_DEBIT_CANCEL_CONFIRM_OPERATIONRESULT_SUCCESS("Page View Direct Debit Cancel Confirm OperationResult Success"),
        PAGE_VIEW_DIRECT_DEBIT_CANCEL_CONFIRM_OPERATIONRESULT_ERROR("Page View Direct Debit Cancel Confirm OperationResult Error"),
        PAGE_VIEW_LOGOUT_CONFIRMATION("Page View Logout Confirmation"),
        EVENT_CLICK_CONFIRM_AT_LOGOUT_CONFIRMATION("Event Click Confirm at Logout Confirmation"),
        EVENT_CLICK_CANCEL_AT_LOGOUT_CONFIRMATION("Event Click Cancel at Logout Confirmation"),
        PAGE_VIEW_DIRECT_DEBIT_OS_IN_PROGRESS_UNABLE_TO_CREATE_OPERATIONRESULT_ERROR("Page View Direct Debit OS In Progress Unable To Create OperationResult Error"),
        PAGE_VIEW_DIRECT_DEBIT_OS_IN_PROGRESS_UNABLE_TO_EDIT_ERROR("Page View Direct Debit OS In Progress Unable To Edit Error"),
        EVENT_CLICK_DIRECT_DEBIT_OS_IN_PROGRESS_UNABLE_TO_EDIT_HOMEPAGE("Event Click Direct Debit OS In Progress Unable To Edit Homepage"),
        PAGE_VIEW_DIRECT_DEBIT_OS_IN_PROGRESS_UNABLE_TO_CANCEL_ERROR("Page View Direct Debit OS In Progress Unable To Cancel Error"),
        EVENT_CLICK_DIRECT_DEBIT_OS_IN_PROGRESS_UNABLE_TO_CANCEL_HOMEPAGE("Event Click Direct Debit OS In Progress Unable To Cancel Homepage"),
        PAGE_VIEW_SETTINGS("Page View Settings"),
        EVENT_CLICK_PRIVACY_SUPPLEMENT_AT_SETTINGS("Event Click Privacy Supplement at Settings"),
        EVENT_CLICK_TERMS_AND_CONDITIONS_AT_SETTINGS("Event Click Terms and Conditions at Settings"),
        EVENT_CLICK_SELECT_LANGUAGE_AT_SETTINGS("Event Click Select Language at Settings"),
        EVENT_CLICK_PERMISSION_SWITCH_AT_SETTINGS("Event Click Permission Switch at Settings"),
        PAGE_VIEW_SETTINGS_PERMISSION_SWITCH_CONFIRMATION("Page View Settings Permission Switch Confirmation"),
        EVENT_CLICK_CONFIRM_AT_SETTINGS_PERMISSION_SWITCH_CONFIRMATION("Event Click Confirm at Settings Permission Switch Confirmation"),
        EVENT_CLICK_CANCEL_AT_SETTINGS_PERMISSION_SWITCH_CONFIRMATION("Event Click Cancel at Settings Permission Switch Confirmation"),
        PAGE_VIEW_SETTINGS_PERMISSION_SWITCH_ERROR("Page View Settings Permission Switch Error"),
        EVENT_CLICK_OK_AT_SETTINGS_PERMISSION_SWITCH_ERROR("Event Click OK at Settings Permission Switch Error"),
        EVENT_CLICK_NETPERFORM_CLEAR_DATA_AT_SETTINGS("Event Click Netperform Clear Data at Settings"),
        PAGE_VIEW_SETTINGS_NETPERFORM_CLEAR_DATA_CONFIRMATION("Page View Settings Netperform Clear Data Confirmation"),
        EVENT_CLICK_CONFIRM_AT_SETTINGS_NETPERFORM_CLEAR_DATA_CONFIRMATION("Event Click Confirm at Settings Netperform Clear Data Confirmation"),
        EVENT_CLICK_CANCEL_AT_SETTINGS_NETPERFORM_CLEAR_DATA_CONFIRMATION("Event Click Cancel at Settings Netperform Clear Data Confirmation"),
        PAGE_VIEW_IN_APP_SEARCH_HOME_RESULTS("Page View In App Search Home Results"),
        EVENT_CLICK_MEMORIZE_CREDIT_CARDS_AT_MY_ACCOUNT_NAVIGATION_TRAY("Event Click Memorize Credit Cards at My Account Navigation Tray"),
        PAGE_VIEW_MEMORIZE_CREDIT_CARDS_HOME("Page View Memorize Credit Cards Home"),
        EVENT_CLICK_DELETE_CARD_AT_MEMORIZE_CREDIT_CARDS_HOME("Event Click Delete Card at Memorize Credit Cards Home"),
        EVENT_CLICK_DELETE_ALL_CARDS_AT_MEMORIZE_CREDIT_CARDS_HOME("Event Click Delete All Cards at Memorize Credit Cards Home"),
        PAGE_VIEW_MEMORIZE_CREDIT_CARDS_ERROR_DISABLED("Page View Memorize Credit Cards Error Disabled"),
        EVENT_CLICK_OK_CARDS_AT_MEMORIZE_CREDIT_CARDS_ERROR_DISABLED("Event Click Ok Cards at Memorize Credit Cards Error Disabled"),
        PAGE_VIEW_DELETE_ALL_MEMORIZE_CARDS("Page View Delete All Memorize Cards"),
        EVENT_CLICK_CONFIRM_DELETE_CARDS_AT_DELETE_ALL_MEMORIZE_CARDS("Event Click Confirm Delete Cards at Delete All Memorize Cards"),
        EVENT_CLICK_CANCEL_DELETE_CARDS_AT_DELETE_ALL_MEMORIZE_CARDS("Event Click Cancel Delete Cards at Delete All Memorize Cards"),
        PAGE_VIEW_DELETE_ALL_MEMORIZE_CARDS_OPERATIONRESULT_SUCCESS("Page View Delete All Memorize Cards OperationResult Success"),
        PAGE_VIEW_DELETE_ALL_MEMORIZE_CARDS_OPERATIONRESULT_ERROR("Page View Delete All Memorize Cards OperationResult Error"),
        PAGE_VIEW_DELETE_MEMORIZE_CARD("Page View Delete Memorize Card"),
        EVENT_CLICK_CONFIRM_DELETE_AT_DELETE_MEMORIZE_CARD("Event Click Confirm Delete at Delete Memorize Card"),
        EVENT_CLICK_CANCEL_DELETE_AT_DELETE_MEMORIZE_CARD("Event Click Cancel Delete at Delete Memorize Card"),
        PAGE_VIEW_DELETE_MEMORIZE_CARD_OPERATIONRESULT_SUCCESS("Page View Delete Memorize Card OperationResult Success"),
        PAGE_VIEW_DELETE_MEMORIZE_CARD_OPERATIONRESULT_ERROR("Page View Delete Memorize Card OperationResult Error"),
        EVENT_CLICK_RETRY_REQUEST_AT_MEMORIZE_CREDIT_CARDS_HOME("Event Click Retry Request at Memorize Credit Cards Home"),
        PAGE_VIEW_BIOMETRICS_ACTIVATION("Page View Biometrics Activation"),
        EVENT_CLICK_CONFIRM_AT_BIOMETRICS_ACTIVATION("Event Click Confirm at Biometrics Activation"),
        EVENT_CLICK_CANCEL_AT_BIOMETRICS_ACTIVATION("Event Click Cancel at Biometrics Activation"),
        PAGE_VIEW_BIOMETRICS_ACTIVATION_INSERT_PIN("Page View Biometrics Activation Insert Pin"),
        PAGE_VIEW_BIOMETRICS_ACTIVATION_SUCCESS("Page View Biometrics Activation Success"),
        EVENT_CLICK_OK_AT_BIOMETRICS_ACTIVATION_SUCCESS("Event Click OK at Biometrics Activation Success"),
        PAGE_VIEW_BIOMETRICS_UNLOCK("Page View Biometrics Unlock"),
        EVENT_BIOMETRICS_UNLOCK_SUCCEEDED("Event Biometrics Unlock Succeeded"),
        EVENT_BIOMETRICS_UNLOCK_FAILED("Event Biometrics Unlock Failed"),
        PAGE_VIEW_BIOMETRICS_UNLOCK_WITH_PIN("Page View Biometrics Unlock With Pin"),
        EVENT_BIOMETRICS_UNLOCK_WITH_PIN_SUCCEEDED("Event Biometrics Unlock With Pin Succeeded"),
        EVENT_BIOMETRICS_UNLOCK_WITH_PIN_FAILED("Event Biometrics Unlock With Pin Failed"),
        PAGE_VIEW_SETTINGS_BIOMETRICS_NOT_ENROLLED("Page View Settings Biometrics Not Enrolled"),
        EVENT_CLICK_CONFIRM_AT_SETTINGS_BIOMETRICS_NOT_ENROLLED("Event Click Confirm at Settings Biometrics Not Enrolled"),
        EVENT_CLICK_CANCEL_AT_SETTINGS_BIOMETRICS_NOT_ENROLLED("Event Click Cancel at Settings Biometrics Not Enrolled"),
        PAGE_VIEW_SETTINGS_BIOMETRICS_DISABLE_CONFIRMATION("Page View Settings Biometrics Disable Confirmation"),
        EVENT_CLICK_CONFIRM_AT_SETTINGS_BIOMETRICS_DISABLE_CONFIRMATION("Event Click Confirm at Settings Biometrics Disable Confirmation"),
        EVENT_CLICK_CANCEL_AT_SETTINGS_BIOMETRICS_DISABLE_CONFIRMATION("Event Click Cancel at Settings Biometrics Disable Confirmation"),
        EVENT_BIOMETRICS_ACTIVATION_SUCCEEDED("Event Biometrics Activation Succeeded"),
        EVENT_CLICK_BIOMETRICS_SWITCH_AT_SETTINGS("Event Click Biometrics Switch At Settings"),
        PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_HOME("Page View Change Address Eligibility Home"),
        EVENT_CLICK_LOCATE_ME_AT_CHANGE_ADDRESS_ELIGIBILITY("Event Click Locate Me at Change Address Eligibility"),
        EVENT_CLICK_SEARCH_AT_CHANGE_ADDRESS_ELIGIBILITY("Event Click Search at Change Address Eligibility"),
        PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_STREET("Page View Change Address Eligibility Street"),
        PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_DOOR("Page View Change Address Eligibility Door"),
        PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_FLOOR("Page View Change Address Eligibility Floor"),
        EVENT_CLICK_SELECT_AT_CHANGE_ADDRESS_ELIGIBILITY("Event Click Select at Change Address Eligibility"),
        EVENT_CLICK_EDIT_AT_CHANGE_ADDRESS_ELIGIBILITY("Event Click Edit at Change Address Eligibility"),
        EVENT_CLICK_RETRY_AT_CHANGE_ADDRESS_ELIGIBILITY("Event Click Retry at Change Address Eligibility"),
        PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_WARNING_DIDNT_FOUND_ANY_POSTAL_CODE("Page View Change Address Eligibility Warning Didnt Found Any Postal Code"),
        PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_WARNING_NO_PERMISSIONS("Page View Change Address Eligibility Warning No Permissions"),
        PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_WARNING_PROBLEM_DOING_REVERSE_GEOCODING("Page View Change Address Eligibility Warning Problem Doing Reverse Geocoding"),
        EVENT_CLICK_OK_AT_CHANGE_ADDRESS_ELIGIBILITY_WARNING("Event Click Ok at Change Address Eligibility Warning"),
        PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_OPERATIONRESULT_SUCCESS("Page View Change Address Eligibility OperationResult Success"),
        PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_OPERATIONRESULT_ERROR("Page View Change Address Eligibility OperationResult Error"),
        EVENT_CLICK_VERIFY_ADDRESS_AT_CHANGE_ADDRESS_ELIGIBILITY_HOME("Event Click Verify Address at Change Address Eligibility Home"),
        PAGE_VIEW_CHANGE_ADDRESS_ELIGIBILITY_HOME_ERROR_DISABLED("Page View Change Address Eligibility Home Error Disabled"),
        EVENT_CLICK_OK_CARDS_AT_CHANGE_ADDRESS_ELIGIBILITY_HOME_ERROR_DISABLED("Event Click Ok Cards at Change Address Eligibility Home Error Disabled"),
        EVENT_CLICK_CHANGE_MAP_TYPE_AT_CHANGE_ADDRESS_ELIGIBILITY_HOME("Event Click Change Map Type at Change Address Eligibility Home"),
        EVENT_CLICK_MAP_ERROR_OK_AT_CHANGE_ADDRESS_ELIGIBILITY_HOME("Event Click Map Error Ok at Change Address Eligibility Home"),
        EVENT_CLICK_CREATE_CARD_AT_MEMORIZE_CREDIT_CARDS_HOME("Event Click Create Card at Memorize Credit Cards Home"),
        PAGE_VIEW_ADD_CARD_AT_MEMORIZE_CARDS_OPERATIONRESULT_SUCCESS("Page View Add Card at Memorize Cards OperationResult Success"),
        PAGE_VIEW_ADD_CARD_AT_MEMORIZE_CARDS_OPERATIONRESULT_ERROR("Page View Add Card at Memorize Cards OperationResult Error"),
        PAGE_VIEW_VALIDATE_ACCOUNT_AT_SVAS_OPERATIONRESULT_ERROR("Page View Validate Account at SVAs OperationResult Error"),
        PAGE_VIEW_SVAS_NOT_ELIGIBLE_ERROR("Page View SVAs Not Eligible Error"),
        PAGE_VIEW_SVAS_RESUME("Page View SVAs Resume"),
        PAGE_VIEW_VALIDATE_SERVICE_AT_SVAS_RESUME_OPERATIONRESULT_ERROR("Page View Validate Service at SVAs Resume OperationResult Error"),
        EVENT_CLICK_CONFIRM_BAR_AT_SVAS_RESUME("Event Click Confirm Bar at SVAs Resume"),
        EVENT_CLICK_CONFIRM_UNBAR_AT_SVAS_RESUME("Event Click Confirm Unbar at SVAs Resume"),
        PAGE_VIEW_SVAS_CONFIRM_BAR("Page View SVAs Confirm Bar"),
        EVENT_CLICK_CONFIRM_BAR_AT_SVAS_CONFIRM_BAR("Event Click Confirm Bar at SVAs Confirm Bar"),
        EVENT_CLICK_GO_BACK_AT_SVAS_CONFIRM_BAR("Event Click Go Back at SVAs Confirm Bar"),
        PAGE_VIEW_CONFIRM_BAR_AT_SVAS_CONFIRM_BAR_OPERATIONRESULT_SUCCESS("Page View Confirm Bar at SVAs Confirm Bar OperationResult Success"),
        PAGE_VIEW_CONFIRM_BAR_AT_SVAS_CONFIRM_BAR_OPERATIONRESULT_ERROR("Page View Confirm Bar at SVAs Confirm Bar OperationResult Error"),
        PAGE_VIEW_SVAS_CONFIRM_UNBAR("Page View SVAs Confirm UnBar"),
        EVENT_CLICK_CONFIRM_UNBAR_AT_SVAS_CONFIRM_UNBAR("Event Click Confirm UnBar at SVAs Confirm UnBar"),
        EVENT_CLICK_GO_BACK_AT_SVAS_CONFIRM_UNBAR("Event Click Go Back at SVAs Confirm UnBar"),
        PAGE_VIEW_CONFIRM_UNBAR_AT_SVAS_CONFIRM_UNBAR_OPERATIONRESULT_SUCCESS("Page View Confirm UnBar at SVAs Confirm UnBar OperationResult Success"),
        PAGE_VIEW_CONFIRM_UNBAR_AT_SVAS_CONFIRM_UNBAR_OPERATIONRESULT_ERROR("Page View Confirm UnBar at SVAs Confirm UnBar OperationResult Error"),
        PAGE_VIEW_SVAS_RESUME_ERROR_DISABLED("Page View SVAs Resume Error Disabled"),
        EVENT_CLICK_OK_CARDS_AT_SVAS_RESUME_ERROR_DISABLED("Event Click Ok Cards at SVAs Resume Error Disabled"),
        EVENT_CLICK_LINK_AT_SVAS_RESUME("Event Click Link at SVAs Resume"),
        CLICK_EVENT_TAB_USAGE("Click Event Tab Usage"),
        PAGE_VIEW_TAB_USAGE("Page View Tab Usage"),
        CLICK_EVENT_USAGE_ADDON_SUBSCRIBABLE_ITEM("Click Event Usage Addon Subscribable Item"),
        CLICK_EVENT_USAGE_SERVICES_SUBSCRIBABLE_ITEM("Click Event Usage Services Subscribable Item"),
        CLICK_EVENT_USAGE_RED4ALL_NUMBER("Click Event Usage Red4All Number"),
        CLICK_EVENT_USAGE_EXTRA_SPENDING_LIMIT_EXPAND("Click Event Usage Extra Spending Limit Expand"),
        CLICK_EVENT_USAGE_EXTRA_SPENDING_LIMIT_CHANGE("Click Event Usage Extra Spending Limit Change"),
        CLICK_EVENT_USAGE_VODAFONE_SECURE_NET("Click Event Usage Vodafone Secure Net"),
        CLICK_EVENT_USAGE_MENU_ITEM("Click Event Usage Menu Item"),
        CLICK_EVENT_USAGE_TV_SUBSCRIBED_PACKAGE("Click Event Usage TV Subscribed Package"),
        CLICK_EVENT_USAGE_LOCKED_COUNTER("Click Event Usage Locked Counter"),
        PAGE_VIEW_LOCKED_COUNTER_CONFIRMATION("Page View Locked Counter Confirmation"),
        CLICK_EVENT_CONFIRMATION_BUTTON("Click Event Confirmation Button"),
        EVENT_CLICK_PAYMENT_AGREEMENT_AT_BILLING_HOME("Event Click Payment Agreement At Billing Home"),
        PAGE_VIEW_BILLING_PAYMENT_AGREEMENT("Page View Billing Payment Agreement"),
        EVENT_CLICK_PAY_PASTDUE_AT_PAYMENT_AGREEMENT("Event Click Pay Pastdue At Payment Agreement"),
        EVENT_CLICK_PAY_TOTAL_AT_PAYMENT_AGREEMENT("Event Click Pay Total At Payment Agreement"),
        EVENT_CLICK_PAY_FRACTION_AT_PAYMENT_AGREEMENT("Event Click Pay Fraction At Payment Agreement"),
        PAGE_VIEW_SVAS_ALERT_CONFIRM_BAR("Page View SVAs Alert Confirm Bar"),
        EVENT_CLICK_CONFIRM_BAR_AT_SVAS_ALERT_CONFIRM_BAR("Event Click Confirm Bar at SVAs Alert Confirm Bar"),
        EVENT_CLICK_MORE_INFO_AT_SVAS_ALERT_CONFIRM_BAR("Event Click More Info at SVAs Alert Confirm Bar"),
        PAGE_VIEW_RATE_ME("Page View Rate Me"),
        EVENT_CLICK_SUBMIT_USER_SATISFACTION_AT_RATE_ME("Event Click Submit User Satisfaction at Rate Me"),
        PAGE_VIEW_RATE_ME_COMMENT("Page View Rate Me Comment"),
        EVENT_CLICK_SEND_AT_RATE_ME_COMMENT("Event Click Send At Rate Me Comment"),
        PAGE_VIEW_RATE_ME_THANK_YOU("Page View Rate Me Thank You"),
        PAGE_VIEW_REQUEST_PERMISSIONS_DISCLAIMER_ANDROID("Page View Request Permissions Disclaimer Android"),
        EVENT_CLICK_OK_AT_REQUEST_PERMISSIONS_DISCLAIMER_ANDROID("Event Click Ok At Request Permissions Disclaimer Android"),
        PAGE_VIEW_ONBOARDING_ADD_CARD_OPERATIONRESULT_SUCCESS("Page View Onboarding Add Card OperationResult Success"),
        PAGE_VIEW_ONBOARDING_ADD_CARD_OPERATIONRESULT_ERROR("Page View Onboarding Add Card OperationResult Error"),
        PAGE_VIEW_MEMORIZE_CREDIT_CARDS_HOME_EMPTY("Page View Memorize Credit Cards Home Empty"),
        PAGE_VIEW_MEMORIZE_CREDIT_CARDS_HOME_ERROR("Page View Memorize Credit Cards Home Error"),
        EVENT_CLICK_CREATE_AUTOMATIC_TOPUP("Event Click Create Automatic Topup"),
        EVENT_CLICK_AUTOMATIC_TOPUPS_LIST("Event Click Automatic Topups List"),
        EVENT_CLICK_AUTOMATIC_TOPUPS_HISTORY("Event Click Automatic Topups History"),
        PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_FREQUENCY("Page View Create Automatic Topup Frequency"),
        EVENT_CLICK_CONTINUE_AT_CREATE_AUTOMATIC_TOPUP_FREQUENCY("Event Click Continue At Create Automatic Topup Frequency"),
        EVENT_CLICK_CANCEL_AT_CREATE_AUTOMATIC_TOPUP_FREQUENCY("Event Click Cancel At Create Automatic Topup Frequency"),
        PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_DATA("Page View Create Automatic Topup Data"),
        EVENT_CLICK_CONTINUE_AT_CREATE_AUTOMATIC_TOPUP_DATA("Event Click Continue At Create Automatic Topup Data"),
        EVENT_CLICK_ADD_CARD_AT_CREATE_AUTOMATIC_TOPUP_DATA("Event Click Add Card At Create Automatic Topup Data"),
        PAGE_VIEW_NUMBER_INELIBIGLE_FOR_AUTOMATIC_TOPUP("Page View Number Inelibigle For Automatic Topup"),
        PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_DATA_ADD_CARD_OPERATIONRESULT_ERROR("Page View Create Automatic Topup Data Add Card OperationResult Error"),
        PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_DATA_OPERATIONRESULT_SUCCESS("Page View Create Automatic Topup Data OperationResult Success"),
        PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_DATA_OPERATIONRESULT_ERROR("Page View Create Automatic Topup Data OperationResult Error"),
        PAGE_VIEW_CREATE_AUTOMATIC_TOPUP_DATA_LIST_CARDS_OPERATIONRESULT_ERROR("Page View Create Automatic Topup Data List Cards OperationResult Error"),
        PAGE_VIEW_AUTOMATIC_TOPUP_LIST("Page View Automatic Topup List"),
        PAGE_VIEW_AUTOMATIC_TOPUP_LIST_OPERATIONRESULT_ERROR("Page View Automatic Topup List OperationResult Error"),
        EVENT_CLICK_CREATE_AT_AUTOMATIC_TOPUP_LIST("Event Click Create at Automatic Topup List"),
        EVENT_CLICK_FILTER_AT_AUTOMATIC_TOPUP_LIST("Event Click Filter at Automatic Topup List"),
        EVENT_CLICK_EDIT_AT_AUTOMATIC_TOPUP_LIST("Event Click Edit at Automatic Topup List"),
        EVENT_CLICK_TOGGLE_AT_AUTOMATIC_TOPUP_LIST("Event Click Toggle at Automatic Topup List"),
        PAGE_VIEW_AUTOMATIC_TOPUP_SWITCH_DISCLAIMER("Page View Automatic Topup Switch Disclaimer"),
        EVENT_CLICK_CONFIRM_AUTOMATIC_TOPUP_SWITCH_DISCLAIMER("Event Click Confirm Automatic Topup Switch Disclaimer"),
        EVENT_CLICK_CANCEL_AUTOMATIC_TOPUP_SWITCH_DISCLAIMER("Event Click Cancel Automatic Topup Switch Disclaimer"),
        EVENT_CLICK_OK_AUTOMATIC_TOPUP_STATE_CHANGE_ERROR("Event Click OK Automatic Topup State Change Error"),
        PAGE_VIEW_AUTOMATIC_TOPUP_STATE_CHANGE_ERROR("Page View Automatic Topup State Change Error"),
        PAGE_VIEW_EDIT_AUTOMATIC_TOPUP("Page View Edit Automatic Topup"),
        EVENT_CLICK_DATA_AT_EDIT_AUTOMATIC_TOPUP("Event Click Data At Edit Automatic Topup"),
        EVENT_CLICK_CARD_AT_EDIT_AUTOMATIC_TOPUP("Event Click Card At Edit Automatic Topup"),
        PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_CARD("Page View Edit Automatic Topup Card"),
        EVENT_CLICK_SUBMIT_AT_EDIT_AUTOMATIC_TOPUP_CARD("Event Click Submit At Edit Automatic Topup Card"),
        EVENT_CLICK_REMOVE_AT_EDIT_AUTOMATIC_TOPUP_CARD("Event Click Remove At Edit Automatic Topup Card"),
        EVENT_CLICK_ADD_CARD_AT_EDIT_AUTOMATIC_TOPUP_CARD("Event Click Add Card At Edit Automatic Topup Card"),
        PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_CARD_ADD_CARD_OPERATIONRESULT_ERROR("Page View Edit Automatic Topup Card Add Card OperationResult Error"),
        PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_CARD_OPERATIONRESULT_SUCCESS("Page View Edit Automatic Topup Card OperationResult Success"),
        PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_CARD_OPERATIONRESULT_ERROR("Page View Edit Automatic Topup Card OperationResult Error"),
        PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_CARD_LIST_CARDS_OPERATIONRESULT_ERROR("Page View Edit Automatic Topup Card List Cards OperationResult Error"),
        PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_DATA("Page View Edit Automatic Topup Data"),
        EVENT_CLICK_SUBMIT_AT_EDIT_AUTOMATIC_TOPUP_DATA("Event Click Submit At Edit Automatic Topup Data"),
        EVENT_CLICK_REMOVE_AT_EDIT_AUTOMATIC_TOPUP_DATA("Event Click Remove At Edit Automatic Topup Data"),
        PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_DATA_OPERATIONRESULT_SUCCESS("Page View Edit Automatic Topup Data OperationResult Success"),
        PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_DATA_OPERATIONRESULT_ERROR("Page View Edit Automatic Topup Data OperationResult Error"),
        PAGE_VIEW_EDIT_AUTOMATIC_TOPUP_DATA_AMOUNTS_OPERATIONRESULT_ERROR("Page View Edit Automatic Topup Data Amounts OperationResult Error"),
        PAGE_VIEW_REMOVE_AUTOMATIC_TOPUP_OPERATIONRESULT_SUCCESS("Page View Remove Automatic Topup OperationResult Success"),
        PAGE_VIEW_REMOVE_AUTOMATIC_TOPUP_OPERATIONRESULT_ERROR("Page View Remove Automatic Topup OperationResult Error"),
        EVENT_CLICK_CONFIRM_REMOVE_AUTOMATIC_TOPUP("Event Click Confirm Remove Automatic Topup"),
        EVENT_CLICK_CANCEL_REMOVE_AUTOMATIC_TOPUP("Event Click Cancel Remove Automatic Topup"),
        PAGE_VIEW_REMOVE_AUTOMATIC_TOPUP("Page View Remove Automatic Topup"),
        PAGE_VIEW_STORED_AUTOMATIC_TOPUP_CARD_REMOVE_ALERT("Page View Stored Automatic Topup Card Remove Alert"),
        EVENT_CLICK_CONFIRM_AT_STORED_AUTOMATIC_TOPUP_CARD_REMOVE_ALERT("Event Click Confirm at Stored Automatic Topup Card Remove Alert"),
        EVENT_HEALTH_PLAN_CAMPAIGN_IMPRESSION("Event Health Plan Campaign Impression"),
        CLICK_EVENT_HOMEPAGE_HEALTH_PLAN_CAMPAIGN("Click Event Homepage Health Plan Campaign"),
        PAGE_VIEW_HEALTH_PLAN("Page View Health Plan"),
        CLICK_EVENT_HEALTH_PLAN_GO_TO_MY_PLAN("Click Event Health Plan Go To My Plan"),
        CLICK_EVENT_HEALTH_PLAN_CARDS("Click Event Health Plan Cards"),
        CLICK_EVENT_HEALTH_PLAN_SUBSCRIBE("Click Event Health Plan Subscribe"),
        CLICK_EVENT_HEALTH_PLAN_CAMPAIGN("Click Event Health Plan Campaign"),
        CLICK_EVENT_HEALTH_PLAN_MENUS("Click Event Health Plan Menus"),
        CLICK_EVENT_HEALTH_PLAN_CALL_SUPPORT("Click Event Health Plan Call Support"),
        CLICK_EVENT_HEALTH_PLAN_INFO_SUPPORT("Click Event Health Plan Info Support"),
        PAGE_VIEW_HEALTH_PLAN_INFO_SUPPORT("Page View Health Plan Info Support"),
        CLICK_EVENT_SCHEDULE_APPOINTMENT_AT_HEALTH_PLAN_INFO_SUPPORT("Click Event Schedule Appointment at Health Plan Info Support"),
        PAGE_VIEW_AUTOMATIC_TOPUP_HISTORY_OPERATIONRESULT_ERROR("Page View Automatic Topup History OperationResult Error"),
        PAGE_VIEW_AUTOMATIC_TOPUP_HISTORY("Page View Automatic Topup History"),
        PAGE_VIEW_AUTOMATIC_TOPUP_HISTORY_EMPTY("Page View Automatic Topup History Empty"),
        CLICK_EVENT_HOMEPAGE_DEVICE_INSURANCE("Click Event Homepage Device Insurance"),
        CLICK_EVENT_HOMEPAGE_DEVICE_INSURANCE_SUBSCRIPTION("Click Event Homepage Device Insurance Subscription"),
        EVENT_CLICK_BILL_DETAIL_GRAPHIC_BUTTON_AT_BILLING_MOVEMENT_DETAIL("Event Click Bill Detail Graphic Button At Billing Movement Detail"),
        CLICK_EVENT_HOMEPAGE_VODAFONE_HAPPY_HOMEPAGE("Click Event Homepage Vodafone Happy Homepage"),
        PAGE_VIEW_VODAFONE_HAPPY_PERMISSIONS("Page View Vodafone Happy Permissions"),
        CLICK_EVENT_VODAFONE_HAPPY_PERMISSSIONS_CONFIRMATION_SUCCESS("Click Event Vodafone Happy Permisssions Confirmation Success"),
        CLICK_EVENT_VODAFONE_HAPPY_PERMISSSIONS_CONFIRMATION_CANCELED("Click Event Vodafone Happy Permisssions Confirmation Canceled"),
        PAGE_VIEW_VODAFONE_HAPPY_OFFERS("Page View Vodafone Happy Offers"),
        CLICK_EVENT_VODAFONE_HAPPY_OFFERS_TICK("Click Event Vodafone Happy Offers Tick"),
        CLICK_EVENT_VODAFONE_HAPPY_OFFERS_SEE_ALL("Click Event Vodafone Happy Offers See All"),
        PAGE_VIEW_VODAFONE_HAPPY_TERMS("Page View Vodafone Happy Terms"),
        PAGE_VIEW_VODAFONE_HAPPY_FIXED_SERVICE_ERROR("Page View Vodafone Happy Fixed Service Error"),
        CLICK_EVENT_VODAFONE_HAPPY_ADD_SERVICE_ACCOUNT("Click Event Vodafone Happy Add Service Account"),
        CLICK_EVENT_VODAFONE_HAPPY_FIXED_SERVICE_ERROR_GO_TO_HOMEPAGE("Click Event Vodafone Happy Fixed Service Error Go to Homepage"),
        PAGE_VIEW_WEBVIEW_OPEN("Page View WebView Open"),
        PAGE_VIEW_CAMPAIGN_LANDING_PAGE_ERROR("Page View Campaign Landing Page Error"),
        PAGE_VIEW_NBA_CAMPAIGN("Page View NBA Campaign"),
        CLICK_EVENT_ACCEPT_NBA_CAMPAIGN("Click Event Accept NBA Campaign"),
        CLICK_EVENT_REJECT_NBA_CAMPAIGN("Click Event Reject NBA Campaign"),
        PAGE_VIEW_NUMBER_TO_CALL("Page View Number to Call"),
        CLICK_EVENT_NUMBER_TO_CALL_CONFIRM("Click Event Number to Call Confirm"),
        CLICK_EVENT_NUMBER_TO_CALL_CANCEL("Click Event Number to Call Cancel"),
        PAGE_VIEW_NBA_CAMPAIGN_SUBMITTED_WITH_SUCCESS("Page View NBA Campaign Submitted with Success"),
        PAGE_VIEW_NBA_CAMPAIGN_SUBMITTED_WITH_ERROR("Page View NBA Campaign Submitted with Error"),
        PAGE_VIEW_CHECK_COVERAGE_ELIGIBILITY_HOME("Page View Check Coverage Eligibility Home"),
        EVENT_CLICK_LOCATE_ME_AT_CHECK_COVERAGE_ELIGIBILITY("Event Click Locate Me at Check Coverage Eligibility"),
        EVENT_CLICK_SEARCH_AT_CHECK_COVERAGE_ELIGIBILITY("Event Click Search at Check Coverage Eligibility"),
        EVENT_CLICK_VERIFY_ADDRESS_AT_CHECK_COVERAGE_ELIGIBILITY_HOME("Event Click Verify Address at Check Coverage Eligibility Home"),
        PAGE_VIEW_CHECK_COVERAGE_ELIGIBILITY_STREET("Page View Check Coverage Eligibility Street"),
        PAGE_VIEW_CHECK_COVERAGE_ELIGIBILITY_DOOR("Page View Check Coverage Eligibility Door"),
        PAGE_VIEW_CHECK_COVERAGE_ELIGIBILITY_FLOOR("Page View Check Coverage Eligibility Floor"),
        EVENT_CLICK_EDIT_AT_CHECK_COVERAGE_ELIGIBILITY("Event Click Edit at Check Coverage Eligibility"),
        EVENT_CLICK_SELECT_AT_CHECK_COVERAGE_ELIGIBILITY("Event Click Select at Check Coverage Eligibility"),
        PAGE_VIEW_CHECK_COVERAGE_ELIGIBILITY_SUCCESS("Page View Check Coverage Eligibility Success"),
        PAGE_VIEW_CHECK_COVERAGE_ELIGIBILITY_ERROR("Page View Check Coverage Eligibility Error"),
        CLICK_EVENT_HOMEPAGE_OFFER_5G("Click Event Homepage Offer 5G"),
        PAGE_VIEW_OFFER_5G_ERROR("Page View Offer 5G Error"),
        PAGE_VIEW_OFFER_5G_NO_EQUIPMENT("Page View Offer 5G No Equipment"),
        CLICK_EVENT_OFFER_5G_NO_EQUIPMENT_MAIN_BUTTON("Click Event Offer 5G No Equipment Main Button"),
        CLICK_EVENT_OFFER_5G_NO_EQUIPMENT_SECONDARY_BUTTON("Click Event Offer 5G No Equipment Secondary Button"),
        CLICK_EVENT_OFFER_5G_NO_EQUIPMENT_CLOSE_BUTTON("Click Event Offer 5G No Equipment Close Button"),
        CLICK_EVENT_SIGN_UP_AT_LOGIN("Click Event Sign Up At Login"),
        CLICK_EVENT_SIGN_UP_INFO_AT_LOGIN("Click Event Sign Up Info At Login"),
        CLICK_EVENT_LOGIN_AT_LOGIN("Click Event Login At Login"),
        PAGE_VIEW_HOTLINE_WARNING("Page View Hotline Warning"),
        CLICK_EVENT_HOTLINE_WARNING_MAIN_BUTTON("Click Event Hotline Warning Main Button"),
        CLICK_EVENT_HOTLINE_WARNING_SECONDARY_BUTTON("Click Event Hotline Warning Secondary Button"),
        CLICK_EVENT_HOTLINE_WARNING_CLOSE_BUTTON("Click Event Hotline Warning Close Button"),
        CLICK_EVENT_EMPTY_PORTFOLIO_ADD_SERVICES("Click Event Empty Portfolio Add Services"),
        CLICK_EVENT_EMPTY_PORTFOLIO_HOW_TO_JOIN("Click Event Empty Portfolio How to Join"),
        PAGE_VIEW_EMPTY_PORTFOLIO("Page View Empty Portfolio"),
        PAGE_VIEW_EMAIL_NOT_VALIDATED("Page View Email Not Validated"),
        CLICK_EVENT_LOGOUT_AT_EMAIL_NOT_VALIDATED("Click Event Logout At Email Not Validated"),
        CLICK_EVENT_RESEND_AT_EMAIL_NOT_VALIDATED("Click Event Resend At Email Not Validated"),
        PAGE_VIEW_EMAIL_NOT_VALIDATED_RESEND_SUCCESS("Page View Email Not Validated Resend Success"),
        PAGE_VIEW_EMAIL_NOT_VALIDATED_RESEND_ERROR("Page View Email Not Validated Resend Error"),
        PAGE_VIEW_PAY_GOOGLEPAY_OPERATIONRESULT_SUCCESS("Page View Pay GooglePay OperationResult Success"),
        PAGE_VIEW_PAY_GOOGLEPAY_OPERATIONRESULT_ERROR("Page View Pay GooglePay OperationResult Error"),
        PAGE_VIEW_TOPUP_GOOGLEPAY_OPERATIONRESULT_SUCCESS("Page View Topup GooglePay OperationResult Success"),
        PAGE_VIEW_TOPUP_GOOGLEPAY_OPERATIONRESULT_ERROR("Page View Topup GooglePay OperationResult Error"),
        PAGE_VIEW_DEEPLINK_MIN_VERSION_WARNING("Page View Deeplink Min Version Warning"),
        CLICK_EVENT_DEEPLINK_MIN_VERSION_WARNING_MAIN_BUTTON("Click Event Deeplink Min Version Warning Main Button"),
        CLICK_EVENT_DEEPLINK_MIN_VERSION_WARNING_SECONDARY_BUTTON("Click Event Deeplink Min Version Warning Secondary Button"),
        CLICK_EVENT_DEEPLINK_MIN_VERSION_WARNING_CLOSE_BUTTON("Click Event Deeplink Min Version Warning Close Button"),
        PAGE_VIEW_DEEPLINK_CLIENT_TYPE_WARNING("Page View Deeplink Client Type Warning"),
        CLICK_EVENT_DEEPLINK_CLIENT_TYPE_WARNING_MAIN_BUTTON("Click Event Deeplink Client Type Warning Main Button"),
        CLICK_EVENT_DEEPLINK_CLIENT_TYPE_WARNING_SECONDARY_BUTTON("Click Event Deeplink Client Type Warning Secondary Button"),
        CLICK_EVENT_DEEPLINK_CLIENT_TYPE_WARNING_CLOSE_BUTTON("Click Event Deeplink Client Type Warning Close Button"),
        PAGE_VIEW_DEEPLINK_ONLY_FAVOURITE_WARNING("Page View Deeplink Only Favourite Warning"),
        CLICK_EVENT_DEEPLINK_ONLY_FAVOURITE_WARNING_MAIN_BUTTON("Click Event Deeplink Only Favourite Warning Main Button"),
        CLICK_EVENT_DEEPLINK_ONLY_FAVOURITE_WARNING_CLOSE_BUTTON("Click Event Deeplink Only Favourite Warning Close Button"),
        PAGE_VIEW_DEEPLINK_CATEGORY_WARNING("Page View Deeplink Category Warning"),
        CLICK_EVENT_DEEPLINK_CATEGORY_WARNING_MAIN_BUTTON("Click Event Deeplink Category Warning Main Button"),
        CLICK_EVENT_DEEPLINK_CATEGORY_WARNING_CLOSE_BUTTON("Click Event Deeplink Category Warning Close Button"),
        PAGE_VIEW_CAMPAIGN_30_YEARS_TERMS_AND_CONDITIONS("Page View Campaign 30 Years Terms And Conditions"),
        CLICK_EVENT_ACCEPT_CAMPAIGN_30_YEARS_TERMS_AND_CONDITIONS("Click Event Accept Campaign 30 Years Terms And Conditions"),
        CLICK_EVENT_REJECT_CAMPAIGN_30_YEARS_TERMS_AND_CONDITIONS("Click Event Reject Campaign 30 Years Terms And Conditions"),
        PAGE_VIEW_CAMPAIGN_30_YEARS_ERROR("Page View Campaign 30 Years Error"),
        PAGE_VIEW_FIS_PDF_SCREEN_ERROR("Page View Fis Pdf Screen Error"),
        CLICK_EVENT_FIS_PDF_SCREEN_ERROR_MAIN_BUTTON("Click Event Fis Pdf Screen Error Main Button"),
        CLICK_EVENT_FIS_PDF_SCREEN_ERROR_CLOSE_BUTTON("Click Event Fis Pdf Screen Error Close Button"),
        CLICK_EVENT_REQUEST_FIS_PDF("Click Event Request Fis Pdf"),
        PAGE_VIEW_FIS_PDF_SCREEN("Page View Fis Pdf Screen"),
        /**
         * This value has no << >> around it, so it is an ordinary action id and is not treated as
         * a DynamicKey token.
         */
        DYNAMIC_EVENT_CLICK_DEEPLINK("Dynamic Event Click Deeplink"),
        CLICK_EVENT_RECOVER_PASSWORD_AT_LOGIN_WITH_CREDENTIALS("Click Event Recover Password At Login With Credentials"),
        PAGE_VIEW_CREATE_AUTOMATIC_PAYMENT("Page View Create Automatic Payment"),
        CLICK_EVENT_CONTINUE_AT_CREATE_AUTOMATIC_PAYMENT("Click Event Continue At Create Automatic Payment"),
        EVENT_CLICK_AUTOMATIC_PAYMENTS_AT_BILLING_HOME("Event Click Automatic Payments At Billing Home"),
        PAGE_VIEW_DIRECT_DEBIT_PENDING_OS("Page View Direct Debit Pending OS"),
        EVENT_CLICK_OK_AT_DIRECT_DEBIT_PENDING_OS("Event Click OK At Direct Debit Pending OS"),
        PAGE_VIEW_DIRECT_DEBIT_IBAN_VALIDATION_OPERATIONRESULT_ERROR("Page View Direct Debit Iban Validation OperationResult Error"),
        PAGE_VIEW_CREATE_BANK_CARD_AUTOMATIC_PAYMENT("Page View Create Bank Card Automatic Payment"),
        PAGE_VIEW_CREATE_BANK_CARD_AUTOMATIC_PAYMENT_LIST_CARDS_ERROR("Page View Create Bank Card Automatic Payment List Cards Error"),
        PAGE_VIEW_CREATE_BANK_CARD_AUTOMATIC_PAYMENT_ADD_CARD_ERROR("Page View Create Bank Card Automatic Payment Add Card Error"),
        EVENT_CLICK_ADD_CARD_AT_CREATE_BANK_CARD_AUTOMATIC_PAYMENT("Event Click Add Card At Create Bank Card Automatic Payment"),
        EVENT_CLICK_CONTINUE_AT_CREATE_BANK_CARD_AUTOMATIC_PAYMENT("Event Click Continue At Create Bank Card Automatic Payment"),
        PAGE_VIEW_CREATE_BANK_CARD_AUTOMATIC_PAYMENT_SUCCESS("Page View Create Bank Card Automatic Payment Success"),
        PAGE_VIEW_CREATE_BANK_CARD_AUTOMATIC_PAYMENT_ERROR("Page View Create Bank Card Automatic Payment Error"),
        PAGE_VIEW_BANK_CARD_AUTOMATIC_PAYMENT_DETAILS("Page View Bank Card Automatic Payment Details"),
        EVENT_CLICK_EDIT_AT_BANK_CARD_AUTOMATIC_PAYMENT_DETAILS("Event Click Edit At Bank Card Automatic Payment Details"),
        EVENT_CLICK_DISABLE_AT_BANK_CARD_AUTOMATIC_PAYMENT_DETAILS("Event Click Disable At Bank Card Automatic Payment Details"),
        PAGE_VIEW_DISABLE_BANK_CARD_AUTOMATIC_PAYMENT("Page View Disable Bank Card Automatic Payment"),
        EVENT_CLICK_CONFIRM_AT_DISABLE_BANK_CARD_AUTOMATIC_PAYMENT("Event Click Confirm At Disable Bank Card Automatic Payment"),
        EVENT_CLICK_CANCEL_AT_DISABLE_BANK_CARD_AUTOMATIC_PAYMENT("Event Click Cancel At Disable Bank Card Automatic Payment"),
        PAGE_VIEW_DISABLE_BANK_CARD_AUTOMATIC_PAYMENT_SUCCESS("Page View Disable Bank Card Automatic Payment Success"),
        PAGE_VIEW_DISABLE_BANK_CARD_AUTOMATIC_PAYMENT_ERROR("Page View Disable Bank Card Automatic Payment Error"),
        PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT("Page View Edit Bank Card Automatic Payment"),
        EVENT_CLICK_AMOUNT_AT_EDIT_BANK_CARD_AUTOMATIC_PAYMENT("Event Click Amount At Edit Bank Card Automatic Payment"),
        EVENT_CLICK_CARD_AT_EDIT_BANK_CARD_AUTOMATIC_PAYMENT("Event Click Card At Edit Bank Card Automatic Payment"),
        PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD("Page View Edit Bank Card Automatic Payment Card"),
        PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD_LIST_CARDS_ERROR("Page View Edit Bank Card Automatic Payment Card List Cards Error"),
        PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD_ADD_CARD_ERROR("Page View Edit Bank Card Automatic Payment Card Add Card Error"),
        EVENT_CLICK_ADD_CARD_AT_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD("Event Click Add Card At Edit Bank Card Automatic Payment Card"),
        EVENT_CLICK_CONTINUE_AT_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD("Event Click Continue At Edit Bank Card Automatic Payment Card"),
        PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD_SUCCESS("Page View Edit Bank Card Automatic Payment Card Success"),
        PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_CARD_ERROR("Page View Edit Bank Card Automatic Payment Card Error"),
        PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_DATA("Page View Edit Bank Card Automatic Payment Data"),
        EVENT_CLICK_CONTINUE_AT_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_DATA("Event Click Continue At Edit Bank Card Automatic Payment Data"),
        PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_DATA_SUCCESS("Page View Edit Bank Card Automatic Payment Data Success"),
        PAGE_VIEW_EDIT_BANK_CARD_AUTOMATIC_PAYMENT_DATA_ERROR("Page View Edit Bank Card Automatic Payment Data Error"),
        PAGE_VIEW_PDF_SCREEN_ERROR("Page View Pdf Screen Error"),
        PAGE_VIEW_PDF_SCREEN("Page View Pdf Screen"),
        PAGE_VIEW_SSO_LOGIN("Page View SSO Login"),
        PAGE_VIEW_SSO_LOGIN_RELOAD("Page View SSO Login Reload"),
        PAGE_VIEW_SSO_LOGIN_UNRECOVERABLE_ERROR("Page View SSO Login Unrecoverable Error"),
        PAGE_VIEW_PRE_2_POS_ELIGIBILITY_ERROR("Page View Pre 2 Pos Eligibility Error"),
        CLICK_EVENT_HOMEPAGE_CARDS_MEMBER_GET_MEMBER("Click Event Homepage Cards Member Get Member"),
        PAGE_VIEW_CAMPAIGN_TERMS_AND_CONDITIONS("Page View Campaign Terms And Conditions"),
        CLICK_EVENT_ACCEPT_CAMPAIGN_TERMS_AND_CONDITIONS("Click Event Accept Campaign Terms And Conditions"),
        CLICK_EVENT_REJECT_CAMPAIGN_TERMS_AND_CONDITIONS("Click Event Reject Campaign Terms And Conditions"),
        PAGE_VIEW_CAMPAIGN_ERROR("Page View Campaign Error"),
        PAGE_VIEW_CAMPAIGN_ONGOING("Page View Campaign OnGoing"),
        PAGE_VIEW_CAMPAIGN_SCHEDULED("Page View Campaign Scheduled"),
        CLICK_EVENT_CAMPAIGN_SCHEDULED_MAIN_BUTTON("Click Event Campaign Scheduled Main Button"),
        CLICK_EVENT_CAMPAIGN_SCHEDULED_SECONDARY_BUTTON("Click Event Campaign Scheduled Secondary Button"),
        PAGE_VIEW_CLUBE_VIVA("Page View Clube Viva"),
        CLICK_EVENT_CLUBE_VIVA_MENU_ITEM("Click Event Clube Viva Menu Item"),
        PAGE_VIEW_CLUBE_VIVA_UNIDENTIFIED("Page View Clube Viva Unidentified"),
        CLICK_EVENT_CLUBE_VIVA_UNIDENTIFIED_BUTTON("Click Event Clube Viva Unidentified Button"),
        CLICK_EVENT_CLUBE_VIVA_KNOW_MORE_CARD("Click Event Clube Viva Know More Card"),
        CLICK_EVENT_CLUBE_VIVA_HEADER_IMAGE("Click Event Clube Viva Header Image"),
        PAGE_VIEW_OPERATION_ESIM_ODA_SUCCESS("Page View Operation Esim Oda Success"),
        CLICK_EVENT_OPERATION_ESIM_ODA_SUCCESS_BUTTON("Click Event Operation Esim Oda Success Button"),
        PAGE_VIEW_OPERATION_ESIM_ODA_ERROR("Page View Operation Esim Oda Error"),
        CLICK_EVENT_OPERATION_ESIM_ODA_ERROR_BUTTON("Click Event Operation Esim Oda Error Button"),
        PAGE_VIEW_OPERATION_ESIM_ODA_ALREADY_SWAPPED_ANDROID("Page View Operation Esim Oda Already Swapped Android"),
        CLICK_EVENT_OPERATION_ESIM_ODA_ALREADY_SWAPPED_ANDROID_BUTTON("Click Event Operation Esim Oda Already Swapped Android Button"),
        /**
         * Fallback that fromValue returns when no other value matches.
         */
        UNKNOWN("");

        companion object {
            /**
             * Scans the constants in declaration order, comparing without regard to case, and
             * returns the first match. Example: "page view settings" returns PAGE_VIEW_SETTINGS. A
             * null text equals no value, so it ends in the warning and UNKNOWN, like any text
             * without a match.
             */
            @JvmStatic
            fun fromValue(text: String?): ScreenEvent {
                for (screenEvent in values()) {
                    // Two values that differ only in letter case would make the later constant
                    // unreachable through this lookup.
                    if (screenEvent.value.equals(text, ignoreCase = true)) {
                        return screenEvent
                    }
                }

                // Unmatched text is logged as a warning, with no throwable, and nothing is thrown,
                // so callers always receive a constant.
                AppLogger.logWarningWithThrowable(
                    AppLogger.LogCategory.MCARE,
                    "Unknown type: $text",
                    null
                )
                return UNKNOWN
            }
        }
    }
}
