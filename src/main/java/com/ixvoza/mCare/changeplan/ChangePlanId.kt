/*
 * Carries a plan id and an optional campaign context across Android parcels: writeToParcel writes
 * the id, then a 0/1 presence flag, then the context, and ChangePlanIdCreator reads them back in
 * that same order.
 */
package com.ixvoza.mCare.changeplan

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.model.PegaCampaignContext

data class ChangePlanId(val planId: String, val campaignContext: PegaCampaignContext? = null): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChangePlanId> = ChangePlanIdCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(planId)
            // A 0 means no context follows and a 1 means the context's own fields follow, so
            // writer and reader must stay in step.
            campaignContext.let {
                if(it == null) {
                    out.writeInt(0)
                }
                else {
                    out.writeInt(1)
                    it.writeToParcel(out, flags)
                }
            }
        }
    }


    class ChangePlanIdCreator: Parcelable.Creator<ChangePlanId> {
        override fun createFromParcel(parcel: Parcel): ChangePlanId {
            // The !! throws if the id was parcelled as null.
            return ChangePlanId(
                parcel.readString()!!,
                parcel.readInt().let { if(it == 0) null else PegaCampaignContext.CREATOR.createFromParcel(parcel) }
            )
        }

        override fun newArray(size: Int): Array<ChangePlanId?> {
            return  arrayOfNulls(size)
        }
    }
}
