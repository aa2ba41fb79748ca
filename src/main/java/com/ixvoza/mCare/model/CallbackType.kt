/*
 * Wraps a callback reason string; two shared instances exist, and toString returns the raw reason.
 */
package com.ixvoza.mCare.model

class CallbackType(val reason: String) {

    companion object {
        @JvmField
        val CLICK2CALL = CallbackType("Click2Call")
        @JvmField
        val CALLME = CallbackType("CallMe")
    }


    override fun toString(): String {
        return reason
    }

}
