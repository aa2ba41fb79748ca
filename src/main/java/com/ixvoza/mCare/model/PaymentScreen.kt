/*
 * Holds a payment screen's content (texts, action buttons, a two-column table and several cent
 * amounts) and lets it pass between Android components as a Parcel or by Java serialization.
 * writeToParcel writes every field in one fixed order, and PaymentScreenCreator.createFromParcel
 * reads them back in that same order before calling the constructor positionally. Nullable lists
 * and nullable Ints carry a leading 0/1 presence flag, and lists also carry a size. CREATOR
 * exposes the creator to the Android runtime, so both methods must change together whenever a
 * field is added or reordered.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Amounts are whole cents held in Int, and every field has a default, so a screen can be built
 * empty and filled in later.
 */
public class PaymentScreen(
        var body: List<GenericText>? = null,
        var buttons: List<ActionButton>? = null,
        var buttonsHeader: GenericText? = null,
        var isFirstChange: Boolean = false,
        var isShowMonthlyValue: Boolean = false,
        var tableLeftColumn: List<GenericText>? = null,
        var tableRightColumn: List<Int>? = null,
        var titleScreen: GenericText? = null,
        var titleDescriptionScreen: GenericText? = null,
        var subtitleScreen: GenericText? = null,
        var descriptionScreen: GenericText? = null,
        var amountToPayInCents: Int = 0,
        var actualBalanceInCents: Int = 0,
        var amountMissingInCents: Int = 0,
        var totalAmountInCents: Int = 0,
        var renovationAmountInCents: Int? = null,
        var paymentFrequency: Int? = null,
        var fisId: String = ""
) : Serializable, Parcelable {

    /**
     * Zero reports no special contents, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here has a matching read at the same position in createFromParcel, so a missing
     * or swapped write shifts every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // A list is written as a flag, then a size, then its elements. A null body writes just 0,
        // two texts write 1, 2 and both texts, and an empty list writes 1, 0 and comes back empty
        // rather than null.
        if (body == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(body!!.size)
            for (aTextBody in body!!) {
                out.writeParcelable(aTextBody, flags)
            }
        }
        if (buttons == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(buttons!!.size)
            for (anAction in buttons!!) {
                out.writeParcelable(anAction, flags)
            }
        }
        // No flag is needed here because writeParcelable records a null itself and readParcelable
        // returns null for it.
        out.writeParcelable(buttonsHeader, flags)
        // Booleans go out as 1 or 0 and are read back as any value not equal to zero.
        out.writeInt(if (isFirstChange) 1 else 0)
        out.writeInt(if (isShowMonthlyValue) 1 else 0)
        if (tableLeftColumn == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(tableLeftColumn!!.size)
            for (aString in tableLeftColumn!!) {
                out.writeParcelable(aString, flags)
            }
        }
        if (tableRightColumn == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(tableRightColumn!!.size)
            // The right column holds bare Ints, so each element uses writeInt instead of
            // writeParcelable.
            for (aString in tableRightColumn!!) {
                out.writeInt(aString)
            }
        }
        out.writeParcelable(titleScreen, flags)
        out.writeParcelable(titleDescriptionScreen, flags)
        out.writeParcelable(subtitleScreen, flags)
        out.writeParcelable(descriptionScreen, flags)
        // The four cent amounts are non-null and take one int each, with no flag.
        out.writeInt(amountToPayInCents)
        out.writeInt(actualBalanceInCents)
        out.writeInt(amountMissingInCents)
        out.writeInt(totalAmountInCents)
        // A null amount writes only 0, while 1500 writes 1 and then 1500, so the reader knows
        // whether a second int follows.
        if (renovationAmountInCents == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(renovationAmountInCents!!)
        }

        if (paymentFrequency == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(paymentFrequency!!)
        }

        // This is written last, so it is the final read in createFromParcel.
        out.writeString(fisId)

    }

    class PaymentScreenCreator : Parcelable.Creator<PaymentScreen> {
        override fun createFromParcel(parcel: Parcel): PaymentScreen {
            val bodyCheck: Int = parcel.readInt()
            var aBody : ArrayList<GenericText>? = null
            if (bodyCheck != 0) {
                val bodySize: Int = parcel.readInt()
                aBody = ArrayList<GenericText>(bodySize)
                for (x in 0 until bodySize) {
                    // The list type allows no null elements, so !! turns an unexpected null in the
                    // parcel into an immediate exception.
                    aBody.add(parcel.readParcelable<GenericText>(PaymentScreen::class.java.classLoader)!!)
                }
            }
            var anAction : ArrayList<ActionButton>? = null
            val actionCheck = parcel.readInt()
            if (actionCheck != 0) {
                val actionSize = parcel.readInt()
                anAction = ArrayList<ActionButton>(actionSize)
                for (x in 0 until actionSize) {
                    anAction.add(parcel.readParcelable<ActionButton>(PaymentScreen::class.java.classLoader)!!)
                }
            }
            val headerString : GenericText? = parcel.readParcelable<GenericText>(PaymentScreen::class.java.classLoader)
            val change = parcel.readInt() != 0
            val isMonthly = parcel.readInt() != 0
            var tableLeftString : ArrayList<GenericText>? = null
            val tableLeftCheck = parcel.readInt()
            if (tableLeftCheck != 0) {
                val tableLeftSize = parcel.readInt()
                tableLeftString = ArrayList<GenericText>(tableLeftSize)
                for (x in 0 until tableLeftSize) {
                    tableLeftString!!.add(parcel.readParcelable<GenericText>(PaymentScreen::class.java.classLoader)!!)
                }
            }
            var tableRightString : ArrayList<Int>? = null
            val tableRightCheck = parcel.readInt()
            if (tableRightCheck != 0) {
                val tableRightSize = parcel.readInt()
                tableRightString = ArrayList<Int>(tableRightSize)
                for (x in 0 until tableRightSize) {
                    tableRightString!!.add(parcel.readInt())
                }
            }
            val title : GenericText? = parcel.readParcelable<GenericText>(PaymentScreen::class.java.classLoader)
            val titleDescription : GenericText? = parcel.readParcelable<GenericText>(PaymentScreen::class.java.classLoader)
            val subTitle : GenericText? = parcel.readParcelable<GenericText>(PaymentScreen::class.java.classLoader)
            val description : GenericText? = parcel.readParcelable<GenericText>(PaymentScreen::class.java.classLoader)
            // These are read in the order they were written: to pay, balance, missing, total.
            val payable = parcel.readInt()
            val balance = parcel.readInt()
            val missing = parcel.readInt()
            val total = parcel.readInt()
            var renovationAmount: Int? = null
            val isRenovationNotNull = parcel.readInt()
            if (isRenovationNotNull != 0) {
                renovationAmount = parcel.readInt()
            }
            var paymentFrequency: Int? = null
            val isPaymentFrequencyNotNull = parcel.readInt()
            if (isPaymentFrequencyNotNull != 0) {
                paymentFrequency = parcel.readInt()
            }

            val fisId: String = parcel.readString()!!
            // Arguments are positional and must follow the constructor's parameter order, because
            // several neighbouring parameters share the same type.
            return PaymentScreen(aBody, anAction, headerString, change, isMonthly, tableLeftString, tableRightString, title, titleDescription, subTitle, description, payable, balance, missing, total, renovationAmount, paymentFrequency, fisId)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<PaymentScreen?> {
            return kotlin.arrayOfNulls(size)

        }
    }


    companion object {
        @JvmField val CREATOR : Parcelable.Creator<PaymentScreen> = PaymentScreenCreator()
    }
}
