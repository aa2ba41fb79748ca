/*
 * Stand-in for Adyen Checkout's Environment (the Adyen SDK is a payment service that can't be had here):
 * names the Adyen endpoint that a configuration targets.
 */
package com.adyen.checkout.core.api;

public final class Environment {
    public static final Environment TEST = new Environment("test");
    public static final Environment EUROPE = new Environment("live");

    private final String name;

    private Environment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
