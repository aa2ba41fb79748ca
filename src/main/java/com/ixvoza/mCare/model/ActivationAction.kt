package com.ixvoza.mCare.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.io.Serializable

/**
 * Action associated with a clickable item
 * @field activationType Type of activation action to take
 * @field behaviour The type of behaviour each action invokes
 * @field text Name or text for the action
 * @see ActivationType
 */
@JsonTypeInfo(defaultImpl = DefaultActivationAction::class, use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "activationType", visible = true)
@JsonSubTypes(JsonSubTypes.Type(name = "PRODUCT", value = ActivationInfo::class),
        JsonSubTypes.Type(name = "CLICK_2_CALL", value = ActivationValue::class),
        JsonSubTypes.Type(name = "NUMBER_2_CALL", value = ActivationValue::class),
        JsonSubTypes.Type(name = "URL", value = ActivationValue::class))
/**
 * Jackson picks the subclass from the activationType value. Types with no listed subtype, such as
 * CHANNEL, CREATESR or unknown values, fall back to DefaultActivationAction. visible=true also
 * keeps the value in the activationType field.
 */
abstract class ActivationAction (var behaviour: Behaviour?=null,  var text:String? =null , var activationType:ActivationType? = null) : Serializable, Parcelable {
    @Suppress("unused")
    enum class ActivationType(private val activationType: String) {

        /** Navigate to an internal screen */
        PRODUCT("PRODUCT"),

        /** Call the user back */
        CALLME("CLICK_2_CALL"),

        /** Navigate to CIP/Customer Service Channel screen. */
        CHANNEL("CHANNEL"),

        /** Create service requests. */
        CREATESR("CREATESR"),

        /** Call a phone number. */
        CALL("NUMBER_2_CALL"),

        /** Navigate to external web address. */
        URL("URL");


        /**
         * Returns the wire value, not the constant name, so CALLME is written and matched as
         * "CLICK_2_CALL".
         */
        override fun toString(): String {
            return activationType
        }

        companion object {
            /**
             * Matches the wire value case-insensitively and returns null for null or unrecognised
             * input instead of throwing.
             */
            @JsonCreator  @JvmStatic
            fun fromString(type: String?): ActivationType?  =
                    values().firstOrNull { it.toString().equals(type, ignoreCase = true) }
        }

    }

    enum class Behaviour(private val behaviour: String) {
        POSITIVE("positive"),
        NEGATIVE("negative");


        override fun toString(): String {
            return behaviour
        }

        /**
         * Same lookup as ActivationType: "Positive" maps to POSITIVE, and anything else maps to
         * null.
         */
        companion object {
            @JsonCreator @JvmStatic
            fun fromString(type: String?) =
                    values().firstOrNull { it.toString().equals(type, ignoreCase = true) }
        }
    }

}
