/*
 * Carries the analytics details of a click: its action name, an optional string context, optional
 * deep-link and originating-screen contexts, and an ignore flag. It flattens these into a Parcel
 * and rebuilds them from one. writeToParcel and createFromParcel must keep the same field order:
 * action, context, deep link, screen, ignore. Each nullable field is preceded by a 0/1 presence
 * int, so a null value costs one int and its payload is skipped on read.
 */
package com.ixvoza.mCare.analytics

import android.os.Parcel
import android.os.Parcelable

data class UdlClickContext(
    val action: String,
    val context: Map<String, String>? = null,
    val deepLinkContext: UdlDeepLinkContext? = null,
    var fromScreenContext: UdlScreenContext? = null,
    val ignore:Boolean = false
) : Parcelable {

    override fun toString(): String {
        return "UDLClickContext(action=$action, context=$context, deepLinkContext=$deepLinkContext, fromScreenContext=$fromScreenContext, ignore=$ignore)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action)
        if (context == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The size comes before the entries so the reader knows how many pairs follow and can
            // presize its map. For example, two entries write 1, 2, k1, v1, k2, v2.
            parcel.writeInt(context.size)
            for ((key, value) in context) {
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }
        if (deepLinkContext == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested object writes inline into the same parcel, so the reader must call
            // UdlDeepLinkContext.CREATOR at exactly this point.
            deepLinkContext.writeToParcel(parcel, flags)
        }
        if (fromScreenContext == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            fromScreenContext?.writeToParcel(parcel, flags)
        }

        // Booleans travel as ints, and the reader treats any non-zero value as true.
        parcel.writeInt(if(ignore) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android uses to rebuild
     * Parcelable objects.
     */
    companion object CREATOR : Parcelable.Creator<UdlClickContext> {
        override fun createFromParcel(parcel: Parcel): UdlClickContext {
            val action = parcel.readString()!!
            val context:MutableMap<String, String>? = when(parcel.readInt()) {
                0 -> null
                else -> {
                    val size = parcel.readInt()
                    // LinkedHashMap keeps the entries in the order they were written.
                    val map =  LinkedHashMap<String,String>(size)
                    for(i in 0 until size) {
                        val key = parcel.readString()!!
                        val value = parcel.readString()!!
                        map[key] = value
                    }
                    map
                }
            }
            val deepLinkContext: UdlDeepLinkContext? = when(parcel.readInt()) {
                0 -> null
                else -> UdlDeepLinkContext.CREATOR.createFromParcel(parcel)
            }
            val fromScreenContext: UdlScreenContext? = when(parcel.readInt()) {
                0 -> null
                else -> UdlScreenContext.CREATOR.createFromParcel(parcel)
            }

            val ignore = parcel.readInt() != 0
            return UdlClickContext(action, context, deepLinkContext, fromScreenContext, ignore)
        }

        override fun newArray(size: Int): Array<UdlClickContext?> {
            return arrayOfNulls(size)
        }
    }
}
