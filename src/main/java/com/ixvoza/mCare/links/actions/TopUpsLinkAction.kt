/*
 * Opens the My Plan flow on the TOPUPS tab through MyPlanLinkAction. When the session has no
 * settings, or no session instance exists, a warning dialog is shown instead.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.fragments.myplan.PlanTab
import com.ixvoza.mCare.utils.StringUtils

class TopUpsLinkAction : MyPlanLinkAction() {

    override fun performActivityAction(link: Link, activity: ActivityBase, container: ViewFlipper?, extras: Bundle?) {
        if (Session.getInstance()?.getSettings() == null) {
            showMessage(activity, StringUtils.getText("texts.link.operation.invalid"))
        } else {
            val bundle = if (extras != null) {
                extras
            } else {
                Bundle()
            }
            // A caller's extras bundle is changed in place, and any earlier "ARG_OPTION" is
            // replaced.
            bundle.putSerializable("ARG_OPTION", PlanTab.TOPUPS)
            super.performActivityAction(link, activity, container, bundle)
        }
    }
}
