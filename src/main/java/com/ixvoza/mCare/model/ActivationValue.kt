package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class ActivationValue() : ActivationAction() {

    @JsonProperty("activationValue")
    var value: String? = null

    class ActivationValueCreator : Parcelable.Creator<ActivationValue> {
        override fun createFromParcel(source: Parcel): ActivationValue {
            // The value, then ActivationAction's behaviour, text and activation type (by their
            // wire values), as writeToParcel writes them.
            return ActivationValue(source.readString()).apply {
                behaviour = Behaviour.fromString(source.readString())
                text = source.readString()
                activationType = ActivationType.fromString(source.readString())
            }
        }

        override fun newArray(size: Int): Array<ActivationValue?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must stay in step with ActivationValueCreator, which reads these four strings in this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
        dest.writeString(behaviour?.toString())
        dest.writeString(text)
        dest.writeString(activationType?.toString())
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
