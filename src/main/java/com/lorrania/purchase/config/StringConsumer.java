/*
 * A single-method callback that receives one String through onText.
 */
package com.lorrania.purchase.config;

public interface StringConsumer {
    void onText(String value);
}
