/*
 * Opens the profile settings page through a mobile-site link. buildProfileSettingsUrl reads a
 * configured link, chosen by the UrlBuilder base URL, and appends a locale query parameter; it
 * returns an empty string when no link is configured. performActivityAction navigates with that
 * URL and a fresh bundle, or logs and ends the click when the URL is empty.
 */
package com.ixvoza.mCare.links.actions

import android.net.Uri
import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.types.CampaignType
import com.ixvoza.mCare.model.types.CountryCode
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.network.UrlBuilder
import com.ixvoza.mCare.storage.AppPreferences
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import org.koin.java.KoinJavaComponent.get

class ProfileSettingsLinkAction : BaseLinkHandler() {

    private fun buildProfileSettingsUrl(): String {
        // UrlBuilder is resolved from Koin on each call, not held as a field.
        val urlBuilder: UrlBuilder = get(UrlBuilder::class.java)
        val profileSettingsPPUrl: String =
            if (urlBuilder.baseUrl.contains("act2")) {
                Session.getInstance()
                    .getConfigValue("APP_SETTINGS_PROFILE_SETTING_LINK_PREPROD")
            } else {
                Session.getInstance().getConfigValue("APP_SETTINGS_PROFILE_SETTING_LINK")
            }
                ?: ""
        // Without a configured link there is nothing to open
        if (profileSettingsPPUrl.isEmpty()) {
            return ""
        }
        // Existing query parameters of the configured link are kept, and ui_locales is appended:
        // pt_PT when the stored locale equals CountryCode.PORTUGUESE, en_US otherwise.
        val builder = Uri.parse(profileSettingsPPUrl).buildUpon()
        builder.appendQueryParameter(
            "ui_locales",
            if (CountryCode.PORTUGUESE == AppPreferences.getLocale()) "pt_PT" else "en_US"
        )
        return builder.build().toString()
    }

    override fun performActivityAction(
        link: Link,
        activity: ActivityBase,
        flipper: ViewFlipper?,
        bundle: Bundle?
    ) {
        (activity as? ClickDelegate)?.onPrimaryClick()
        val url = buildProfileSettingsUrl()
        if (url.isNotEmpty()) {
            // The incoming bundle is not forwarded. The new bundle sets "authenticationContext" to
            // GENERIC, which is the key MobileSitesLinkAction reads.
            Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, url).navigateWithBundle(
                activity, Bundle().also { bundle ->
                    bundle.putString(
                        "authenticationContext",
                        CampaignType.GENERIC.toString()
                    )
                    bundle.putString("browser_type", "open_basic")
                }
            )
        } else {
            (activity as? ClickDelegate)?.onSecondaryClick()
            AppLogger.logDebug(LogCategory.MCARE, "url is empty")
        }
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // Passes a null flipper, and performActivityAction does not use the bundle.
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }
}
