/*
 * Makes a payment agreement Parcelable: its status, past-due value, summary, due fractions and
 * paid fractions. Each nullable field is written as a 1 or 0 presence int, followed by its value
 * only when the int is 1. Each list also writes its size before its items. PaymentAgreementCreator
 * reads everything back in exactly this order, so the writer and the reader must change together.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.model.types.PaymentMessageType

data class PaymentAgreement(
        var status: PaymentMessageType? = null,
        var pastDueValue: Long? = null,
        var summary: PaymentAgreementSummary? = null,
        var dueFractions: ArrayList<PaymentAgreementFraction>? = null,
        var paidFractions: ArrayList<PaymentAgreementFraction>? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (status == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Status is written as its enum constant name, so valueOf on the read side returns the
            // same constant. If the name is missing from PaymentMessageType there, valueOf throws
            // IllegalArgumentException.
            dest.writeString(status!!.name)
        }

        if (pastDueValue == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(pastDueValue!!)
        }

        if (summary == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The summary and each fraction write themselves inline into the same parcel. They are
            // read back with their own CREATORs at the matching position.
            summary!!.writeToParcel(dest, flags)
        }

        if (dueFractions == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // For example, two due fractions are written as 1, then 2, then two fraction records.
            // An empty list is written as 1, then 0, and reads back as an empty list rather than
            // null.
            dest.writeInt(dueFractions!!.size)
            for (fraction in dueFractions!!) {
                fraction.writeToParcel(dest, flags)
            }
        }

        if (paidFractions == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(paidFractions!!.size)
            for (fraction in paidFractions!!) {
                fraction.writeToParcel(dest, flags)
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PaymentAgreement> = PaymentAgreementCreator()
    }

    class PaymentAgreementCreator : Parcelable.Creator<PaymentAgreement> {
        override fun createFromParcel(source: Parcel): PaymentAgreement {
            val statusValue = source.readInt()
            // A presence flag of 0 means null. Otherwise the next string is the constant name
            // written by writeToParcel.
            val statusValue2 = if (statusValue == 0) null else PaymentMessageType.valueOf(source.readString()!!)

            val pastDueValue2 = if (source.readInt() == 0) null else source.readLong()

            val summary = if (source.readInt() == 0) null else PaymentAgreementSummary.CREATOR.createFromParcel(source)

            val dueFractions2 = if (source.readInt() == 0) null else {
                val size = source.readInt()
                val dueFractions = ArrayList<PaymentAgreementFraction>(size)
                for (i in 0 until size) {
                    dueFractions.add(PaymentAgreementFraction.CREATOR.createFromParcel(source))
                }
                dueFractions
            }

            val paidFractions2 = if (source.readInt() == 0) null else {
                val size = source.readInt()
                val paidFractions = ArrayList<PaymentAgreementFraction>(size)
                for (i in 0 until size) {
                    paidFractions.add(PaymentAgreementFraction.CREATOR.createFromParcel(source))
                }
                paidFractions
            }
            return PaymentAgreement(
                    status = statusValue2,
                    pastDueValue = pastDueValue2,
                    summary = summary,
                    dueFractions = dueFractions2,
                    paidFractions = paidFractions2
            )
        }

        override fun newArray(size: Int): Array<PaymentAgreement?> {
            return arrayOfNulls(size)
        }
    }
}
