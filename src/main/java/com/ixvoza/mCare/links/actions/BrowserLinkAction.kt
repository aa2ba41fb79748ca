/*
 * Routes a link to a web page, either inside the menu as a basic web view fragment or in the full
 * browser activity. It fills one bundle with flags parsed from the link's query parameters, the
 * browser tab-control mode and the menu entry. It then settles on the URL to load before choosing
 * the screen. The fragment entry point reuses the activity path with no flipper.
 */
package com.ixvoza.mCare.links.actions

import android.content.Intent
import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.R
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.PegaCampaignContext
import com.ixvoza.mCare.ui.BrowserActivity
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.BasicWebViewFragment
import com.ixvoza.mCare.utils.ParamUtils
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * basicMode is written to the bundle as the tab-controls-visible flag for every link this handler
 * opens.
 */
open class BrowserLinkAction(private val basicMode: Boolean) : BaseLinkHandler() {

    companion object {}

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, extras: Bundle?) {
        // A non-null extras bundle is modified in place, so the caller's own bundle receives every
        // key written below.
        var bundle: Bundle? = extras
        if (bundle == null) {
            bundle = Bundle()
        }

        // A missing entry gives an empty map, so both flag lookups below find nothing.
        val queryParameters = ParamUtils.getHashMapExtra(bundle, "ARG_QUERY_PARAMETERS", HashMap<String, String>())

        val openExternal = queryParameters["openExternal"]
        if (openExternal != null) {
            // Kotlin's toBoolean is true only for "true", ignoring case: "TRUE" gives true and
            // "yes" or "1" give false. When the key is absent the flag is not written at all.
            val openLinksOnNativeBrowser = openExternal.toBoolean()
            bundle.putBoolean(BrowserActivity.openLinksOnNativeBrowserKey, openLinksOnNativeBrowser)
        }

        val invokeTerminate = queryParameters["invokeTerminateService"]
        if (invokeTerminate != null) {
            val invokeTerminateService = invokeTerminate.toBoolean()
            bundle.putBoolean(BrowserActivity.invokeTerminateServiceKey, invokeTerminateService)
        }

        // Unlike the two flags above, this one is set on every call.
        bundle.putBoolean(BrowserActivity.tabControlsVisibleKey, basicMode)

        bundle.putParcelable("menuEntry", link.action)

        // A URL already in the bundle takes precedence over the link's destination.
        if (!bundle.containsKey(BrowserActivity.urlKey)) {
            val destination = link.destination
            if (!destination.isNullOrEmpty()) {
                if (bundle.containsKey(BrowserActivity.pegaDetailsKey)) {
                    val pegaCampaignContext: PegaCampaignContext? = bundle.getParcelable<PegaCampaignContext>(BrowserActivity.pegaDetailsKey)

                    // The contact id is appended with a literal "&". For example, "page?a=1" with
                    // id "42" becomes "page?a=1&campaignContactId=42", and a missing context or id
                    // leaves "page?a=1&campaignContactId=".
                    bundle.putString(BrowserActivity.urlKey, link.destination + "&campaignContactId=" + (pegaCampaignContext?.details?.campaignContactId
                            ?: ""))
                } else {
                    bundle.putString(BrowserActivity.urlKey, link.destination)
                }
            } else {
                // The bundle is then sent on without a URL.
                AppLogger.logWarning(AppLogger.LogCategory.LINKS, "Url argument was not defined and could not be found in Link object")
            }
        } else {
            val url = bundle.getString(BrowserActivity.urlKey)!!
            if (url.startsWith("mcare://")) {
                bundle.putString(BrowserActivity.urlKey, link.action.destinationUrl)
            }
        }

        // Basic pages
        if (bundle.getString("browser_type") == "open_basic") {
            // The basic type stays inside MenuActivity and ends the click state. The full browser
            // branch below does not call onSecondaryClick.
            MenuActivity.start(activity, link.action, BasicWebViewFragment::class.java, bundle)
            (activity as? ClickDelegate)?.onSecondaryClick()
        } else { // Full browser widget
            val intent = Intent(activity, BrowserActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
        // The slide transition is applied after either branch.
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }
}
