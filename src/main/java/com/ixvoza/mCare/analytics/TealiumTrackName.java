/*
 * Maps each analytics track constant to the readable name sent with tracking, and turns incoming
 * strings back into a constant. fromValue accepts either the constant's name or its readable
 * value, ignoring case, and falls back to _UNKNOWN with a logged warning when nothing matches.
 */
package com.ixvoza.mCare.analytics;

import com.ixvoza.mCare.utils.debug.AppLogger;

public enum TealiumTrackName {

    EVENT_GET_PORTFOLIO("Event Get Portfolio"),
    EVENT_CHANGE_FAVOURITE("Event Change Favourite"),

    //login flow
    PAGE_VIEW_LOGIN("Page View Login"),
    EVENT_NOT_REGISTERED("Event Not Registered"),
    EVENT_LOGIN_WITH_MY_NUMBER("Event Login With My Number"),
    PAGE_VIEW_OTP_LOGIN("Page View OTP Login"),
    EVENT_LOGIN_WITH_TOKEN("Event Login With Token"),
    PAGE_VIEW_OTP_ERROR_ACCESSING_SERVICE("Page View OTP Error Accessing Service"),
    EVENT_OTP_ERROR_ACCESSING_SERVICE_BUTTON("Event OTP Error Accessing Service Button"),

    PAGE_VIEW_LOGIN_WITH_TOKEN("Page View Login With Token"),
    EVENT_LOGIN_WITH_TOKEN_LOGIN("Event Login With Token Login"),
    PAGE_VIEW_LOGIN_WITH_TOKEN_INVALID_PIN("Page View Login With Token Invalid Pin"),
    EVENT_LOGIN_WITH_TOKEN_INVALID_PIN_BUTTON("Event Login With Token Invalid Pin Button"),

    EVENT_LOGIN_WITH_CREDENTIALS("Event Login With Credentials"),
    PAGE_VIEW_LOGIN_WITH_CREDENTIALS("Page View Login With Credentials"),
    EVENT_REMEMBER_ME_CHECKBOX("Event Remember Me Checkbox"),
    EVENT_FORGET_PASSWORD("Event Forget Password"),
    EVENT_LOG_IN("Event Log In"),
    PAGE_VIEW_INVALID_PASSWORD("Page View Invalid Password"),
    PAGE_VIEW_INVALID_USERNAME("Page View Invalid Username"),
    PAGE_VIEW_WRONG_USER("Page View Wrong User"),
    PAGE_VIEW_INEXISTENT_USER("Page View Inexistent User"),
    EVENT_INEXISTENT_USER_BUTTON("Event Inexistent User Button"),
    EVENT_INVALID_USER_OR_PASSWORD_BUTTON("Event Invalid User Or Password Button"),

    PAGE_VIEW_PRIVACY_SUPPLEMENT("Page View Privacy Supplement"),

    //T&Cs Page
    PAGE_VIEW_TERMS_AND_CONDITIONS("Page View Terms and Conditions"),
    DYNAMIC_EVENT_CLICK_URL("Dynamic Event Click URL"),

    //Tariff flow
    PAGE_VIEW_TARIFF("Page View Tariff"),

    //Offers And Extras Services
    EVENT_CLICK_OFFERS_AND_EXTRAS_SERVICES_ROW_ENTRY("Event Click Offers and Extras Services Row Entry"),

    //Online Offers
    PAGE_VIEW_SERVICES("Page View Services"),
    EVENT_CLICK_AVAILABLE_SERVICE_ROW_ENTRY("Event Click Available Service Row Entry"),

    //Online offer detail
    PAGE_VIEW_SERVICE_PAGE_DETAIL("Page View Service Page Detail"),
    EVENT_CLICK_SERVICE_PAGE_DETAIL_FREE_CALL("Event Click Service Page Detail Free Call"),
    PAGE_VIEW_SERVICE_PAGE_MODAL_FREE_CALL("Page View Service Page Modal Free Call"),
    EVENT_CLICK_SERVICE_PAGE_MODAL_FREE_CALL("Event Click Service Page Modal Free Call"),
    EVENT_CLICK_SERVICE_PAGE_DETAIL_SUBSCRIBE("Event Click Service Page Detail Subscribe"),
    PAGE_VIEW_SERVICE_PAGE_DETAIL_SUBSCRIBE_SUCCESS("Page View Service Page Detail Subscribe Success"),
    PAGE_VIEW_SERVICE_PAGE_DETAIL_SUBSCRIBE_ERROR("Page View Service Page Detail Subscribe Error"),
    EVENT_CLICK_SERVICE_PAGE_DETAIL_SUBSCRIBE_RETRY("Event Click Service Page Detail Subscribe Retry"),

    //My Active Offers
    CLICK_EVENT_OFFERS_AND_EXTRAS_ACTIVE_SERVICE_ROW_ENTRY("Click Event Offers And Extras Active Service Row Entry"),

    //Active offer detail
    PAGE_VIEW_SUBSCRIBED_SERVICE_PAGE_DETAIL("Page View Subscribed Service Page Detail"),
    EVENT_CLICK_SUBSCRIBED_SERVICE_PAGE_DETAIL_UNSUBSCRIBE("Event Click Subscribed Service Page Detail Unsubscribe"),
    PAGE_VIEW_SUBSCRIBED_SERVICE_PAGE_DETAIL_UNSUBSCRIBE_SUCCESS("Page View Subscribed Service Page Detail Unsubscribe Success"),
    PAGE_VIEW_SUBSCRIBED_SERVICE_PAGE_DETAIL_UNSUBSCRIBE_ERROR("Page View Subscribed Service Page Detail Unsubscribe Error"),
    EVENT_CLICK_SUBSCRIBED_SERVICE_PAGE_DETAIL_UNSUBSCRIBE_RETRY("Event Click Subscribed Service Page Detail Unsubscribe Retry"),

    /**
     * Returned by fromValue when no match is found; its value is null, so getValue returns null
     * for it and the lookup loop skips it.
     */
    _UNKNOWN(null);

    /**
     * Readable tracking name, set once by the constructor; null only for _UNKNOWN.
     */
    private String value;

    TealiumTrackName(String name) {
        this.value = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Retrieve a {@link TealiumTrackName} from the provided name.
     */
    public static TealiumTrackName fromValue(String name) {
        // Walks the constants in declaration order and returns the first match, so if two
        // constants shared a value the earlier one would win.
        for (TealiumTrackName trackNames : values()) {
            // Skips _UNKNOWN, whose null value would throw on equalsIgnoreCase; as a result the
            // string "_UNKNOWN" is not matched here and only reaches _UNKNOWN through the
            // fallback, with the warning logged.
            if (trackNames.value == null) {
                continue;
            }
            // toString is not overridden, so it gives the constant name: "page_view_login" matches
            // by name and "page view login" by value, both yielding PAGE_VIEW_LOGIN. A null name
            // matches nothing because equalsIgnoreCase(null) is false.
            if (trackNames.toString().equalsIgnoreCase(name) || trackNames.value.equalsIgnoreCase(name)) {
                return trackNames;
            }
        }
        // Reached for null, empty or unrecognized names.
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown TealiumUDLTrackNames name: " + name);

        // Callers always get a constant back, never null, so they have to test for _UNKNOWN
        // themselves.
        return TealiumTrackName._UNKNOWN;
    }
}
