/*
 * Works out which plan change a link asks for, then sends the user to the native change-plan
 * screen or, for prepaid users, through an eligibility check that leads to the React change-plan
 * journey. performActivityAction uses a ChangePlanId from the bundle if there is one, or else
 * builds one from the query parameters. That ID can carry an outbound campaign context taken from
 * the product's Pega details, from a push campaign, or from a campaign fetched by its code.
 * Fetching by code is asynchronous, so routing then runs in the request callback and the isAsync
 * flag skips the synchronous routing. Fragment invocations are passed on to the activity path.
 */
package com.ixvoza.mCare.links.actions

import android.os.Bundle
import android.widget.ViewFlipper
import com.google.gson.Gson
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.changeplan.ChangePlanId
import com.ixvoza.mCare.extensions.showOperationResultOverlay
import com.ixvoza.mCare.extensions.requestTask
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.CampaignDetails
import com.ixvoza.mCare.model.Direction
import com.ixvoza.mCare.model.PegaCampaignContext
import com.ixvoza.mCare.model.Product
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.requests.PegaCampaignRequest
import com.ixvoza.mCare.model.requests.SwapEligibilityRequest
import com.ixvoza.mCare.model.responses.CampaignResponse2
import com.ixvoza.mCare.react.ReactActivity
import com.ixvoza.mCare.react.ReactScreen
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.delegate.ClickDelegate
import com.ixvoza.mCare.ui.fragments.ChangePlanFragment
import com.ixvoza.mCare.ui.fragments.OperationResultFragment
import com.ixvoza.mCare.ui.helpers.PegaCampaignKt.buildOutboundCampaign
import com.ixvoza.mCare.utils.ParamUtils
import com.ixvoza.mCare.utils.SerializableHolder
import com.ixvoza.mCare.utils.StringUtils
import com.ixvoza.mCare.utils.debug.AppLogger
import java.util.HashMap

class ChangePlanAction : FragmentLinkAction<ChangePlanFragment>(ChangePlanFragment::class.java) {

    override fun performActivityAction(link: Link, activity: ActivityBase, flipper: ViewFlipper?, bundle: Bundle?) {
        AppLogger.logDebug(AppLogger.LogCategory.LINKS, "Opening 'Change Plan' action...");
        // Class.cast passes a null extra through as null, and the safe cast leaves product null
        // when the holder's value is not a Product.
        val product = SerializableHolder::class.java.cast(bundle?.getSerializable("EXTRA_PRODUCT"))?.value as? Product;

        var planId: ChangePlanId? = bundle?.getParcelable("planId");
        var isAsync = false;
        // A ready-made planId in the bundle skips query parsing and every campaign lookup.
        if (planId == null) {
            val queryParams = ParamUtils.getHashMapExtra(bundle, "ARG_QUERY_PARAMETERS", HashMap<String, String>())
            // Missing query keys become empty strings, so a link without planId still builds a
            // ChangePlanId, with an empty target.
            val targetPlanId = queryParams["planId"].orEmpty();
            val campaignCode = queryParams["campaign"].orEmpty();

            // The branches are checked in order: the product's Pega details come before a push
            // campaign ID, which comes before a campaign code. Only when none of them applies is a
            // plain ID built, with no campaign context.
            planId = when {
                product?.pegaDetails != null -> {
                    // Only the campaign contact ID is copied from the product, and the direction
                    // is always OUTBOUND.
                    val pegaCampaignContext = PegaCampaignContext(details = CampaignDetails(campaignContactId = product.pegaDetails!!.campaignContactId), direction = Direction.OUTBOUND)
                    ChangePlanId(targetPlanId, pegaCampaignContext);
                }

                bundle?.containsKey("EXTRA_PUSH_CAMPAIGN_ID") == true -> {
                    val pegaCampaignContext = buildOutboundCampaign(bundle, null)
                    ChangePlanId(targetPlanId, pegaCampaignContext)
                }

                campaignCode.isNotEmpty() -> {
                    // Setting isAsync stops the routing below from running with the null this
                    // branch yields, because the result listener does its own routing.
                    isAsync = true;
                    (activity as? ClickDelegate)?.onPrimaryClick();
                    // onPrimaryClick is called before the request, and onSecondaryClick is called
                    // in both listeners, so each call is paired with one outcome.
                    requestTask(PegaCampaignRequest(this, campaignCode))
                        .setResultListener({ _, response ->
                            response as CampaignResponse2
                            (activity as? ClickDelegate)?.onSecondaryClick();

                            val pegaCampaignContext = PegaCampaignContext(CampaignDetails(campaignContactId = response.campaignContactId), Direction.OUTBOUND);
                            planId = ChangePlanId(targetPlanId, pegaCampaignContext)

                            // This repeats the prepaid split from the synchronous path, because by
                            // the time this listener runs, performActivityAction has already
                            // returned.
                            if (Session.getInstance().settings?.isPrepaid == true) {
                                runEligibilityCheck(activity, planId)
                            } else {
                                MenuActivity.start(activity, link.action, ChangePlanFragment::class.java, Bundle().apply { putParcelable("ARG_PLAN_ID", planId) })
                            }
                        })
                        .setErrorListener({ _, response ->
                            response as CampaignResponse2
                            (activity as? ClickDelegate)?.onSecondaryClick();
                            // On failure the overlay shows the response's own title and
                            // description, and no navigation happens.
                            showOperationResultOverlay(activity, "OperationResultOverlay", response.operationResult, null) {
                                setTitle(response.operationResult.title.toString())
                                setSubtitle(response.operationResult.description.toString())
                                setContentStyle(R.style.Mva10ChangePlanResultOverlayContentStyle)
                            };
                        });
                    // planId holds this null only until the result listener assigns the fetched
                    // campaign's ID.
                    null
                }

                else -> {
                    ChangePlanId(targetPlanId)
                }
            }
        }

        if (!isAsync) {

            // When settings are null, the user is treated as not prepaid and goes straight to the
            // native screen.
            if (Session.getInstance().settings?.isPrepaid == true) {
                runEligibilityCheck(activity, planId)
            } else {
                MenuActivity.start(activity, link.action, ChangePlanFragment::class.java, Bundle().apply { putParcelable("ARG_PLAN_ID", planId) })
            }
        }
    }

