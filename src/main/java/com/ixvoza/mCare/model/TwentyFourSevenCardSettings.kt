/*
 * Carries two visibility flags for the 24/7 card. Jackson reads them from JSON under the names in
 * the JsonProperty annotations, and they travel between Android components as a Parcel. Each flag
 * is written as a 0/1 presence int followed, when present, by the flag's own parcel data.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

class TwentyFourSevenCardSettings(@field:JsonProperty("TWENTY_FOUR_SEVEN_CARD_INFORMATION") var cardInformationVisibility: VisibilityFlag? = null,
                                  @field:JsonProperty("TWENTY_FOUR_SEVEN_CARD_TECHNICAL") var cardTechnicalVisibility: VisibilityFlag? = null) : Serializable, Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (cardInformationVisibility == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // VisibilityFlag writes its own layout here, so createFromParcel must read it back
            // through VisibilityFlag.CREATOR, in the same order.
            cardInformationVisibility!!.writeToParcel(out, flags)
        }
        if (cardTechnicalVisibility == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            cardTechnicalVisibility!!.writeToParcel(out, flags)
        }
    }

    class TwentyFourSevenCardSettingsCreator : Parcelable.Creator<TwentyFourSevenCardSettings> {
        override fun createFromParcel(parcel: Parcel): TwentyFourSevenCardSettings? {
            return TwentyFourSevenCardSettings(if (parcel.readInt() == 0) null else VisibilityFlag.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else VisibilityFlag.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<TwentyFourSevenCardSettings?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcel machinery looks up by
         * that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TwentyFourSevenCardSettings> = TwentyFourSevenCardSettingsCreator()
    }
}
