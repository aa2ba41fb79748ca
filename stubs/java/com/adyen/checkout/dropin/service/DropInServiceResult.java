/*
 * Stand-in for Adyen Drop-in's DropInServiceResult (the Adyen SDK is a payment service that can't be had
 * here): what the app's DropInService answers to a payments or details call.
 */
package com.adyen.checkout.dropin.service;

public abstract class DropInServiceResult {
    private DropInServiceResult() {
    }

    /** The payment is over; the result goes back to the app as DropInResult.Finished. */
    public static final class Finished extends DropInServiceResult {
        private final String result;

        public Finished(String result) {
            this.result = result;
        }

        public String getResult() {
            return result;
        }
    }

    /** The payment needs a further step (a redirect or a challenge) described by this JSON. */
    public static final class Action extends DropInServiceResult {
        private final String action;

        public Action(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }

    public static final class Error extends DropInServiceResult {
        private final String reason;

        public Error(String reason) {
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }
    }
}
