/*
 * Three top-up message kinds, in fixed declaration and ordinal order.
 */
package com.ixvoza.mCare.ui.custom;

public enum TopupMessageType {
    UNKNOWN,
    TOPUP,
    EMPTY_DISCLAIMER
}
