/*
 * Billing account record: optional id and nested bill structure, all nullable.
 */
package com.lorrania.purchase.vo

data class BillingAccount(

	val billStructure: BillStructure? = null,

	val id: String? = null
)
