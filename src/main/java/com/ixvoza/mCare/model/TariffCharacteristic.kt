/*
 * Holds a tariff characteristic as two optional strings, an icon URL and a text key, and supports
 * both Java serialization and Parcel transfer. The parcel holds the strings as iconUrl then
 * textKey.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class TariffCharacteristic(
    var iconUrl: String? = null,
    var textKey: String? = null
) : Serializable, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "TariffDetailCharacteristic(iconUrl=$iconUrl, textKey=$textKey)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // writeString accepts null, so a missing value comes back as null.
        writeString(iconUrl)
        writeString(textKey)
    }

    class TariffCharacteristicCreator : Parcelable.Creator<TariffCharacteristic> {
        override fun createFromParcel(source: Parcel): TariffCharacteristic {
            // Kotlin evaluates arguments left to right, so the first read fills iconUrl, matching
            // the write order.
            return TariffCharacteristic(source.readString(), source.readString())
        }

        override fun newArray(size: Int): Array<TariffCharacteristic?> {
            return arrayOfNulls(size)
        }
    }

    companion object CREATOR : Parcelable.Creator<TariffCharacteristic> by TariffCharacteristicCreator()
}
