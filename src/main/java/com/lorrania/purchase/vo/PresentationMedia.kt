/*
 * Named presentation media entry with optional description; every field nullable.
 */
package com.lorrania.purchase.vo

data class PresentationMedia(

	val description: String? = null,

	val name: String? = null
)
