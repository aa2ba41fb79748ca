/*
 * Carries a notification action type and its string between Android components as a Parcelable.
 * The parcel constructor and writeToParcel must keep the same field order, and CREATOR is what the
 * framework uses to rebuild instances.
 */
package com.tm.tasks.config

import android.os.Parcel
import android.os.Parcelable

class NotificationAction(private val actionType: NotificationTypes, private val action: String) : Parcelable {

    /**
     * Reads in writeToParcel's order; a null string becomes empty.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(NotificationTypes::class.java.classLoader) as NotificationTypes,
            parcel.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(actionType)
        dest.writeString(action)
    }

    override fun describeContents(): Int {
        return 0
    }

    enum class NotificationTypes(val label: String) {

        OPEN_URL("url"),
        OPEN_APP("app"),
        SEND_MAIL("mail"),
        NONE("");

        companion object NotificationTypesFinder {

            /**
             * Case-insensitive label match in declaration order, e.g. "MAIL" gives SEND_MAIL;
             * unknown names give NONE.
             */
            fun fromName(name: String): NotificationTypes = values().firstOrNull {
                name.equals(it.label, ignoreCase = true)
            } ?: NONE
        }
    }

    companion object CREATOR : Parcelable.Creator<NotificationAction> {
        override fun createFromParcel(parcel: Parcel): NotificationAction {
            return NotificationAction(parcel)
        }

        override fun newArray(size: Int): Array<NotificationAction?> {
            return arrayOfNulls(size)
        }
    }


}
