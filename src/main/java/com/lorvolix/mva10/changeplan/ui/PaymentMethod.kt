/*
 * One payment method row: a drawable resource icon and its label.
 */
package com.lorvolix.mva10.changeplan.ui

import androidx.annotation.DrawableRes

data class PaymentMethod(
        @DrawableRes
        val icon: Int,
        val text: String
)
