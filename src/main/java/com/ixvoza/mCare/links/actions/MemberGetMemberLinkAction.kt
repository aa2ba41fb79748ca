/*
 * Opens the MEMBER_GET_MEMBER React screen in a new activity and passes on only the campaignType
 * entry from the incoming bundle's ARG_QUERY_PARAMETERS map. Fragment calls go through the
 * activity path using the host activity.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.react.ReactActivity
import com.ixvoza.mCare.react.ReactScreen
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.utils.ParamUtils

class MemberGetMemberLinkAction : BaseLinkHandler() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        val data = Bundle()
        // An empty map is given as the fallback, and the let below still guards against a null
        // result. For example, parameters {campaignType=A, source=B} produce a bundle holding only
        // campaignType=A.
        var queryParams = ParamUtils.getHashMapExtra(bundle, "ARG_QUERY_PARAMETERS", hashMapOf<String?, String>())
        queryParams?.let { params ->
            params.get("campaignType")?.let { value ->
                data.putString("campaignType", value)
            }
        }
        ReactActivity.launchActivity(activity, ReactScreen.MEMBER_GET_MEMBER, true, data)
    }

    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The cast throws if the fragment is not attached to an ActivityBase.
        performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
    }
}
