/*
 * Mutable holder for a channel pack's optional name, url and logo strings.
 */
package com.ixvoza.mCare.model

data class ChannelPack(var name: String? = null, var url: String? = null, var logo: String? = null)
