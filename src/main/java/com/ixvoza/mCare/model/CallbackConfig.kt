/*
 * Holds four callback settings, one per consumer, business, technical consumer and technical
 * business case, each mapped by Jackson from its JSON key, and lets them be cloned or parcelled.
 * Each slot is written as a 0/1 presence int followed, when present, by the TypedValue2's own
 * parcel data. CallbackConfigCreator reads the four slots back in the same order through
 * TypedValue2.CREATOR and passes them to the four-argument constructor.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class CallbackConfig() : Cloneable, Parcelable {

    @JsonProperty("TWENTY_FOUR_SEVEN_CALLBACK_CONSUMER")
    var callbackConsumer: TypedValue2? = null

    @JsonProperty("TWENTY_FOUR_SEVEN_CALLBACK_BUSINESS")
    var callbackBusiness: TypedValue2? = null

    @JsonProperty("TWENTY_FOUR_SEVEN_CALLBACK_TECHNICAL_CONSUMER")
    var callbackTechnicalConsumer: TypedValue2? = null

    @JsonProperty("TWENTY_FOUR_SEVEN_CALLBACK_TECHNICAL_BUSINESS")
    var callbackTechnicalBusiness: TypedValue2? = null

    constructor(
        callbackConsumer: TypedValue2?,
        callbackBusiness: TypedValue2?,
        callbackTechnicalConsumer: TypedValue2?,
        callbackTechnicalBusiness: TypedValue2?
    ) : this() {
        this.callbackConsumer = callbackConsumer
        this.callbackBusiness = callbackBusiness
        this.callbackTechnicalConsumer = callbackTechnicalConsumer
        this.callbackTechnicalBusiness = callbackTechnicalBusiness
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same four TypedValue2 objects
     * with the original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    class CallbackConfigCreator: Parcelable.Creator<CallbackConfig> {
        /**
         * Arguments are evaluated left to right, and only a non-zero flag reads a TypedValue2, so
         * each slot's flag and data are consumed before the next slot's flag.
         */
        override fun createFromParcel(source: Parcel): CallbackConfig {
            return  CallbackConfig(
                if (source.readInt() == 0 ) null else TypedValue2.CREATOR.createFromParcel(source)
                , if (source.readInt() == 0 ) null else TypedValue2.CREATOR.createFromParcel(source)
                , if (source.readInt() == 0 ) null else TypedValue2.CREATOR.createFromParcel(source)
                , if (source.readInt() == 0 ) null else TypedValue2.CREATOR.createFromParcel(source)
            )
        }

        override fun newArray(size: Int): Array<CallbackConfig?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order consumer, business, technical consumer, technical business must match the
     * creator's argument order; with only callbackBusiness set, this writes 0, then 1 with its
     * type and value, then 0 and 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if( callbackConsumer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            callbackConsumer!!.writeToParcel(dest, flags)
        }
        if( callbackBusiness == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            callbackBusiness!!.writeToParcel(dest, flags)
        }
        if( callbackTechnicalConsumer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            callbackTechnicalConsumer!!.writeToParcel(dest, flags)
        }
        if( callbackTechnicalBusiness == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            callbackTechnicalBusiness!!.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallbackConfig> =
            CallbackConfigCreator()
    }

}
