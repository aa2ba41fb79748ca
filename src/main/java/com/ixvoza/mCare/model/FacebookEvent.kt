/*
 * Plain value holder for an event name, its parameters and a sum value, all optional strings.
 */
package com.ixvoza.mCare.model

data class FacebookEvent(val eventName : String? = null,
                    val eventParams : String? = null,
                    val valueToSum : String? = null)
