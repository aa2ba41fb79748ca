/*
 * Pairs a URL with an optional map from tracker dynamic keys to strings and moves both through a
 * Parcel. The URL is written as a Java-serialized object. A 0/1 flag then marks whether the map
 * follows. Each entry is the key's own parcel form followed by its value string, and
 * createFromParcel reads them back in that order.
 */
package com.ixvoza.mCare.analytics

import android.os.Parcel
import android.os.Parcelable
import java.net.URL

data class UdlDeepLinkContext(
    val url: URL,
    val context: Map<AnalyticsTracker2.DynamicKey, String>?
) : Parcelable {

    override fun toString(): String {
        return "UDLDeepLinkContext(url=$url, context=$context)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // URL implements Serializable, so it can go through writeSerializable. The reader casts it
        // back at the matching readSerializable.
        parcel.writeSerializable(url)
        if (context == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(context.size)
            for ((key, value) in context) {
                // The key writes itself, so the reader must rebuild it with DynamicKey.CREATOR
                // before reading the value string.
                key.writeToParcel(parcel, flags)
                parcel.writeString(value)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UdlDeepLinkContext> {
        override fun createFromParcel(parcel: Parcel): UdlDeepLinkContext {
            val url = parcel.readSerializable() as URL
            val context: MutableMap<AnalyticsTracker2.DynamicKey, String>? = when (parcel.readInt()) {
                0 -> null
                else -> {
                    val size = parcel.readInt()
                    val map = LinkedHashMap<AnalyticsTracker2.DynamicKey, String>(size)
                    for (i in 0 until size) {
                        val key = AnalyticsTracker2.DynamicKey.CREATOR.createFromParcel(parcel)
                        val value = parcel.readString()!!
                        map[key] = value
                    }
                    map
                }
            }
            return UdlDeepLinkContext(url, context)
        }

        override fun newArray(size: Int): Array<UdlDeepLinkContext?> {
            return arrayOfNulls(size)
        }
    }
}
