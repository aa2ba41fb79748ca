/*
 * Five entry kinds: card, delete-all button, add button, card creation, divider.
 */
package com.ixvoza.mCare.ui.custom;

public enum CardType {
    CARD,
    DELETE_ALL_BUTTON,
    ADD_BUTTON,
    CARD_CREATE,
    DIVIDER
}
