/*
 * Opens the my plan menu on its details tab. When the session has settings, it puts
 * PlanTab.DETAILS under ARG_OPTION in the given bundle or a new one and hands off to
 * MyPlanLinkAction. Otherwise it shows the invalid-operation text.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.fragments.myplan.PlanTab
import com.ixvoza.mCare.utils.StringUtils

class MyPlanDetailsLinkAction : MyPlanLinkAction() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        val session = Session.getInstance()
        if (session != null && session.settings != null) {
            val b = bundle ?: Bundle()
            // MyPlanLinkAction passes this same bundle to MenuActivity.start, either directly or
            // through its prepaid callbacks, so the tab key arrives with the menu.
            b.putSerializable("ARG_OPTION", PlanTab.DETAILS)
            super.performActivityAction(link, activity, flipper, b)
        } else {
            showMessage(activity, StringUtils.getText("texts.link.operation.invalid"))
        }
    }
}
