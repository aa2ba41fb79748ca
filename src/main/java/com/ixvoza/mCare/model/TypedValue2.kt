/*
 * Pairs a type string with a value string, mapped by Jackson from the JSON keys type and value,
 * and lets the pair be cloned or parcelled.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class TypedValue2() : Cloneable, Parcelable {

    @JsonProperty("type")
    var type: String? = null
    @JsonProperty("value")
    var value: String? = null

    constructor(type: String?, value: String?) : this() {
        this.type = type
        this.value = value
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    class TypedValueCreator : Parcelable.Creator<TypedValue2> {
        override fun createFromParcel(source: Parcel): TypedValue2 {
            // Arguments are evaluated left to right, so the first string read becomes the type and
            // the second the value, matching writeToParcel.
            return TypedValue2(source.readString(), source.readString())
        }

        override fun newArray(size: Int): Array<TypedValue2?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TypedValue2> = TypedValueCreator()
    }

}
