/*
 * Shows HappyPermissionsBottomSheet as a dialog fragment and hands it the deep link query
 * parameters; the fragment entry point reuses the activity path.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.extensions.addDialogFragment
import com.ixvoza.mCare.links.BaseLinkHandler
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.fragments.HappyPermissionsBottomSheet
import com.ixvoza.mCare.utils.ParamUtils

class HappyProgramLinkAction : BaseLinkHandler() {

  override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {

    // Falls back to an empty map when the bundle has no query parameters, so the sheet always
    // receives a "deeplinkParams" argument.
    val queryParams = ParamUtils.getHashMapExtra(bundle, "ARG_QUERY_PARAMETERS", HashMap())
    val bottomSheet = HappyPermissionsBottomSheet()
    val args = Bundle().apply {
      putSerializable("deeplinkParams", queryParams)
    }

    bottomSheet.arguments = args
    bottomSheet.addDialogFragment(activity, "HappyProgramBottomSheetDialogFragment")
  }

  override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
    // Requires the fragment to be attached to an ActivityBase; no flipper is passed.
    performActivityAction(link, fragment.activity as ActivityBase, null, bundle)
  }
}
