/*
 * Gives ActivationAction a concrete type with no state of its own. ActivationAction names it as
 * the JSON default when activationType matches no listed subtype.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Implementation of [ActivationAction] with no fields
 */
class DefaultActivationAction : ActivationAction(){
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
       // The single int written here is read and discarded by createFromParcel, which keeps the
       // two sides in step.
       out.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<DefaultActivationAction> {
        override fun createFromParcel(parcel: Parcel): DefaultActivationAction {
            parcel.readInt()
            return DefaultActivationAction()
        }

        override fun newArray(size:Int) = arrayOfNulls<DefaultActivationAction>(size)
    }
}
