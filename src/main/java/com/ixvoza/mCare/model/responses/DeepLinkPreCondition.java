/*
 * Describes one deep-link precondition as a set of fields with getters only. It does not extend
 * BaseResponse and defines no setters or constructor, so its fields stay null unless something
 * outside these methods fills them.
 */
package com.ixvoza.mCare.model.responses;

public final class DeepLinkPreCondition {

    private String[] categories;
    private String clientType;
    private String deeplink;
    private String key;
    private String minVersion;
    /**
     * A boxed Boolean that can be null, and unboxing it directly would then throw a
     * NullPointerException.
     */
    private Boolean onlyFavourite;
    private String state;

    /**
     * Returns the array itself, so any change a caller makes to its elements also changes this
     * object.
     */
    public final String[] getCategories() {
        return this.categories;
    }

    public final String getClientType() {
        return this.clientType;
    }

    public final String getDeeplink() {
        return this.deeplink;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getMinVersion() {
        return this.minVersion;
    }

    public final Boolean getOnlyFavourite() {
        return this.onlyFavourite;
    }

    public final String getState() {
        return this.state;
    }
}
