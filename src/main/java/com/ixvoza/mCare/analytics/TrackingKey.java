/*
 * Names the keys used in tracking data, each constant carrying the exact string sent; the strings
 * do not follow one casing (trackState and pageName start lower-case while AppSection and PageType
 * do not), so callers must use getValue rather than name().
 */
package com.ixvoza.mCare.analytics;

public enum TrackingKey {
    TrackState("trackState"),
    AppSection("AppSection"),
    PageType("PageType"),
    PageName("pageName"),
    PageLevel2("PageLevel2"),
    PageLevel3("PageLevel3"),
    PageLevel4("PageLevel4"),
    PageError("PageError"),
    PageViewEvent("PageViewEvent"),
    JourneyName("JourneyName"),
    JourneyState("JourneyState"),
    JourneyType("JourneyType"),
    LoginContext("LoginContext"),
    LoginType("LoginType"),
    VisitorType("VisitorType"),
    VisitorLoginStatus("VisitorLoginStatus"),
    VisitorSubscriptionType("VisitorSubscriptionType"),
    SearchResults("SearchResults"),
    SearchQuery("SearchQuery"),
    SearchEvent("SearchEvent"),
    Extra("Extra"),
    OSVersion("OSVersion"),
    LocalMarket("LocalMarket"),
    LoginEmail("LoginEmail"),
    LoginMsisdn("loginMsisdn"),
    PartyId("partyId"),
    AccessedMsisdn("accessedMsisdn"),
    AccessedAccount("accessedAccount"),
    AccessedSignalMax("accessedSignalMax"),
    AccessedFixedId("accessedFixedId"),
    FavoriteNumber("favoriteNumber"),
    ProfileType("ProfileType");

    private final String value;

    TrackingKey(String value) {
        this.value = value;
    }

    /**
     * Returns the wire string; for example PageName yields "pageName", while name() would yield
     * "PageName".
     */
    public final String getValue() {
        return this.value;
    }
}
