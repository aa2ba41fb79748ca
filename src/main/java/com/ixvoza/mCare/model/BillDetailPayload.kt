/*
 * Holds the details of one bill and lets them be passed between Android components as a
 * Parcelable. The secondary constructor copies every field from a BillResponse but takes the bill
 * id as a separate argument. writeToParcel writes the fields in a fixed order, and
 * BillDetailPayloadCreator must read them back in exactly that order. Nested objects written
 * through their own writeToParcel, and both lists, are preceded by a 0 or 1 presence flag. Each
 * list also carries its element count.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.model.responses.BillResponse
import java.util.ArrayList

data class BillDetailPayload(
        var billId: String? = null,
        var title: GenericText? = null,
        var interval: GenericText? = null,
        var amount: GenericText? = null,
        var value: Int = 0,
        var paymentInfo: BillDetailPaymentInfo? = null,
        var firstPagePDF: String? = null,
        var detailsPagePDF: String? = null,
        var groupedInfo: List<BillDetailGroupedInfo>? = null,
        var totalsInfo: List<BillDetailTotals>? = null,
        var billFormatUpdateInfo: BillFormatUpdate? = null,
        var accountAccessDisclaimer: GenericText? = null
): Parcelable {


    /**
     * The bill id comes from the caller rather than from result, so the same response can be
     * tagged with whichever id was requested.
     */
    constructor(result: BillResponse, billId: String)
            : this(
            billId,
            result.title,
            result.interval,
            result.amount,
            result.value,
            result.paymentInfo,
            result.firstPagePDF,
            result.detailsPagePDF,
            result.groupedInfo,
            result.totalsInfo,
            result.billFormatUpdateInfo,
            result.accountAccessDisclaimer
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of writes here must mirror createFromParcel field for field; swapping or adding a
     * write on only one side shifts every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(billId)
        out.writeParcelable(title, flags)
        out.writeParcelable(interval, flags)
        out.writeParcelable(amount, flags)
        out.writeInt(value)
        // A 1 or 0 flag is needed because calling writeToParcel directly writes no null marker,
        // unlike writeParcelable. The reader checks the flag before calling the matching CREATOR.
        if (paymentInfo == null) out.writeInt(0) else {
            out.writeInt(1)
            paymentInfo?.writeToParcel(out, flags)
        }

        out.writeString(firstPagePDF)
        out.writeString(detailsPagePDF)

        // A list is written as flag, size, then each element; two groups give 1, 2, group one,
        // group two. An empty list writes 1, 0 and reads back as an empty list, not null.
        if (groupedInfo == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(groupedInfo!!.size)
            groupedInfo!!.forEach { it.writeToParcel(out, flags) }
        }

        if(totalsInfo == null) out.writeInt(0) else {
            out.writeInt(1)
            out.writeInt(totalsInfo!!.size)
            totalsInfo!!.forEach { it.writeToParcel(out, flags) }
        }

        if (billFormatUpdateInfo == null) out.writeInt(0) else {
            out.writeInt(1)
            billFormatUpdateInfo?.writeToParcel(out, flags)
        }

        out.writeParcelable(accountAccessDisclaimer, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BillDetailPayload> = BillDetailPayloadCreator()
    }

    class BillDetailPayloadCreator: Parcelable.Creator<BillDetailPayload> {
        override fun createFromParcel(p0: Parcel): BillDetailPayload {
            // This class's loader is passed to readParcelable so it can resolve the stored
            // Parcelable classes of the GenericText fields.
            val cl = BillDetailPayload::class.java.classLoader
            return BillDetailPayload(
                    p0.readString(),
                    p0.readParcelable(cl),
                    p0.readParcelable(cl),
                    p0.readParcelable(cl),
                    p0.readInt(),
                    if(p0.readInt() ==0) null else BillDetailPaymentInfo.CREATOR.createFromParcel(p0),
                    p0.readString(),
                    p0.readString(),
                    if(p0.readInt() ==0) null else {
                        // The size read here sets the list's starting capacity and the loop count.
                        val groupedInfoSize = p0.readInt()
                        val list : ArrayList<BillDetailGroupedInfo> = ArrayList(groupedInfoSize)
                        (0 until groupedInfoSize).forEach{ list.add(BillDetailGroupedInfo.CREATOR.createFromParcel(p0)) }
                        list
                   },
                   if(p0.readInt() ==0) null else {
                       val totalsInfoSize = p0.readInt()
                       val list : ArrayList<BillDetailTotals> = ArrayList(totalsInfoSize)
                       (0 until totalsInfoSize).forEach{ list.add(BillDetailTotals.CREATOR.createFromParcel(p0)) }
                       list
                   },
                    if(p0.readInt() ==0) null else BillFormatUpdate.CREATOR.createFromParcel(p0),
                    p0.readParcelable(cl)
            )
        }

        /**
         * Returns an array of the requested length filled with nulls, as Parcelable.Creator
         * expects.
         */
        override fun newArray(p0: Int) = arrayOfNulls<BillDetailPayload?>(p0)

    }
}
