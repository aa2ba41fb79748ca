/*
 * Opens the configured security settings page in a basic in-app browser, choosing the
 * pre-production or production link from session config and adding the UI language to it. When the
 * activity is a ClickDelegate, onPrimaryClick starts the progress, and only the empty-URL branch
 * calls onSecondaryClick here.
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
import org.koin.java.KoinJavaComponent.get

class SecuritySettingsLinkAction : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        (activity as? ClickDelegate)?.onPrimaryClick()
        // The getter runs on each access, so the config and the locale are read again for every
        // link.
        val url = securitySettingsUrl

        if (url.isNotEmpty()) {
            val securitySettingsLink = Link.fromPageTypeAndUrl(MenuType.VDF_MOBILE_SITE, url)
            val extraBundle = Bundle().apply {
                putString("authenticationContext", CampaignType.GENERIC.toString())
                putString("browser_type", "open_basic")
            }
            securitySettingsLink.navigateWithBundle(activity, extraBundle)
        } else {
            (activity as? ClickDelegate)?.onSecondaryClick()
            AppLogger.logDebug(AppLogger.LogCategory.MCARE, "url is empty")
        }
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }

    private val securitySettingsUrl: String
        get() {
            // A base URL containing act2 selects the pre-production config key.
            val isPreprod = get<UrlBuilder>(UrlBuilder::class.java).baseUrl.contains("act2")
            var url = ""
            if (isPreprod) {
                Session.getInstance().getConfigValue("APP_SETTINGS_SECURITY_SETTING_LINK_PREPROD")?.let {
                    url = it
                }
            } else {
                Session.getInstance().getConfigValue("APP_SETTINGS_SECURITY_SETTING_LINK")?.let {
                    url = it
                }
            }
            // Without a configured link there is nothing to open
            if (url.isEmpty()) {
                // An unset or empty config value returns early, before any URI parsing.
                return url
            }
            // Appends ui_locales, set to pt_PT when the stored locale is Portuguese and to en_US
            // otherwise. For example, a configured value with no query ends in ?ui_locales=en_US
            // for any non-Portuguese locale.
            val urlWithLanguage = Uri.parse(url).buildUpon().appendQueryParameter(UI_LOCALES_KEY, if (CountryCode.PORTUGUESE == AppPreferences.getLocale()) "pt_PT" else "en_US").build()
            url = urlWithLanguage.toString()
            return url
        }

    companion object {
        private const val UI_LOCALES_KEY = "ui_locales"
    }

}
