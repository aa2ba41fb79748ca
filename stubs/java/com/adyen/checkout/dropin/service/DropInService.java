/*
 * Stand-in for Adyen Drop-in's DropInService (the Adyen SDK is a payment service that can't be had here): the
 * app's subclass sends drop-in's payment data to the app's server. The stand-in DropIn creates it with its
 * no-argument constructor and calls it off the main thread.
 */
package com.adyen.checkout.dropin.service;

import org.json.JSONObject;

public abstract class DropInService {
    public abstract DropInServiceResult makePaymentsCall(JSONObject paymentComponentJson);

    public abstract DropInServiceResult makeDetailsCall(JSONObject actionComponentJson);
}
