/*
 * Stand-in for Adyen Drop-in (the Adyen SDK is a payment service that can't be had here). No card form is
 * shown: unless a test's own call hands it the data a shopper would enter (setPaymentComponentData), a
 * session ends refused (DropInResult.Error). With that data it runs the configured DropInService's payments
 * call (and its details call when the service asks for a further step) and ends with the service's result.
 * The result reaches the caller's onActivityResult under DROP_IN_REQUEST_CODE, as drop-in's activity would.
 */
package com.adyen.checkout.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.adyen.checkout.components.model.PaymentMethodsApiResponse;
import com.adyen.checkout.dropin.service.DropInService;
import com.adyen.checkout.dropin.service.DropInServiceResult;

import org.json.JSONObject;

import java.lang.reflect.Method;

public final class DropIn {
    public static final int DROP_IN_REQUEST_CODE = 529;
    private static final String RESULT_FINISHED = "dropin_finished";
    private static final String RESULT_ERROR = "dropin_error";
    private static final String REFUSED = "Refused";

    private static JSONObject paymentComponentData;
    private static JSONObject detailsData;

    private DropIn() {
    }

    /** For tests only: the shopper's payment data for the next session (null: the session ends refused). */
    public static void setPaymentComponentData(JSONObject payment, JSONObject details) {
        paymentComponentData = payment;
        detailsData = details;
    }

    public static void startPayment(Activity activity, PaymentMethodsApiResponse paymentMethodsApiResponse,
                                    DropInConfiguration configuration, Intent resultHandlerIntent) {
        run(configuration, data -> {
            try {
                Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                method.setAccessible(true);
                method.invoke(activity, DROP_IN_REQUEST_CODE, Activity.RESULT_OK, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static void startPayment(Fragment fragment, PaymentMethodsApiResponse paymentMethodsApiResponse,
                                    DropInConfiguration configuration, Intent resultHandlerIntent) {
        run(configuration, data -> fragment.onActivityResult(DROP_IN_REQUEST_CODE, Activity.RESULT_OK, data));
    }

    /** The result of a drop-in session, or null when the activity result is not one. */
    public static DropInResult handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != DROP_IN_REQUEST_CODE) {
            return null;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            return new DropInResult.CancelledByUser();
        }
        if (data.hasExtra(RESULT_FINISHED)) {
            return new DropInResult.Finished(data.getStringExtra(RESULT_FINISHED));
        }
        return new DropInResult.Error(data.getStringExtra(RESULT_ERROR));
    }

    private interface Delivery {
        void deliver(Intent data);
    }

    private static void run(DropInConfiguration configuration, Delivery delivery) {
        JSONObject payment = paymentComponentData;
        JSONObject details = detailsData;
        paymentComponentData = null;
        detailsData = null;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Intent data = new Intent();
            try {
                DropInServiceResult result = payment == null ? new DropInServiceResult.Error(REFUSED) : call(configuration, payment, details);
                if (result instanceof DropInServiceResult.Finished) {
                    data.putExtra(RESULT_FINISHED, ((DropInServiceResult.Finished) result).getResult());
                } else if (result instanceof DropInServiceResult.Error) {
                    data.putExtra(RESULT_ERROR, ((DropInServiceResult.Error) result).getReason());
                } else {
                    data.putExtra(RESULT_ERROR, REFUSED);
                }
            } catch (Exception e) {
                data.putExtra(RESULT_ERROR, String.valueOf(e.getMessage()));
            }
            main.post(() -> delivery.deliver(data));
        }, "DropIn").start();
    }

    private static DropInServiceResult call(DropInConfiguration configuration, JSONObject payment, JSONObject details) throws Exception {
        DropInService service = configuration.getServiceClass().getDeclaredConstructor().newInstance();
        DropInServiceResult result = service.makePaymentsCall(payment);
        if (result instanceof DropInServiceResult.Action) {
            // Without the shopper's answer to the further step the payment stays unpaid.
            result = details == null ? new DropInServiceResult.Error(REFUSED) : service.makeDetailsCall(details);
        }
        return result;
    }
}
