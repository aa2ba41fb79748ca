/*
 * Drop-in service for Google Pay that has the same two-step flow as the card service.
 * makePaymentsCall posts the payment JSON, amount, nif, target MSISDN and return URL, blocking on
 * the executor. It keeps the returned payment reference and answers with an Action or a Finished
 * result. makeDetailsCall then sends the follow-up payload with that reference. Unlike the card
 * flow, neither request carries a payment type from the session.
 */
package com.ixvoza.mCare.model

import android.annotation.SuppressLint
import com.adyen.checkout.dropin.service.DropInService
import com.adyen.checkout.dropin.service.DropInServiceResult
import com.adyen.checkout.redirect.RedirectComponent
import com.ixvoza.mCare.MCareApplication
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.executors.TaskExecutor
import com.ixvoza.mCare.model.requests.GooglePayPaymentDetailsRequest
import com.ixvoza.mCare.model.requests.GooglePayPaymentsRequest
import com.ixvoza.mCare.model.responses.EmptyResponse
import com.ixvoza.mCare.model.responses.PaymentDetailsResponse
import com.ixvoza.mCare.ui.base.ScreenInfo
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.json.JsonMapper
import org.json.JSONObject

class GooglePayService: DropInService() {

   /**
    * Filled in by makePaymentsCall and sent by makeDetailsCall, and it is null before the first
    * payments response.
    */
   var paymentRefId: String? = null

   @SuppressLint("CheckResult")
   override fun makeDetailsCall(actionComponentJson: JSONObject): DropInServiceResult {
      // send the payload from the additionalDetails call (redirect result) to your server
      AppLogger.logDebug(AppLogger.LogCategory.MCARE, "makeDetailsCall $actionComponentJson")
      val taskExecutor = TaskExecutor.getDefault()
      val googlePayRequest = GooglePayPaymentDetailsRequest(ScreenInfo())
      googlePayRequest.paymentReferenceId = this.paymentRefId
      googlePayRequest.targetMsisdn = Session.getInstance().uiState?.targetMsisdn
      // Re-parses the org.json text into the Gson JsonObject the request expects.
      googlePayRequest.payload = com.google.gson.JsonParser.parseString(actionComponentJson.toString()).asJsonObject
      // Blocks until the backend answers. The cast throws if the response is not an EmptyResponse.
      val response = taskExecutor.submitRequest(googlePayRequest).get() as EmptyResponse
      val responseMapper = JsonMapper.getInstance()
      val serializedObject = responseMapper.toJson(response)

      // the serialized response is handed back as a finished result in both cases
      return if ((response.statusCodeEnum.isSuccess())) {
         DropInServiceResult.Finished(serializedObject)
      } else {
         DropInServiceResult.Finished(serializedObject)
      }
   }

   @SuppressLint("CheckResult")
   override fun makePaymentsCall(paymentComponentJson: JSONObject): DropInServiceResult {
      // send the paymentMethod and required data from the paymentComponent to your server
      AppLogger.logDebug(AppLogger.LogCategory.MCARE,
                         "makeGooglePayPaymentsCall $paymentComponentJson targetMsisdn ${Session.getInstance().uiState?.targetMsisdn}")
      val taskExecutor = TaskExecutor.getDefault()
      val googlePayRequest = GooglePayPaymentsRequest(ScreenInfo())
      googlePayRequest.deeplink = RedirectComponent.getReturnUrl(MCareApplication.instance.applicationContext)
      googlePayRequest.amount = Session.getInstance().uiState?.amount
      googlePayRequest.nif = Session.getInstance().uiState?.nif

      googlePayRequest.targetMsisdn = Session.getInstance().uiState?.targetMsisdn
      googlePayRequest.payload = com.google.gson.JsonParser.parseString(paymentComponentJson.toString()).asJsonObject

      val response = taskExecutor.submitRequest(googlePayRequest).get() as PaymentDetailsResponse
      // Replaced on each payments call, including with null.
      this.paymentRefId = response.paymentReferenceIdentifier
      val responseMapper = JsonMapper.getInstance()
      val responseJson = responseMapper.toJson(response)

      // Requires detailsRequired to be exactly true and a non-null message. Otherwise the else
      // branch returns Finished.
      return if ((response.detailsRequired == true) && (response.customerNotificationMessage != null)) {
         val notificationMessage = response.customerNotificationMessage!!
         // Throws JSONException if the message is not valid JSON object text.
         val redirectResult = JSONObject(notificationMessage).toString()
         DropInServiceResult.Action(redirectResult)
      } else {
         if (response.statusCodeEnum.isSuccess()) {
            DropInServiceResult.Finished(responseJson)
         } else
            DropInServiceResult.Finished(responseJson)
      }
   }
}
