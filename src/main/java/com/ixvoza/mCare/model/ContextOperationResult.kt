/*
 * Carries the result of a context operation, with optional buttons, texts, a type, an icon name
 * and body entries, and moves it through Android parcels. writeToParcel and the creator must
 * handle the fields in the same order. Each list is preceded by a presence flag and a size.
 * CREATOR is what Android looks up to rebuild the object.
 */
package com.ixvoza.mCare.model

import android.os.Parcel
import android.os.Parcelable

data class ContextOperationResult(
    var buttons : ArrayList<ActionButton>? = null,
    var title : GenericText? = null,
    var description : GenericText? = null,
    var subDescription : GenericText? = null,
    var type : String? = null,
    var titleIcon : String? = null,
    var body : ArrayList<BodyContext>? = null

) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // A list is written as 0 when null; otherwise it is written as 1, then its size, then its
        // items. Two buttons give 1, 2 and then two parcelables.
        if (buttons == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(buttons!!.size)
            for (parcelable in buttons!!) {
                // writeParcelable stores each button with its class name, which is why the reader
                // uses readParcelable with a class loader.
                out.writeParcelable(parcelable, flags)
            }
        }
        out.writeParcelable(title, flags)
        out.writeParcelable(description, flags)
        out.writeParcelable(subDescription, flags)
        out.writeString(type)
        out.writeString(titleIcon)
        if (body == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(body!!.size)
            for ( item in body!! ) {
                // Body items are written inline without class information, so the reader must
                // rebuild them with BodyContext.CREATOR.
                item.writeToParcel(out,flags)
            }
        }
    }
    class ContextOperationResultCreator : Parcelable.Creator<ContextOperationResult> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): ContextOperationResult {
            // Reads the fields in exactly the order writeToParcel wrote them, so any change to one
            // side must be mirrored here.
            val buttons: ArrayList<ActionButton>? = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                // Entries are taken as read, null ones included
                val items: ArrayList<ActionButton?> = ArrayList(size)
                for ( index in 0 until size ) {
                    items.add(parcel.readParcelable(ContextOperationResult::class.java.classLoader))
                }
                items as ArrayList<ActionButton>
            }
            val title = parcel.readParcelable<GenericText>(ContextOperationResult::class.java.classLoader)
            val description = parcel.readParcelable<GenericText>(ContextOperationResult::class.java.classLoader)
            val subDescription = parcel.readParcelable<GenericText>(ContextOperationResult::class.java.classLoader)
            val type : kotlin.String?  = parcel.readString()
            val titleIcon : kotlin.String? = parcel.readString()
            val body: ArrayList<BodyContext>? = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val items: ArrayList<BodyContext> = ArrayList(size)
                for ( index in 0 until size ) {
                    items.add(BodyContext.CREATOR.createFromParcel(parcel))
                }
                items
            }
            return ContextOperationResult(buttons,title,description,subDescription,type,titleIcon ,body)
        }
        override fun newArray(size: Int): Array<ContextOperationResult?> = arrayOfNulls(size)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContextOperationResult> = ContextOperationResultCreator()
    }
}
