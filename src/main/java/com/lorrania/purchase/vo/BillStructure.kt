/*
 * Bill layout holding an optional list of presentation media entries.
 */
package com.lorrania.purchase.vo

data class BillStructure(

	val presentationMedia: List<PresentationMedia>? = null
)
