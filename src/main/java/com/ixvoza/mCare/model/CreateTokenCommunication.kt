/*
 * Holds a communication message whose content, type, priority, status, subject, sender, receivers
 * and characteristics all default to null.
 */
package com.ixvoza.mCare.model

data class CreateTokenCommunication (

  val characteristic : List<Any>? = null,
  val content : String? = null,
  val messageType : String? = null,
  val priority : String? = null,
  val receiver : List<ReceiverContact>? = null,
  val sender : List<Any>? = null,
  val status : String? = null,
  val subject : String? = null

)
