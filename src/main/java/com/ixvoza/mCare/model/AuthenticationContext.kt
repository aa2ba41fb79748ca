/*
 * Holds optional HTTP headers and cookie strings, both null until set.
 */
package com.ixvoza.mCare.model

data class AuthenticationContext(var httpHeaders: ArrayList<HttpHeader>? = null,
                                 var cookies: ArrayList<String>? = null)
