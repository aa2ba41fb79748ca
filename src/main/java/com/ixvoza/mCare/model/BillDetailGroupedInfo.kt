/*
 * Serializes a grouped bill section to and from an Android Parcel: three GenericText labels, a
 * list of superscript texts and a list of BillDetailParcel entries. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order, because a Parcel is read back
 * by position. Each list is preceded by a presence flag (0 for null, 1 for present) and then its
 * size, so a null list and an empty list come back as different values. Nested BillDetailParcel
 * entries are written without a class name and rebuilt through BillDetailParcel.CREATOR, so that
 * class must also keep its own write and read order matched.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class BillDetailGroupedInfo(
    var title: GenericText? = null,
    var identifier: GenericText? = null,
    var vatText: GenericText? = null,
    var superscripts: List<GenericText?>? = null,
    var parcels: List<BillDetailParcel>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(this.title, flags)
        out.writeParcelable(this.identifier, flags)
        out.writeParcelable(this.vatText, flags)
        // For example, a null list writes only 0, an empty list writes 1 then 0, and two items
        // write 1, then 2, then both items.
        if (this.superscripts == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.superscripts!!.size)
            for (item in this.superscripts!!) {
                out.writeParcelable(item, flags)
            }
        }
        if (this.parcels == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(this.parcels!!.size)
            for (item2 in this.parcels!!) {
                // This call is made directly instead of through writeParcelable, so no class name
                // comes before the entry, and the reader must use BillDetailParcel.CREATOR instead
                // of readParcelable.
                item2.writeToParcel(out, flags)
            }
        }
    }

    class Creator : Parcelable.Creator<BillDetailGroupedInfo> {

        override fun createFromParcel(`in`: Parcel): BillDetailGroupedInfo {
            val billDetailGroupedInfo = BillDetailGroupedInfo()
            billDetailGroupedInfo.title = `in`.readParcelable<Parcelable>(BillDetailGroupedInfo::class.java.classLoader) as GenericText?
            billDetailGroupedInfo.identifier = `in`.readParcelable<Parcelable>(BillDetailGroupedInfo::class.java.classLoader) as GenericText?
            billDetailGroupedInfo.vatText = `in`.readParcelable<Parcelable>(BillDetailGroupedInfo::class.java.classLoader) as GenericText?
            var size = `in`.readInt()
            var i = 0
            if (size != 0) {
                size = `in`.readInt()
                val superscripts = ArrayList<GenericText?>(size)
                for (j in 0 until size) {
                    superscripts.add(`in`.readParcelable(BillDetailGroupedInfo::class.java.classLoader))
                }
                billDetailGroupedInfo.superscripts = superscripts
            }
            if (`in`.readInt() != 0) {
                size = `in`.readInt()
                val parcels = ArrayList<BillDetailParcel>(size)
                while (i < size) {
                    parcels.add(BillDetailParcel.CREATOR.createFromParcel(`in`))
                    i++
                }
                billDetailGroupedInfo.parcels = parcels
            }
            return billDetailGroupedInfo
        }

        override fun newArray(size: Int): Array<BillDetailGroupedInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BillDetailGroupedInfo> = Creator()
    }
}
