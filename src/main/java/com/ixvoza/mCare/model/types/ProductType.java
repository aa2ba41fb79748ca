/*
 * Describes product categories, each with a plural response name, a singular request name and an
 * optional type number. It converts between constants, these strings, those numbers and UI text
 * keys. fromString resolves strings and fromTypeNumber resolves numbers. The two switch methods
 * build keys on their own, without reading the stored names, so editing a constant's names does
 * not change its keys.
 */
package com.ixvoza.mCare.model.types;

import androidx.annotation.Nullable;
import com.ixvoza.mCare.utils.debug.AppLogger;

public enum ProductType {
    _UNKNOWN(null, null, null),
    ADDON("addons", "addon", 0),
    SUPPLEMENTARY_SERVICE("supplementary_services","supplementary_service", 1),
    PROMOTION("promotions", "promotion", 2),
    SPENDING_LIMITS("spendinglimits", "spendinglimit", null),
    HIGHLIGHTS("highlights", "highlight", null),
    OFFERS_AND_EXTRAS("offers_and_extras", "offers_and_extra", null),
    TARIFF("tariff","tariff", 3),
    SPECIAL_OFFER("specialoffers","specialoffer", 4),
    MEMBER_GET_MEMBER("mgm_campaigns", "mgm_campaign", 5),
    FIXED_SERVICE("fixed_services", "fixed_service", 6),
    IOT_OFFERS("OfertaIOT", "OfertaIOT", 7)
    ;

    /**
     * Plural form such as "addons", matched by fromString after the request name; null only for
     * _UNKNOWN.
     */
    private String mResponseName;
    /**
     * Singular form such as "addon", checked first in fromString and returned by getRequestName;
     * null for _UNKNOWN.
     */
    private String mRequestName;
    /**
     * Nullable number looked up by fromTypeNumber. SPENDING_LIMITS, HIGHLIGHTS, OFFERS_AND_EXTRAS
     * and _UNKNOWN have none, so they can never be found by number.
     */
    public final Integer productTypeNumber;

    ProductType(String responseName, String requestName, Integer productTypeNumber) {
        this.mResponseName = responseName;
        this.mRequestName = requestName;
        this.productTypeNumber = productTypeNumber;
    }

    /**
     * Walks the constants in declaration order and tries the request name, then the response name,
     * then the enum name, all ignoring case. "addon", "addons" and "ADDON" all give ADDON, and
     * "ofertaiot" gives IOT_OFFERS. Since toString is not overridden, "_unknown" matches _UNKNOWN
     * without a warning; null matches nothing and is logged.
     */
    public static ProductType fromString(@Nullable String productTypeName) {
        for(ProductType type : ProductType.values()) {
            if (type.mRequestName != null && type.getRequestName().equalsIgnoreCase(productTypeName))
                return type;

            if (type.mResponseName != null && type.getResponseName().equalsIgnoreCase(productTypeName))
                return type;

            if(type.toString().equalsIgnoreCase(productTypeName))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown product type from: " + productTypeName);
        return _UNKNOWN;
    }

    /**
     * Compares with Integer.equals, so 3 gives TARIFF. Null or an unused number such as 8 logs a
     * warning and returns _UNKNOWN.
     */
    public static ProductType fromTypeNumber(Integer productTypeInt) {
        for(ProductType type : ProductType.values()) {

            if (type.productTypeNumber != null && type.productTypeNumber.equals(productTypeInt))
                return type;
        }
        AppLogger.logWarning(AppLogger.LogCategory.MCARE, "Unknown product type from number: " + productTypeInt);
        return _UNKNOWN;
    }

    /**
     * Builds a text key from a fixed switch rather than the stored names, so SUPPLEMENTARY_SERVICE
     * gives "supplementaryservices" and IOT_OFFERS gives "iotoffers". A null argument makes the
     * switch throw NullPointerException.
     */
    public static String getProductTypeEnumText(ProductType productType) {
        String productTypeText;
        switch (productType) {
            case ADDON:
                productTypeText = "addons";
                break;
            case SUPPLEMENTARY_SERVICE:
                productTypeText = "supplementaryservices";
                break;
            case PROMOTION:
                productTypeText = "promotions";
                break;
            case SPENDING_LIMITS:
                productTypeText = "spendinglimits";
                break;
            case HIGHLIGHTS:
                productTypeText = "highlights";
                break;
            case OFFERS_AND_EXTRAS:
                productTypeText = "offers_and_extras";
                break;
            case TARIFF:
                productTypeText = "tariff";
                break;
            case SPECIAL_OFFER:
                productTypeText = "specialoffers";
                break;
            case MEMBER_GET_MEMBER:
                productTypeText = "mgm_campaigns";
                break;
            case FIXED_SERVICE:
                productTypeText = "fixed_services";
                break;
            case IOT_OFFERS:
                productTypeText = "iotoffers";
                break;
            // Only _UNKNOWN reaches this branch; it produces "_unknown" and logs a warning under
            // the UI category.
            default:
                productTypeText = productType.name().toLowerCase();
                AppLogger.logWarning(AppLogger.LogCategory.UI, "Unknown product type: " + productType.name());
        }
        return productTypeText;
    }

    /**
     * Same mapping as getProductTypeEnumText except that PROMOTION gives the singular "promotion"
     * and TARIFF gives "plan".
     */
    public String getProductTypeSubscribeButtonTextKey() {
            String productTypeText;

            switch (this) {
                case ADDON:
                    productTypeText = "addons";
                    break;
                case SUPPLEMENTARY_SERVICE:
                    productTypeText = "supplementaryservices";
                    break;
                case PROMOTION:
                    productTypeText = "promotion";
                    break;
                case SPENDING_LIMITS:
                    productTypeText = "spendinglimits";
                    break;
                case HIGHLIGHTS:
                    productTypeText = "highlights";
                    break;
                case OFFERS_AND_EXTRAS:
                    productTypeText = "offers_and_extras";
                    break;
                case TARIFF:
                    productTypeText = "plan";
                    break;
                case SPECIAL_OFFER:
                    productTypeText = "specialoffers";
                    break;
                case MEMBER_GET_MEMBER:
                    productTypeText = "mgm_campaigns";
                    break;
                case FIXED_SERVICE:
                    productTypeText = "fixed_services";
                    break;
                case IOT_OFFERS:
                    productTypeText = "iotoffers";
                    break;
                // Reached only by _UNKNOWN, which yields "_unknown"; the log shows the enum name
                // because toString is not overridden.
                default:
                    productTypeText = name().toLowerCase();
                    AppLogger.logWarning(AppLogger.LogCategory.UI, "Unknown product type: " + this);
            }

            return productTypeText;
    }

    public String getRequestName() {
        return mRequestName;
    }

    public String getResponseName() {
        return mResponseName;
    }
}
