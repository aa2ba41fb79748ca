/*
 * Holds one characteristic value string, which Gson maps from the JSON key "value".
 */
package com.lorrania.purchase.vo

import com.google.gson.annotations.SerializedName

data class ProductSpecCharacteristicValue(@SerializedName("value") val value: String? = null)
