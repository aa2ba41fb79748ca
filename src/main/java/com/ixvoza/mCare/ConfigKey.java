/*
 * Enumerates configuration entries, each pairing a key string with an Android resource id.
 */
package com.ixvoza.mCare;

public enum ConfigKey {
    CFG_PNMANAGER_URL("cfg_pnmanager_url", R.string.cfg_pnmanager_url),
    CFG_PNMANAGER_USERNAME("cfg_pnmanager_username", R.string.cfg_pnmanager_username),
    CFG_PNMANAGER_PASSWORD("cfg_pnmanager_password", R.string.cfg_pnmanager_password),

    /**
     * Resource types differ: the proxy-enabled entries and CFG_SHOW_TEXT_KEYS point at bool
     * resources, the ports at integer resources and the rest at strings. Each must therefore be
     * read with the matching ConfigSource getter.
     */
    CFG_SERVER_WIFI_PROXY_ENABLED("cfg_server_wifi_proxy_enabled", R.bool.cfg_server_wifi_proxy_enabled),
    CFG_SERVER_WIFI_PROXY_URL("cfg_server_wifi_proxy_url", R.string.cfg_server_wifi_proxy_url),
    CFG_SERVER_WIFI_PROXY_PORT("cfg_server_wifi_proxy_port", R.integer.cfg_server_wifi_proxy_port),

    CFG_SERVER_MOBILE_PROXY_ENABLED("cfg_server_mobile_proxy_enabled", R.bool.cfg_server_mobile_proxy_enabled),
    CFG_SERVER_MOBILE_PROXY_URL("cfg_server_mobile_proxy_url", R.string.cfg_server_mobile_proxy_url),
    CFG_SERVER_MOBILE_PROXY_PORT("cfg_server_mobile_proxy_url", R.integer.cfg_server_mobile_proxy_port),

    CFG_SHOW_TEXT_KEYS("cfg_show_text_keys_enabled", R.bool.cfg_show_text_keys_enabled),
    CFG_SHORT_LINKS_HOST("cfg_short_links_host", R.string.cfg_short_links_host),

    CFG_SERVER_URL("cfg_server_url", R.string.cfg_server_url),
    CFG_WEBVIEW_OVERRIDE_SM_IDENTITY("cfg_webview_override_sm_identity", R.string.cfg_webview_override_sm_identity),
    CFG_DROPIN_ENVIRONMENT("cfg_dropin_environment", R.string.cfg_dropin_environment),
    CFG_SSO_ENVIRONMENT("cfg_sso_environment", R.string.cfg_sso_environment);

    /**
     * The resource id callers use to read the entry from app resources.
     */
    private final int resId;
    ConfigKey(String key, int resId) {
        this.resId = resId;
    }

    public final int getResId() {
        return this.resId;
    }
}
