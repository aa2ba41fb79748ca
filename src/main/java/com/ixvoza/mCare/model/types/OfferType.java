/*
 * A bare enum of six constants with no mapped strings or lookup method.
 */
package com.ixvoza.mCare.model.types;

public enum OfferType {
    ADDON,
    SUPPLEMENTARY_SERVICE,
    SPENDINGLIMIT,
    OFFERS_AND_EXTRA,
    PROMOTION,
    TARIFF
}
