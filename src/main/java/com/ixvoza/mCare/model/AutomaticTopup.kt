/*
 * Carries an automatic top-up record between Android components by writing it into a Parcel and
 * rebuilding it from one. writeToParcel writes the fields in a fixed order and puts a 1 or 0
 * presence flag before each nullable list or Int. The creator reads them back in exactly that
 * order, so both sides must change together. Enums are stored by their constant names.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import com.ixvoza.mCare.model.types.SubscriptionStatus
import com.ixvoza.mCare.model.types.TopupPeriodicity

data class AutomaticTopup(

        var id: String? = null,

        var msisdn: String? = null,

        var body: List<GenericText>? = null,

        var status: SubscriptionStatus = SubscriptionStatus._UNKNOWN,

        var frequency: TopupPeriodicity = TopupPeriodicity.THRESHOLD,

        var day: Int? = 0,

        var thresholdBalance: Int? = 0,

        var amount: Int? = 0,

        var paymentMethodToken: String? = null

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.id)
        out.writeString(this.msisdn)
        // A null list is written as a single 0 flag; otherwise flag 1, the size, then each
        // element, so a two-item body writes 1, 2, item, item.
        if (body == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(body?.size!!)
            for (genericText in body!!) {
                out.writeParcelable(genericText, flags)
            }
        }
        // Renaming an enum constant breaks reading parcels that were written with the old name.
        out.writeString(status.name)
        out.writeString(frequency.name)
        // For day = 5 this writes 1 then 5, while null writes only 0 and nothing after it.
        if (day == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(day!!)
        }
        if (thresholdBalance == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(thresholdBalance!!)
        }
        if (amount == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(amount!!)
        }
        out.writeString(this.paymentMethodToken)
    }

    class AutomaticTopupCreator : Parcelable.Creator<AutomaticTopup> {
        override fun createFromParcel(parcel: Parcel): AutomaticTopup {
            val id: String? = parcel.readString()
            val msisdn: String? = parcel.readString()
            // The size and elements are read only when the flag is nonzero.
            val body: List<GenericText>? = if (parcel.readInt() == 0) null else {
                val sizeOfConsents = parcel.readInt()
                val consentsList = ArrayList<GenericText>(sizeOfConsents)
                for (i in 0 until sizeOfConsents) {
                    // A null element throws here instead of entering the list.
                    consentsList.add(parcel.readParcelable(AutomaticTopup::class.java.classLoader)!!)
                }
                consentsList
            }
            // valueOf throws if the stored name matches no constant, and !! throws if the string
            // is absent.
            val status: SubscriptionStatus = SubscriptionStatus.valueOf(parcel.readString()!!) as SubscriptionStatus
            val frequency: TopupPeriodicity = TopupPeriodicity.valueOf(parcel.readString()!!) as TopupPeriodicity
            val day: Int? = if (parcel.readInt() == 0) null else {
                parcel.readInt()
            }
            val thresholdBalance: Int? = if (parcel.readInt() == 0) null else {
                parcel.readInt()
            }
            val amount: Int? = if (parcel.readInt() == 0) null else {
                parcel.readInt()
            }
            val paymentMethodToken: String? = parcel.readString()
            return AutomaticTopup(id, msisdn, body, status, frequency, day, thresholdBalance, amount, paymentMethodToken)
        }

        override fun newArray(size: Int): Array<out AutomaticTopup?>? {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where the Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AutomaticTopup> = AutomaticTopupCreator()
    }
}
