/*
 * Wraps an optional TwentyFourSevenConfig, which Jackson maps from the "twentyfoursevenmap" JSON
 * field, and makes it Parcelable and Cloneable. writeToParcel writes a 0/1 presence flag before
 * the config, and MapCreator reads that flag to decide whether to rebuild the config.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

class TwentyFourSevenMapWrapper(@field:JsonProperty("twentyfoursevenmap") var map: TwentyFourSevenConfig? = null) : Cloneable, Parcelable {

    /**
     * Object.clone makes a shallow copy, so the clone shares the same map instance.
     */
    public override fun clone(): Any = super.clone()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val map = this.map
        if (map == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            map.writeToParcel(dest, flags)
        }
    }

    class MapCreator() : Parcelable.Creator<TwentyFourSevenMapWrapper> {

        override fun newArray(size: Int): Array<TwentyFourSevenMapWrapper?> =
                arrayOfNulls<TwentyFourSevenMapWrapper>(size)

        /**
         * A flag of 0 gives a null map; any other value means the config's own data follows in the
         * parcel.
         */
        override fun createFromParcel(source: Parcel): TwentyFourSevenMapWrapper =
                TwentyFourSevenMapWrapper(
                        if (source.readInt() == 0)
                            null
                        else
                            TwentyFourSevenConfig.CREATOR.createFromParcel(source)
                )
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<TwentyFourSevenMapWrapper> = MapCreator()
    }
}
