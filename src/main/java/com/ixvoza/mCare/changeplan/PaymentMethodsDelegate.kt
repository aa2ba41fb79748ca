/*
 * Works as a read-only property delegate that turns the session's payment methods into
 * icon-and-label entries, rebuilding the list from Session on every read.
 */
package com.ixvoza.mCare.changeplan

import com.lorvolix.mva10.changeplan.ui.PaymentMethod
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.model.types.PaymentMethodType
import kotlin.reflect.KProperty

class PaymentMethodsDelegate {


  operator fun getValue(thisRef: Any?, property: KProperty<*>): List<PaymentMethod>? {
    val session = Session.getInstance()

    // The result is null when the session has no payment list, and an empty list gives an empty
    // result.
    return session.paymentMethods.payments?.map { payment ->
      payment.type
    }?.map {
      py ->
      when(py) {
        PaymentMethodType.CREDIT_CARD -> PaymentMethod(R.drawable.ic_credit_card_20dp, "Cartão Crédito")
        PaymentMethodType.MB_WAY -> PaymentMethod(R.drawable.ic_mb_20dp, "MB Way")
        PaymentMethodType.PAYPAL -> PaymentMethod(R.drawable.ic_method_paypal, "PayPal")
        PaymentMethodType.MB_REF -> PaymentMethod(R.drawable.ic_mb_20dp, "Referência MB")
        PaymentMethodType.MB_PHONE -> PaymentMethod(R.drawable.ic_mb_20dp, "MB Phone")
        else -> null
      }
    }?.filterNotNull()
  }
}
