/*
 * Holds one billing history movement and carries it across Android parcels. writeToParcel and
 * CREATOR.createFromParcel walk the fields in the same order: title, date, type, value, balance.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.model.types.BillDocumentType

/**
 * BillingInfo billing history movement
 * @param title Movement message
 * @param date Movement date
 * @param type Type of billing document
 * @param value Movement amount
 * @param balance Balance
 */
data class BillingMovement (
        var title:GenericText? =null,
        var date:Long? =null,
        var type:BillDocumentType =BillDocumentType._UNKNOWN,
        var value:Int? =0,
        var balance:Int? =0
        )  : Parcelable {


    override fun toString(): String {
        return """BillingHistoryMovement(title=$title, date=$date, type=$type, value=$value, balance=$balance)"""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(title, flags);
        // Each nullable number is written as a flag followed by its value: 1 and then the value,
        // or just 0 for null. For example, date=null writes only 0, and the reader sees 0 and
        // skips readLong.
        date?.let { out.writeInt(1); out.writeLong(it) } ?: out.writeInt(0)
        // The type is stored by its enum constant name, and createFromParcel turns it back with
        // valueOf.
        out.writeString(type.name)
        value?.let { out.writeInt(1); out.writeInt(it) } ?: out.writeInt(0)
        balance?.let { out.writeInt(1); out.writeInt(it) } ?: out.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<BillingMovement> {
        override fun createFromParcel(parcel: Parcel): BillingMovement {
            return BillingMovement(parcel.readParcelable(BillingMovement::class.java.classLoader), if(parcel.readInt()==0) null else parcel.readLong(), BillDocumentType.valueOf(parcel.readString()!!), if(parcel.readInt()==0) null else parcel.readInt(), if(parcel.readInt()==0) null else parcel.readInt())
        }

        override fun newArray(size: Int): Array<BillingMovement?> {
            return arrayOfNulls(size)
        }
    }
}
