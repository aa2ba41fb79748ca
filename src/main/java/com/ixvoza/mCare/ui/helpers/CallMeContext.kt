/*
 * Holds the data for a call-me request (an optional product, branch id, URL and a string map of
 * extra properties) and makes it Parcelable so it can travel between Android components.
 * writeToParcel and CallMeContextCreator.createFromParcel must keep the same field order and
 * encoding. Each nullable object is preceded by an int flag, 0 for null and 1 for present, while
 * strings are written directly. The map is written as its size followed by alternating keys and
 * values.
 */
package com.ixvoza.mCare.ui.helpers

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.model.Product

data class CallMeContext(
    val product: Product? = null,
    val branchId: String? = null,
    val url: String?,
    val extraInfoProperties: HashMap<String, String>? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun toString(): String {
        // The labels carry a "call" prefix and do not match the property names, so log output
        // cannot be searched by field name.
        return "CallMeContext(" +
                "callProduct=$product, " +
                "callBranchId=$branchId, " +
                "callUrl=$url, " +
                "callExtraInfoProperties=$extraInfoProperties)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Product is written without a null marker of its own, so this flag tells the reader
        // whether to call Product.CREATOR at all.
        if (product == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            product.writeToParcel(out, flags)
        }
        out.writeString(branchId)
        out.writeString(url)
        if (extraInfoProperties == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The size is written first so the reader knows how many key/value string pairs
            // follow, for example 2 followed by four strings.
            out.writeInt(extraInfoProperties.size)
            for ((key, value) in extraInfoProperties)
            {
                out.writeString(key)
                out.writeString(value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallMeContext> = CallMeContextCreator()
    }

    class CallMeContextCreator : Parcelable.Creator<CallMeContext>
    {
        /**
         * readString may return null, so the map is filled with nullable types and then cast
         * without a check to the non-null type the constructor expects.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel) = CallMeContext(
            if (parcel.readInt() == 0)  null else Product.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0)  null
            else {
                val count = parcel.readInt()
                with(HashMap<String?, String?>(count)) {
                    for (tmp in 0 until count)
                        put(parcel.readString(), parcel.readString())
                    this
                } as HashMap<String, String>
            }
        )

        override fun newArray(size: Int) = arrayOfNulls<CallMeContext>(size)
    }
}
