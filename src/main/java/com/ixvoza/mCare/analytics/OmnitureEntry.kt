/*
 * Holds one analytics record: nullable strings bound to JSON keys by Jackson annotations, a
 * free-form extra string and a map of extra parameters. The record can be shallow-copied through
 * clone and passed through an Android Parcel. writeToParcel writes every field in one fixed order,
 * then the map as a count followed by key and value pairs. OmnitureEntryCreator reads them back in
 * that same order, so the two methods must always change together. OmnitureKey supplies the tags
 * that OmnitureReplacer and OmnitureTrackState carry as the first element of their pairs.
 */
package com.ixvoza.mCare.analytics

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.ixvoza.mCare.utils.debug.AppLogger

class OmnitureEntry
(
        @field:JsonProperty("trackState")
        var trackState: String? = null,
        @field:JsonProperty("appSection")
        var appSection: String? = null,
        @field:JsonProperty("pageType")
        var pageType: String? = null,
        @field:JsonProperty("pageName")
        var pageName: String? = null,
        @field:JsonProperty("pageLevel2")
        var pageLevel2: String? = null,
        @field:JsonProperty("pageLevel3")
        var pageLevel3: String? = null,
        @field:JsonProperty("pageLevel4")
        var pageLevel4: String? = null,
        @field:JsonProperty("pageError")
        var pageError: String? = null,
        @field:JsonProperty("pageViewEvent")
        var pageViewEvent: String? = null,
        @field:JsonProperty("journeyName")
        var journeyName: String? = null,
        @field:JsonProperty("journeyState")
        var journeyState: String? = null,
        @field:JsonProperty("journeyType")
        var journeyType: String? = null,
        @field:JsonProperty("loginContext")
        var loginContext: String? = null,
        @field:JsonProperty("loginType")
        var loginType: String? = null,
        @field:JsonProperty("visitorType")
        var visitorType: String? = null,
        @field:JsonProperty("visitorLoginStatus")
        var visitorLoginStatus: String? = null,
        @field:JsonProperty("visitorSubscriptionType")
        var visitorSubscriptionType: String? = null,
        @field:JsonProperty("searchResults")
        var searchResults: String? = null,
        @field:JsonProperty("searchQuery")
        var searchQuery: String? = null,
        @field:JsonProperty("searchEvent")
        var searchEvent: String? = null,
        var extra: String? = null,
        val extraParameters: Map<String, String> = HashMap()
) : Cloneable, Parcelable {

    // REPLACER and TRACK_STATE tag the pairs built by OmnitureReplacer and OmnitureTrackState;
    // most of the other constants match the entry's string fields one to one.
    enum class OmnitureKey {
        NONE,
        REPLACER,
        SET,
        TRACK_STATE,
        APP_SECTION,

        PAGE_TYPE,
        PAGE_NAME,
        PAGE_LEVEL_2,
        PAGE_LEVEL_3,
        PAGE_LEVEL_4,
        PAGE_ERROR,
        PAGE_VIEW_EVENT,

        JOURNEY_NAME,
        JOURNEY_STATE,
        JOURNEY_TYPE,

        LOGIN_CONTEXT,
        LOGIN_TYPE,
        VISITOR_TYPE,
        VISITOR_LOGIN_STATUS,
        VISITOR_SUBSCRIPTION_TYPE,
        SEARCH_RESULTS,
        SEARCH_QUERY,
        SEARCH_EVENT,

        EXTRA
    }

    // Widened to public so copy and outside callers can use it; Object.clone copies the fields
    // shallowly, so the clone and the original share the same extraParameters map instance.
    public override fun clone(): Any = super.clone()

    // Returns null instead of throwing when cloning fails, logging the exception first, so callers
    // must handle a null copy.
    fun copy(): OmnitureEntry? = try {
        clone() as OmnitureEntry
    } catch (e: CloneNotSupportedException) {
        AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Error clonning Omniture Entry", e)
        null
    }

    override fun describeContents(): Int {
        return 0
    }

    // The write order here is the parcel layout; writeString accepts null and readString returns
    // it as null, so unset fields survive the round trip.
    override fun writeToParcel(out: Parcel, dest: Int) {

        out.writeString(trackState)
        out.writeString(appSection)

        out.writeString(pageType)
        out.writeString(pageName)
        out.writeString(pageLevel2)
        out.writeString(pageLevel3)
        out.writeString(pageLevel4)
        out.writeString(pageError)
        out.writeString(pageViewEvent)

        out.writeString(journeyName)
        out.writeString(journeyState)
        out.writeString(journeyType)

        out.writeString(loginContext)
        out.writeString(this.loginType)
        out.writeString(visitorType)
        out.writeString(visitorLoginStatus)
        out.writeString(visitorSubscriptionType)

        out.writeString(searchResults)
        out.writeString(searchQuery)
        out.writeString(searchEvent)

        out.writeString(extra)

        // The count goes first so the reader knows how many key and value pairs follow; for
        // example, two entries are written as 2, key1, value1, key2, value2.
        out.writeInt(extraParameters.size)
        for ((key, value) in extraParameters) {
            out.writeString(key)
            out.writeString(value)
        }

    }

    // Must read in exactly the order writeToParcel wrote; one field read out of place shifts every
    // later value into the wrong property.
    class OmnitureEntryCreator : Parcelable.Creator<OmnitureEntry> {
        override fun createFromParcel(parcelIn: Parcel): OmnitureEntry {
            val trackState = parcelIn.readString()
            val appSection = parcelIn.readString()

            val pageType = parcelIn.readString()
            val pageName = parcelIn.readString()
            val pageLevel2 = parcelIn.readString()
            val pageLevel3 = parcelIn.readString()
            val pageLevel4 = parcelIn.readString()
            val pageError = parcelIn.readString()
            val pageViewEvent = parcelIn.readString()

            val journeyName = parcelIn.readString()
            val journeyState = parcelIn.readString()
            val journeyType = parcelIn.readString()

            val loginContext = parcelIn.readString()
            val loginType = parcelIn.readString()
            val visitorType = parcelIn.readString()
            val visitorLoginStatus = parcelIn.readString()
            val visitorSubscriptionType = parcelIn.readString()

            val searchResults = parcelIn.readString()
            val searchQuery = parcelIn.readString()
            val searchEvent = parcelIn.readString()
            val extra = parcelIn.readString()

            val extraParametersSize = parcelIn.readInt()
            // LinkedHashMap keeps the pairs in parcel order, and its capacity is preset to the
            // count that was read.
            val map = LinkedHashMap<String, String>(extraParametersSize)
            for (i in 0 until extraParametersSize) {
                val key = parcelIn.readString()
                val value = parcelIn.readString()
                // A null key or value read from the parcel makes !! throw, which fails the whole
                // read rather than dropping that one pair.
                map[key!!] = value!!
            }

            // The arguments are passed positionally, so their order must match the constructor's
            // parameter order.
            return OmnitureEntry(trackState, appSection, pageType, pageName, pageLevel2, pageLevel3, pageLevel4,
                    pageError, pageViewEvent, journeyName, journeyState, journeyType, loginContext, loginType,
                    visitorType, visitorLoginStatus, visitorSubscriptionType, searchResults, searchQuery,
                    searchEvent, extra, map)
        }

        override fun newArray(size: Int): Array<OmnitureEntry?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OmnitureEntry> = OmnitureEntryCreator()
    }
}
