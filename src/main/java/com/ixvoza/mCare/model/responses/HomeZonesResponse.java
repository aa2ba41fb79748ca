/*
 * Carries the home screen content returned by the service, split into a card layout, a list of
 * discovery cards and tray menu options, alongside the inherited status fields and message logic.
 */
package com.ixvoza.mCare.model.responses;

import java.util.List;

import com.ixvoza.mCare.model.Card;
import com.ixvoza.mCare.model.CardLayout;
import com.ixvoza.mCare.model.MenuOptions;

/**
 * HomeZones request response
 */
public class HomeZonesResponse extends BaseResponse {

    private CardLayout cardsZone;

    /**
     * No default list is created, so this is null until it is set.
     */
    private List<Card> discoveryZone;

    private MenuOptions trayZone;

    public CardLayout getCardsZone() {
        return cardsZone;
    }

    public List<Card> getDiscoveryZone() {
        return discoveryZone;
    }

    public MenuOptions getTrayZone() {
        return trayZone;
    }

    public void setCardsZone(CardLayout cardsZone) {
        this.cardsZone = cardsZone;
    }

    public void setDiscoveryZone(List<Card> discoveryZone) {
        this.discoveryZone = discoveryZone;
    }

    public void setTrayZone(MenuOptions trayZone) {
        this.trayZone = trayZone;
    }
}
