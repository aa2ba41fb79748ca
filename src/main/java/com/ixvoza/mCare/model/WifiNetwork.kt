/*
 * Holds one Wi-Fi network's frequency list, guest flag, SSID and password, and is both
 * Serializable and Parcelable. writeToParcel and the Parcel constructor must agree on field order:
 * the string list, the guest flag, then ssid and password.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class WifiNetwork
(

    var frequency: List<String>? = null,

    var guest: Boolean? = null,

    var ssid: String? = null,

    var password: String? = null
    ) : Serializable, Parcelable {
    constructor(parcel: Parcel) : this(
    parcel.createStringArrayList(),
    // A leading 0 marks a null flag; otherwise the value follows as 0/1
    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
    parcel.readString(),
    parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written so that createStringArrayList reads it back as null.
        parcel.writeStringList(frequency)
        // A local copy allows a smart cast to Boolean, which the mutable property does not. For
        // example, null writes 0, true writes 1 then 1, and false writes 1 then 0.
        val guest = this.guest
        if (guest == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (guest) 1 else 0)
        }
        parcel.writeString(ssid)
        parcel.writeString(password)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WifiNetwork> {
        override fun createFromParcel(parcel: Parcel): WifiNetwork {
            return WifiNetwork(parcel)
        }

        override fun newArray(size: Int): Array<WifiNetwork?> {
            return arrayOfNulls(size)
        }
    }

}
