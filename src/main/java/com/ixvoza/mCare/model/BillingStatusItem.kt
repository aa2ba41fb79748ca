/*
 * A billing status entry with four optional texts, a payment message status, an optional list of
 * totals rows and an optional integer, made Parcelable so it can travel in Android intents and
 * bundles. writeToParcel writes the fields in a fixed order and CREATOR reads them back in exactly
 * that order, so adding or reordering a field means changing both together.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.model.types.PaymentMessageType

data class BillingStatusItem(
    var title: GenericText? = null,
    var subtitle: GenericText? = null,
    var content: GenericText? = null,
    var footer: GenericText? = null,
    var status: PaymentMessageType = PaymentMessageType._UNKNOWN,
    var details: MutableList<BillingStatusTotalsItem>? = null,
    var value: Int? = 0
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(title, flags)
        dest.writeParcelable(subtitle, flags)
        dest.writeParcelable(content, flags)
        dest.writeParcelable(footer, flags)
        // The status is written by enum constant name and rebuilt with valueOf, so the reader
        // fails with an exception if the name has no matching PaymentMessageType constant.
        dest.writeString(status.name)
        // Each nullable field is preceded by a presence flag (0 = null, 1 = present)
        when (val details = details) {
            null ->
                dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                // The size goes before the items so the reader knows how many to read; a two-item
                // list writes 1, then 2, then both items.
                dest.writeInt(details.size)
                for (item in details) {
                    // Items are written inline with no class name, so the reader must rebuild them
                    // through BillingStatusTotalsItem.CREATOR rather than readParcelable.
                    item.writeToParcel(dest, flags)
                }
            }
        }
        when (val value = value) {
            null ->
                dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(value)
            }
        }
    }


    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        final val CREATOR: Parcelable.Creator<BillingStatusItem> = object : Parcelable.Creator<BillingStatusItem> {
            override fun createFromParcel(source: Parcel): BillingStatusItem {
                val title = source.readParcelable<GenericText>(BillingStatusItem::class.java.classLoader)
                val subtitle = source.readParcelable<GenericText>(BillingStatusItem::class.java.classLoader)
                val content = source.readParcelable<GenericText>(BillingStatusItem::class.java.classLoader)
                val footer = source.readParcelable<GenericText>(BillingStatusItem::class.java.classLoader)
                val status = PaymentMessageType.valueOf(source.readString()!!)
                val details: MutableList<BillingStatusTotalsItem>? = if (source.readInt() == 0) {
                    null
                } else {
                    val size = source.readInt()
                    val list = ArrayList<BillingStatusTotalsItem>(size)
                    var i = 0
                    // Reads exactly the written count of items; a count of 0 yields an empty list,
                    // not null.
                    while (i != size) {
                        list.add(BillingStatusTotalsItem.CREATOR.createFromParcel(source))
                        i++
                    }
                    list
                }
                // The flag is read first; a flag of 1 followed by 7 gives 7, while a lone 0 gives
                // null.
                val value = if (source.readInt() == 0) null else source.readInt()
                return BillingStatusItem(title, subtitle, content, footer, status, details, value)
            }

            override fun newArray(size: Int): Array<BillingStatusItem?> = arrayOfNulls(size)
        }
    }
}
