/*
 * Holds one stored card's identifiers, display data, token and removability as nullable fields and
 * passes it between components as a Parcelable. writeToParcel emits the ten strings in declaration
 * order and then removable as a flag-plus-value pair. CreditCardCreator reads the same sequence
 * back, so any field added or reordered has to change both methods together.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class CreditCard(
    var id: String? = null,
    var lastFourDigits: String? = null,
    var mask: String? = null,
    var brand: String? = null,
    var expirationDate: String? = null,
    var originalExpirationDate: String? = null,
    var state: String? = null,
    var tokenType: String? = null,
    var token: String? = null,
    var issuer: String? = null,
    var removable: Boolean? = null
) : Parcelable {

    class CreditCardCreator : Parcelable.Creator<CreditCard> {
        /**
         * Each readString lands in the constructor parameter at the same position as the matching
         * writeString, so the two lists must stay aligned.
         */
        override fun createFromParcel(parcel: Parcel) =
            CreditCard(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )

        override fun newArray(size: Int): Array<CreditCard?> = arrayOfNulls(size)

    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CreditCard> =
            CreditCardCreator()
    }

    override fun toString(): String {
        return (
                "CreditCardItem(" +
                        "id=" + id + ", " +
                        "lastFourDigits=" + lastFourDigits + ", " +
                        "mask=" + mask + ", " +
                        "brand=" + brand + ", " +
                        "expirationDate=" + expirationDate + ", " +
                        "originalExpirationDate=" + originalExpirationDate + ", " +
                        "state=" + state + ", " +
                        "tokenType=" + tokenType + ", " +
                        "token=" + token + ", " +
                        "issuer=" + issuer + ", " +
                        "removable=" + removable + ")"
                )
    }

    override fun describeContents() = 0


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(lastFourDigits)
        dest.writeString(mask)
        dest.writeString(brand)
        dest.writeString(expirationDate)
        dest.writeString(originalExpirationDate)
        dest.writeString(state)
        dest.writeString(tokenType)
        dest.writeString(token)
        dest.writeString(issuer)

        // Boolean? has no direct Parcel slot, so a leading 0 marks null and a leading 1 is
        // followed by 1 or 0. For example, false writes 1,0, and the reader's first readInt of 1
        // then sees 0 and rebuilds false.
        if (removable == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (removable!!) 1 else 0)
        }
    }


}
