/*
 * Holds eSIM details that Jackson fills from JSON and that pass between Android components as a
 * Parcelable. A hand-written creator reads the fields back in the order they are written.
 */
package com.ixvoza.mCare.esim

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class EsimInfo(
        @field:JsonProperty("info")
        var info: String? = null,
        @field:JsonProperty("address")
        var address: String? = null,
        @field:JsonProperty("activationCode")
        var activationCode: String? = null,
        @field:JsonProperty("confirmationCode")
        var confirmationCode: String? = null,
        @field:JsonProperty("alreadySwapped")
        var alreadySwapped: Boolean? = null
): Serializable, Parcelable {
    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match EsimInfoCreator.createFromParcel exactly, because Parcel values
     * are read back by position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(info)
        dest.writeString(address)
        dest.writeString(activationCode)
        dest.writeString(confirmationCode)
        // A null flag is written alone; otherwise a presence marker precedes the value
        val swapped = alreadySwapped
        if (swapped == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (swapped) 1 else 0)
        }
    }

    class EsimInfoCreator : Parcelable.Creator<EsimInfo> {
        override fun createFromParcel(parcel: Parcel): EsimInfo {
            parcel.let {
                val info = parcel?.readString()
                val address = parcel?.readString()
                val activationCode = parcel?.readString()
                val confirminationCode = parcel?.readString()
                // Follows the marker scheme: a 0 marker gives null without reading further; a 1
                // marker followed by 0 gives false, and followed by 1 gives true.
                val alreadySwappedProcessed = if (parcel?.readInt() == 0) null else parcel?.readInt() != 0
                return EsimInfo(info, address, activationCode, confirminationCode, alreadySwappedProcessed)
            }
        }

        override fun newArray(p0: Int): Array<EsimInfo?> {
            return arrayOfNulls(p0)
        }

    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which Android looks up by name to
         * rebuild EsimInfo from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EsimInfo> = EsimInfoCreator()
    }
}
