/*
 * A single-method callback that is told which String value was selected.
 */
package com.lorrania.purchase.config;

public interface StringListener {
    void onValueSelected(String value);
}
