/*
 * Opens the my plan menu on its promotions tab by putting PlanTab.PROMOTIONS under ARG_OPTION and
 * handing off to MyPlanLinkAction, which checks settings again. With no session settings it shows
 * the invalid-operation text instead.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.fragments.myplan.PlanTab
import com.ixvoza.mCare.utils.StringUtils

class PromotionsLinkAction : MyPlanLinkAction() {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        val plan = Session.getInstance()?.settings
        if (plan != null) {
            // A null incoming bundle is replaced by a new one, and a non-null one is changed in
            // place.
            val b = bundle ?: Bundle()
            b.putSerializable("ARG_OPTION", PlanTab.PROMOTIONS)
            super.performActivityAction(link, activity, flipper, b)
        } else {
            showMessage(activity, StringUtils.getText("texts.link.operation.invalid"))
        }
    }
}
