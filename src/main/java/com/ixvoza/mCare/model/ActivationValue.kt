package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class ActivationValue() : ActivationAction() {

    @JsonProperty("activationValue")
    var value: String? = null

    class ActivationValueCreator : Parcelable.Creator<ActivationValue> {
        override fun createFromParcel(source: Parcel): ActivationValue {
            // Only value is restored. Nothing from ActivationAction is written or read, so
            // inherited state is not carried through a parcel.
            return ActivationValue(source.readString())
        }

        override fun newArray(size: Int): Array<ActivationValue?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must stay in step with ActivationValueCreator, which reads exactly one string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
    }

    constructor(value: String?) : this() {
        this.value = value
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivationValue> =
            ActivationValueCreator()
    }

}
