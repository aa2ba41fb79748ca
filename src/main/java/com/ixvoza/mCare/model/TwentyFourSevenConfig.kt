/*
 * Groups the callback, tab and card settings read from the upper-case JSON keys, and can be cloned
 * or passed across Android Parcels. Each field is written as a presence int and then its content,
 * and the creator reads them back in the same order, so the two sides must change together.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

class TwentyFourSevenConfig(
        @field:JsonProperty("TWENTY_FOUR_SEVEN_CALLBACK")
        var twentyFourSevenCallbackMap: CallbackConfig? = null,
        @field:JsonProperty("TWENTY_FOUR_SEVEN_TABS")
        var tabs: List<TabItem>? = null,
        @field:JsonProperty("TWENTY_FOUR_SEVEN_CARDS")
        var cardsVisibility: TwentyFourSevenCardSettings? = null) : Cloneable, Parcelable {

    /**
     * Object.clone gives a shallow copy, so the clone shares the tabs list and the nested settings
     * with the original.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        if(twentyFourSevenCallbackMap == null) out.writeInt(0) else {
            out.writeInt(1)
            twentyFourSevenCallbackMap!!.writeToParcel(out, flags)
        }
        if(tabs == null) out.writeInt(0) else {
            out.writeInt(1)
            // Two tabs write 1, then 2, then each tab. An empty list writes 1, 0 and reads back as
            // an empty list rather than null.
            out.writeInt(tabs!!.size)
            for(aTabs in tabs!!)
                aTabs.writeToParcel(out, flags)
        }
        if(cardsVisibility == null) out.writeInt(0) else {
            out.writeInt(1)
            cardsVisibility!!.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TwentyFourSevenConfig> = TwentyFourSevenConfigCreator()
    }

    class TwentyFourSevenConfigCreator: Parcelable.Creator<TwentyFourSevenConfig> {
        /**
         * The tab count is read once, when the range is built, before any tab is read.
         */
        override fun createFromParcel(parcel: Parcel) = TwentyFourSevenConfig(if(parcel.readInt() == 0) null else CallbackConfig.CREATOR.createFromParcel(parcel),
                if(parcel.readInt() == 0) null else ArrayList<TabItem>().apply { for(i in 0 until parcel.readInt()) add(TabItem.CREATOR.createFromParcel(parcel)) },
                if(parcel.readInt() == 0) null else TwentyFourSevenCardSettings.CREATOR.createFromParcel(parcel))
        override fun newArray(size: Int) = arrayOfNulls<TwentyFourSevenConfig>(size)
    }
}