    /**
     * A success status launches the React change-plan journey. A non-success status or a request
     * error shows the error overlay instead, and onSecondaryClick is called only on those failure
     * paths.
     */
    private fun runEligibilityCheck(activity: ActivityBase, planId: ChangePlanId?) {
        (activity as? ClickDelegate)?.onPrimaryClick()
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Checking if the user is eligible to proceed");
        requestTask(SwapEligibilityRequest(this))
            .setResultListener({ _, response ->
                if (response.statusCodeEnum.isSuccess()) {
                    AppLogger.logDebug(AppLogger.LogCategory.MCARE, "Opening React Journey - Change Plan");
                    ReactActivity.launchActivity(activity, ReactScreen.CHANGE_PLAN, true, buildBundle(planId))
                } else {
                    (activity as? ClickDelegate)?.onSecondaryClick();
                    (showPegaErrorOverlay(activity, response.operationResult))
                }
            })
            .setErrorListener({ _, response ->
                (activity as? ClickDelegate)?.onSecondaryClick();
                showPegaErrorOverlay(activity, response.operationResult)
            })
    }

    /**
     * Title and description are looked up through their string keys, and the overlay is tagged
     * with the eligibility-error page-view screen context.
     */
    private fun showPegaErrorOverlay(activity: ActivityBase, operationResult: ScreenContent) {
        showOperationResultOverlay(activity, operationResult = operationResult, screenContext = OperationResultFragment.UdlContextFactory.analytics.createScreenContextFromEvent(AnalyticsTracker2.ScreenEvent.PAGE_VIEW_PRE_2_POS_ELIGIBILITY_ERROR)) {
            setTitle(StringUtils.getText(operationResult.title?.key))
            setSubtitle(StringUtils.getText(operationResult.description?.key))
            setContentStyle(R.style.Mva10ChangePlanResultOverlayContentStyle)
        }
    }

    companion object

    /**
     * The !! relies on the callers: synchronous routing only reaches this point with a non-null
     * ID, and the async branch assigns one before calling in.
     */
    private fun buildBundle(changePlanId: ChangePlanId?): Bundle = Bundle().apply {
        putString("targetPlanId", changePlanId!!.planId)
        // Without a campaign context or its details, the bundle holds only targetPlanId. For
        // example, details holding only contact ID "C1" serialize to campaignContactId "C1", empty
        // campaignId and offerName, and the direction's toString.
        changePlanId.campaignContext?.let {
            it.details?.let { details ->
                val gson = Gson()
                val properties = mapOf(
                    "campaignContactId" to (details.campaignContactId ?: ""),
                    "campaignId" to (details.campaignId ?: ""),
                    "offerName" to (details.offerName ?: ""),
                    "direction" to changePlanId.campaignContext?.direction.toString()
                )
                putString("extraInfo", gson.toJson(properties))
            }
        }
    }

    //region Fragment Actions
    override fun performFragmentAction(link: Link, fragment: BaseFragment, bundle: Bundle?) {
        // The fragment's activity is forced non-null and cast to ActivityBase, and no flipper is
        // passed.
        performActivityAction(link, (fragment.activity as ActivityBase?)!!, null, bundle);
    }
    //endregion Fragment Actions
}
