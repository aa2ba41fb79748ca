package com.ixvoza.mCare.model.types

/**
 * Kind of payment journey that the payments link opens, carried as the int extra or query
 * parameter PAYMENT_TYPE.
 */
enum class PaymentType2(val value: Int) {
    TOPUP(0),
    PAY(1),
    AUTOMATIC_TOPUP(2),
    RECURRING_TOPUP(3)
}
