package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.fragments.myplan.PlanTab
import com.ixvoza.mCare.utils.StringUtils

/**
 * Handle links to last communications screen of my plan menu
 * Option: LAST_COMMUNICATIONS, the entry of my plan menu
 */
class LastCommunicationsLinkAction : MyPlanLinkAction() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        val session = Session.getInstance()
        // Gated on the last-communications module flag, but the parent still checks settings, so a session
        // with the flag but without settings still gets the invalid message.
        if (session != null && session.isShowLastCommunicationsModule) {
            val b = bundle ?: Bundle()
            b.putSerializable("ARG_OPTION", PlanTab.LAST_COMMUNICATIONS)
            super.performActivityAction(link, activity, flipper, b)
        } else {
            showMessage(activity, StringUtils.getText("texts.link.operation.invalid"))
        }
    }
}
