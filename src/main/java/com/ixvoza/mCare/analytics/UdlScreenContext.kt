/*
 * Describes an analytics screen view: its action, string context, ignore flag, optional deep-link
 * context, the click or screen it came from, and a tri-state tracked flag. It moves through a
 * Parcel with every nullable field preceded by a 0/1 presence int. Nested click and screen
 * contexts are written inline by their own writeToParcel. A chain of earlier screens and clicks is
 * therefore flattened depth-first and rebuilt in the same order.
 */
package com.ixvoza.mCare.analytics

import android.os.Parcel
import android.os.Parcelable

/**
 * ignore is a var, so it can be changed after construction. tracked distinguishes null from false.
 */
data class UdlScreenContext(
    val action: String,
    val context: Map<String, String>? = null,
    var ignore:Boolean = false,
    val deepLinkContext: UdlDeepLinkContext? = null,
    val fromClickContext: UdlClickContext? = null,
    val fromScreenContext: UdlScreenContext? = null,
    val tracked: Boolean? = null
) : Parcelable {

    override fun toString(): String {
        return "UDLScreenContext(action=$action, context=$context, ignore=$ignore, deepLinkContext=$deepLinkContext, fromClickContext=$fromClickContext, fromScreenContext=$fromScreenContext, _tracked=$tracked)"
    }

    /**
     * The write order here is action, context, ignore, deep link, click, screen, tracked, and
     * createFromParcel must match it. Unlike the click context, ignore comes right after the
     * context map.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(action)
        if (context == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(context.size)
            for ((key, value) in context) {
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }
        parcel.writeInt(if (ignore) 1 else 0)
        if (deepLinkContext == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            deepLinkContext.writeToParcel(parcel, flags)
        }
        if (fromClickContext == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // A click context may itself hold a screen context, so this recursion can reach
            // further screens inside the click's payload.
            fromClickContext.writeToParcel(parcel, flags)
        }
        if (fromScreenContext == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            fromScreenContext.writeToParcel(parcel, flags)
        }

        // Tracked needs two ints: null writes 0; false writes 1, 0; true writes 1, 1.
        if (tracked == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (tracked) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UdlScreenContext> {
        override fun createFromParcel(parcel: Parcel): UdlScreenContext {
            val action = parcel.readString()!!
            val context: MutableMap<String, String>? = when (parcel.readInt()) {
                0 -> null
                else -> {
                    val size = parcel.readInt()
                    val map = LinkedHashMap<String, String>(size)
                    for (i in 0 until size) {
                        val key = parcel.readString()!!
                        val value = parcel.readString()!!
                        map[key] = value
                    }
                    map
                }
            }
            // Read immediately after the map, mirroring where writeToParcel put it.
            val ignore = parcel.readInt() != 0
            val deepLinkContext: UdlDeepLinkContext? = when (parcel.readInt()) {
                0 -> null
                else -> UdlDeepLinkContext.CREATOR.createFromParcel(parcel)
            }
            val fromClickContext: UdlClickContext? = when (parcel.readInt()) {
                0 -> null
                else -> UdlClickContext.CREATOR.createFromParcel(parcel)
            }
            val fromScreenContext: UdlScreenContext? = when (parcel.readInt()) {
                0 -> null
                else -> UdlScreenContext.CREATOR.createFromParcel(parcel)
            }

            // A first int of 0 means null. Otherwise the second int decides the value, with any
            // non-zero meaning true.
            val tracked: Boolean? = when (parcel.readInt()) {
                0 -> null
                else -> {
                    parcel.readInt() != 0
                }
            }

            // Arguments follow constructor order, not parcel order. Both happen to place ignore
            // third here.
            return UdlScreenContext(
                action,
                context,
                ignore,
                deepLinkContext,
                fromClickContext,
                fromScreenContext,
                tracked
            )
        }

        override fun newArray(size: Int): Array<UdlScreenContext?> {
            return arrayOfNulls(size)
        }
    }
}
