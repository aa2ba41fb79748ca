/*
 * Stand-in for Adyen Checkout's PaymentMethodsApiResponse (the Adyen SDK is a payment service that can't be
 * had here): the payment methods of a /paymentMethods answer, read from its "paymentMethods" array.
 */
package com.adyen.checkout.components.model;

import com.adyen.checkout.components.model.paymentmethods.PaymentMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodsApiResponse {
    public static final Serializer SERIALIZER = new Serializer();

    private List<PaymentMethod> paymentMethods;

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public static final class Serializer {
        public PaymentMethodsApiResponse deserialize(JSONObject json) {
            PaymentMethodsApiResponse response = new PaymentMethodsApiResponse();
            JSONArray methods = json.optJSONArray("paymentMethods");
            if (methods != null) {
                List<PaymentMethod> list = new ArrayList<>();
                for (int i = 0; i < methods.length(); i++) {
                    JSONObject method = methods.optJSONObject(i);
                    PaymentMethod paymentMethod = new PaymentMethod();
                    if (method != null) {
                        paymentMethod.setType(method.optString("type", null));
                        paymentMethod.setName(method.optString("name", null));
                    }
                    list.add(paymentMethod);
                }
                response.setPaymentMethods(list);
            }
            return response;
        }
    }
}
