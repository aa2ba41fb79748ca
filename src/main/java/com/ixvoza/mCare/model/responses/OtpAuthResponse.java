/*
 * Reuses every member of ActivatedProductsResponse unchanged, under its own final type.
 */
package com.ixvoza.mCare.model.responses;

public final class OtpAuthResponse extends ActivatedProductsResponse {

}
