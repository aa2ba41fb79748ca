/*
 * Holds one message-centre entry; only date and action may be null.
 */
package com.ixvoza.mCare.model

data class MessageCenterMessage(val id: String, val type: String, val read: Boolean, val image: String, val title: String, val date: Long?, val action: String? = null, val body: String)
