/*
 * Holds a user's permission state: URLs for the hello and terms pages, an int version and three
 * flags (permission on, can change user permissions, consumer). All values are set and read
 * through plain accessors, with no checks and no defaults beyond Java's null, 0 and false.
 */
package com.ixvoza.mCare.model;

public class UserPermissions {

    private String helloPageUrl;
    private String termsPageUrl;
    /**
     * Stays 0 until setVersion is called; nothing in this class compares versions.
     */
    private int version;

    private boolean permissionOn, canChangeUserPermissions, consumer;

    public String getHelloPageUrl() {
        return helloPageUrl;
    }

    public String getTermsPageUrl() {
        return termsPageUrl;
    }

    public int getVersion() {
        return version;
    }

    public boolean isCanChangeUserPermissions() {
        return canChangeUserPermissions;
    }

    public boolean isConsumer() {
        return consumer;
    }

    public boolean isPermissionOn() {
        return permissionOn;
    }

    public void setCanChangeUserPermissions(boolean canChangeUserPermissions) {
        this.canChangeUserPermissions = canChangeUserPermissions;
    }

    public void setConsumer(boolean consumer) {
        this.consumer = consumer;
    }

    public void setHelloPageUrl(String helloPageUrl) {
        this.helloPageUrl = helloPageUrl;
    }

    public void setPermissionOn(boolean permissionOn) {
        this.permissionOn = permissionOn;
    }

    public void setTermsPageUrl(String termsPageUrl) {
        this.termsPageUrl = termsPageUrl;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
