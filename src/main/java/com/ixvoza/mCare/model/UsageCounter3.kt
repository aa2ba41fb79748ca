/*
 * Describes one usage counter as display texts, a consumption percentage, a warning flag, an icon
 * and optional lock, label and button objects, and passes it between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel share one fixed field order, so any
 * change to one must be mirrored in the other. Nested objects go through writeParcelable, which
 * also records null, and are read back with this class's class loader.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

open class UsageCounter3 (
    var counterInfoTexts: List<GenericText>? = null,
    var counterName: GenericText? = null,
    var counterCurrentValue: GenericText? = null,
    var counterCurrentUnit: GenericText? = null,
    var counterConsumptionText: GenericText? = null,
    var counterConsumptionPercentage: Double = 0.0,
    var counterConsumptionWarning: Boolean? = null,
    var counterIcon: String? = null,
    var counterLockInfo: LockScreenContent? = null,
    var counterTopLabelText: GenericText? = null,
    var counterBottomButton: ActionButton? = null
):Serializable, Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The list gets a presence flag and a size before its elements, so null and empty stay
        // distinct: two texts write 1, 2 and then two parcelables, while an empty list writes 1,
        // 0.
        if (counterInfoTexts == null) dest.writeInt(0)
        else
        {
            dest.writeInt(1)
            dest.writeInt((counterInfoTexts as List<GenericText>).size)
            for (i in counterInfoTexts as List<GenericText>) {
                dest.writeParcelable(i, flags)
            }
        }
        dest.writeParcelable(counterName,flags)
        dest.writeParcelable(counterCurrentValue,flags)
        dest.writeParcelable(counterCurrentUnit,flags)
        dest.writeParcelable(counterConsumptionText,flags)
        dest.writeDouble(counterConsumptionPercentage)
        // This uses the same flag-then-value scheme as the list, so a null warning comes back as
        // null rather than false.
        if (counterConsumptionWarning == null) dest.writeInt(0) else { dest.writeInt(1); dest.writeInt(if (counterConsumptionWarning == true) 1 else 0) }
        dest.writeString(counterIcon)
        dest.writeParcelable(counterLockInfo,flags)
        dest.writeParcelable(counterTopLabelText,flags)
        dest.writeParcelable(counterBottomButton,flags)
    }

    companion object CREATOR : Parcelable.Creator<UsageCounter3> {
        override fun createFromParcel(parcel: Parcel): UsageCounter3 {
            return UsageCounter3(
                if(parcel.readInt() == 0) null else
                {
                    // Elements are collected as nullable because readParcelable may return null,
                    // and the unchecked cast then passes the list on unchanged.
                    val ret = ArrayList<GenericText?>()
                    // The range bound reads the count once, before any element is read, so the
                    // loop consumes exactly that many parcelables.
                    for (i in 0 until parcel.readInt()) ret.add(parcel.readParcelable(UsageCounter3::class.java.classLoader))
                    @Suppress("UNCHECKED_CAST")
                    ret as List<GenericText>
                },
                parcel.readParcelable(UsageCounter3::class.java.classLoader),
                parcel.readParcelable(UsageCounter3::class.java.classLoader),
                parcel.readParcelable(UsageCounter3::class.java.classLoader),
                parcel.readParcelable(UsageCounter3::class.java.classLoader),
                parcel.readDouble(),
                if(parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readParcelable(UsageCounter3::class.java.classLoader),
                parcel.readParcelable(UsageCounter3::class.java.classLoader),
                parcel.readParcelable(UsageCounter3::class.java.classLoader)
                )
        }

        override fun newArray(size: Int): Array<UsageCounter3?> {
            return arrayOfNulls(size)
        }
    }

}
