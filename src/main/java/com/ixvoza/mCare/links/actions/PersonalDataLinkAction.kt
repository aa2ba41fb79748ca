/*
 * Launches the React personal data screen with the customer's line type and an optional return
 * link.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.react.ReactActivity
import com.ixvoza.mCare.react.ReactScreen
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.DeepLinkUtils

class PersonalDataLinkAction : BaseLinkHandler() {

  override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
    val id = ReactScreen.PERSONAL_DATA
    val arg = Bundle().apply {
      // Counts as post-paid unless the settings explicitly say prepaid, so missing settings or a
      // null flag give true.
      putBoolean("isPostPaid", Session.getInstance().settings?.isPrepaid != true)
      // backToLink is added only when the incoming bundle yields a back URL, which is wrapped into
      // a deep link for the VDF_MOBILE_SITE menu type.
      DeepLinkUtils.getBackToUrl(bundle)?.let {
        putString("backToLink", DeepLinkManager.buildDeepLink(MenuType.VDF_MOBILE_SITE, it))
      }
    }
    ReactActivity.launchActivity(activity, id, true, arg)
  }

  override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
    performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
  }
}
