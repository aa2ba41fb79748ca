/*
 * Holds a display profile's settings, which are a group id, a description, day and night
 * backgrounds with their start times, feature flags and a tariff action type. The profile can be
 * stored through Java serialization or Android parcels. The nullable flags are read through
 * getters that treat null as false, while the id and the action type string are turned into enums
 * by helper lookups. writeToParcel and the creator must agree on field order and on the two-int
 * encoding used for each nullable flag.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.model.types.TariffRequestType
import com.ixvoza.mCare.model.types.UserGroup
import java.io.Serializable

class DisplayProfile(
    var id : Long = 0,
    var red4AllProfile : kotlin.Boolean? = false,
    var description: kotlin.String? = null,
    var backgroundDay: kotlin.String? = null,
    var backgroundNight: kotlin.String? = null,
    var mva10BackgroundDay: kotlin.String? = null,
    var mva10BackgroundNight: kotlin.String? = null,
    var dayPeriodStart: kotlin.String? = null,
    var nightPeriodStart: kotlin.String? = null,
    var flexProfile : kotlin.Boolean? = false,
    var externalApps : kotlin.Boolean? = false,
    var myTariffActionType: kotlin.String? = null
) : Serializable, Parcelable {

    fun getTypeEnum(): UserGroup = UserGroup.fromLong(id)
    /**
     * Null counts as false, so a profile with no red4All value behaves like a non-red4All one.
     */
    val isRed4AllProfile: kotlin.Boolean
        get() = red4AllProfile ?: false
    val isFlexProfile: kotlin.Boolean
        get() = flexProfile  ?: false
    fun hasExternalApps(): kotlin.Boolean = externalApps ?: false
    /**
     * Passes the raw string, which may be null, to TariffRequestType.fromString.
     */
    val myTariffActionTypeEnum: TariffRequestType?
        get() = TariffRequestType.fromString(myTariffActionType)

    
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        // Each nullable flag is written as two ints. Null writes 0, true writes 1 then 1, and
        // false writes 1 then 0.
        if (red4AllProfile == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (red4AllProfile!!) 1 else 0)
        }
        out.writeString(description)
        out.writeString(backgroundDay)
        out.writeString(backgroundNight)
        out.writeString(mva10BackgroundDay)
        out.writeString(mva10BackgroundNight)
        out.writeString(dayPeriodStart)
        out.writeString(nightPeriodStart)
        if (flexProfile == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (flexProfile!!) 1 else 0)
        }
        if (externalApps == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (externalApps!!) 1 else 0)
        }
        out.writeString(myTariffActionType)
    }
    class DisplayProfileCreator : Parcelable.Creator<DisplayProfile> {
        /**
         * The arguments are evaluated left to right, which matches the write order. When a flag's
         * first int is 0, the second int is not read, just as the writer wrote none.
         */
        override fun createFromParcel(parcel: Parcel): DisplayProfile = DisplayProfile(
                parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString()
        )
        override fun newArray(size: Int): Array<DisplayProfile?> = arrayOfNulls(size)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DisplayProfile> = DisplayProfileCreator()
    }
}
