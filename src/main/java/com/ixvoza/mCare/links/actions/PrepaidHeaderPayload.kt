/*
 * Carries two optional texts for a prepaid header across Android Parcels. writeToParcel writes
 * currentBalanceText, then nextMovementText, and the creator reads them back in that same order,
 * so the two must stay in step. Either text may be null.
 */
package com.ixvoza.mCare.links.actions

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.model.GenericText

data class PrepaidHeaderPayload(val currentBalanceText: GenericText?, val nextMovementText: GenericText?) :
        Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags : Int) {
        out.writeParcelable(this.currentBalanceText, flags)
        out.writeParcelable(this.nextMovementText, flags)
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<PrepaidHeaderPayload> = PrepaidHeaderPayloadCreator()
    }

    class PrepaidHeaderPayloadCreator: Parcelable.Creator<PrepaidHeaderPayload> {
        /**
         * Both reads use this class's loader to rebuild the GenericText values, assigned in write
         * order.
         */
        override fun createFromParcel(parcel: Parcel): PrepaidHeaderPayload {
            return PrepaidHeaderPayload(
                    parcel.readParcelable(PrepaidHeaderPayload::class.java.classLoader),
                    parcel.readParcelable(PrepaidHeaderPayload::class.java.classLoader))
        }

        /**
         * Arrays start filled with nulls, as the Parcelable contract expects.
         */
        override fun newArray(size: Int): Array<PrepaidHeaderPayload?> = arrayOfNulls(size)
    }
}
