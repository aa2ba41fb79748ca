/*
 * Plain constants naming card placements, with no attached values.
 */
package com.ixvoza.mCare.model.types;

public enum CardPlacement {
    FHC_CARD_CC,
    FHC_HEADER_LEVEL_2,
    HAPPY_HEADER_LEVEL_2
}
