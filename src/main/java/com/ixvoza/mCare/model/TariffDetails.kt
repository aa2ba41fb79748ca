package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.util.ArrayList

/**
 * Class containing tariff details
 *
 * @param mainTitle : main tariff title
 * @param mainDescription : main tariff description
 * @param characteristics : list of [@Class TariffCharacteristic]
 * @param supplementaryDescription : additional description of current tariff
 * @param bannerUrl : url of the banner image
 * @param extraTitle : text displayed as headline for [extraDescription]
 * @param extraDescription : extra description
 *
 * @see Serializable
 * @see Parcelable
 */
data class TariffDetails(
        var mainTitle: String? = null,
        var mainDescription: String? = null,
        var characteristics: List<TariffCharacteristic>? = null,
        var supplementaryDescription: String? = null,
        var bannerUrl: String? = null,
        var extraTitle: String? = null,
        var extraDescription: String? = null
) : Serializable, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags : Int) {
        with(out) {
            writeString(mainTitle)
            writeString(mainDescription)
            // Characteristics sit between mainDescription and supplementaryDescription, with a 1
            // or 0 flag before the size, so null stays null rather than becoming an empty list.
            if (characteristics == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(characteristics!!.size)
                for (item in characteristics!!) {
                    item.writeToParcel(out, flags)
                }
            }
            writeString(supplementaryDescription)
            writeString(bannerUrl)
            writeString(extraTitle)
            writeString(extraDescription)
        }
    }

    class TariffDetailsCreator : Parcelable.Creator<TariffDetails> {
        override fun createFromParcel(source: Parcel) = with(source) {
            val mainTitle = readString()
            val mainDescription = readString()
            var characteristics: ArrayList<TariffCharacteristic>? = null
            // Must mirror writeToParcel: flag, then size, then each entry read through
            // TariffCharacteristic.CREATOR.
            if (readInt() != 0) {
                val len0 = readInt()
                characteristics = ArrayList(len0)
                for (i in 0..(len0 - 1)) {
                    characteristics.add(TariffCharacteristic.CREATOR.createFromParcel(source))
                }
            }
            // Kotlin evaluates arguments left to right, so the four readString calls fill
            // supplementaryDescription, bannerUrl, extraTitle and extraDescription in write order.
            TariffDetails(mainTitle, mainDescription, characteristics, readString(),
                    readString(), readString(), readString())
        }

        override fun newArray(size: Int): Array<TariffDetails?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<TariffDetails> = TariffDetailsCreator()
    }
}
