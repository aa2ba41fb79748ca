/*
 * Shows the detail of one NbaNotification read from the fragment arguments and turns taps on its
 * response buttons into NbaViewModel calls. onViewCreated unpacks the arguments, initialises the
 * view model, observes its five result streams and then fills the title, image, radio choices,
 * buttons and HTML description. A button tap goes through onOptionClicked to acceptOption.
 * Activations come back to onOperationResult, which picks a dialog, link or child fragment per
 * subtype. A call-me activation also binds a CallMeViewModel and its seven events before starting
 * the call-me flow.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.ViewFlipper
import androidx.core.util.Pair
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import com.lorvolix.mva.common.extensions.loadImageUrl
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2.DynamicKey
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.extensions.setNegativeButton
import com.ixvoza.mCare.extensions.setPositiveButton
import com.ixvoza.mCare.extensions.setTitleKey
import com.ixvoza.mCare.extensions.toVodafoneHtml
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.links.LinkDestination
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.ActivationAction
import com.ixvoza.mCare.model.DayTimestamps
import com.ixvoza.mCare.model.NbaNotification
import com.ixvoza.mCare.model.TextValuePair
import com.ixvoza.mCare.model.types.AppScreen
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.model.types.ProductType
import com.ixvoza.mCare.changeplan.ChangePlanId
import com.ixvoza.mCare.ui.MenuActivity
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.BaseFragment
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareDialog
import com.ixvoza.mCare.ui.base.MCareEditText
import com.ixvoza.mCare.ui.base.MCareRadioButton
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.base.MCareWebView
import com.ixvoza.mCare.ui.custom.ValidatedRadioGroup
import com.ixvoza.mCare.ui.helpers.CallMeContextFactory
import com.ixvoza.mCare.ui.helpers.ProductSubscriptionHelper
import com.ixvoza.mCare.ui.helpers.SuccessMessageHelper
import com.ixvoza.mCare.ui.helpers.UiMessageHelper
import com.ixvoza.mCare.ui.models.CallMeViewModel
import com.ixvoza.mCare.ui.models.CallMeViewModel.CallMeResult
import com.ixvoza.mCare.ui.models.NbaViewModel
import com.ixvoza.mCare.utils.debug.AppLogger
import com.ixvoza.mCare.utils.debug.AppLogger.LogCategory
import com.ixvoza.mCare.utils.SerializableHolder
import java.util.ArrayList

/**
 * Detail screen for one NbaNotification passed in through newInstance. It shows the notification's
 * texts, image, radio choices and response buttons, and routes each result from the view model to
 * the matching journey. Loading, back and child results are handed to the parent BaseFragment.
 */
class NbaDetailFragment : BaseFragment() {
    /**
     * The parent is cast without a check, so every result handler here needs this fragment to sit
     * inside a BaseFragment; under any other parent the cast throws.
     */
    override fun hideLoading() {
        (parentFragment as BaseFragment).hideLoading()
    }

    /**
     * CallMeViewModel is scoped to this fragment's own ViewModelStore through the chain
     * FragmentProvider, then ViewModelStoreProvider, so it is cleared together with this fragment.
     */
    private val mainViewModel by createViewModelLazy(CallMeViewModel::class, ViewModelStoreProvider(FragmentProvider(this)))
    /**
     * Resolved through Koin on first access, with this fragment as store owner;
     * LazyThreadSafetyMode.NONE gives no synchronisation, so the property must only be read on the
     * main thread.
     */
    private val nbaViewModel: NbaViewModel by lazy(LazyThreadSafetyMode.NONE, NbaViewModelProvider(this))

    /**
     * Sent as page name or event category with every call-me analytics event and passed on to the
     * call-me error dialog.
     */
    private val eventCategory = "NBA Campaign"

    /**
     * The observers are fields so the same instances are registered each time a CallMeActivation
     * arrives; callMeObserver serves both invalidNumberEvent and callMeNowEvent.
     */
    private val callMeObserver = Observer<Any?> { onCallMeRequested(it) }
    private val confirmObserver = Observer<String> { onCallMeConfirm(it) }
    private val backObserver = Observer<Any?> { onCancelRequested(it) }
    private val scheduleObserver = Observer<Pair<ArrayList<DayTimestamps>, String>> { onScheduleRequested(it) }
    private val successObserver = Observer<Pair<DayTimestamps, TextValuePair>?> { onCallMeSuccess(it) }
    private val errorObserver = Observer<CallMeResult> { onCallMeError(it) }

    /**
     * Receives the campaign string from phoneEvent, hides the loader and hands the campaign with
     * this fragment to submitPhoneNumber.
     */
    private fun onCallMeConfirm(campaign: String) {
        hideLoading()
        mainViewModel.submitPhoneNumber(this, campaign)
    }

    /**
     * Tracks a call-me page view and opens the call-me dialog in the child fragment manager. The
     * phone type the user confirms is tracked as a confirm click and given to publishPhoneNumber.
     */
    private fun onCallMeRequested(result: Any?) {
        hideLoading()
        analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(ScreenEvent.PAGE_VIEW_CALL_ME,
                mapOf(DynamicKey.PAGE_NAME to eventCategory)
        ))

        showCallMeDialog(
                childFragmentManager,
                msisdnCallback = { phoneType ->
                    analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.CLICK_EVENT_CALL_ME_CONFIRM,
                            mapOf(DynamicKey.EVENT_CATEGORY to eventCategory)
                    ))

                    mainViewModel.publishPhoneNumber(phoneType)

                }
        )

    }

    private fun onCallMeError(result: CallMeResult?) {

        hideLoading()

        // The host activity is read once here, so the checks below and the dialog use the same
        // instance.
        val context = this.activity
        // The dialog needs an ActivityBase host and a non-null result. Otherwise only the loader
        // is hidden.
        if (context != null && result != null && context is ActivityBase) {

            UiMessageHelper.showErrorDialogActivityWithDefaultBg(
                    context,
                    result.title,
                    ScreenEvent.PAGE_VIEW_CALL_ME_CONFIRMATION_ERROR.value,
                    result.message,
                    null,
                    result.subtitle,
                    ScreenEvent.CLICK_EVENT_CALL_ME_CONFIRMATION_ERROR_GO_BACK.value,
                    OperationEndMenuFragment.OperationEndAction.POP_FRAGMENT,
                    NbaDetailFragment::class.java,
                    null,
                    eventCategory)
        }
    }

    /**
     * A null pair only hides the loader. A non-null pair opens the scheduling fragment with the
     * view model's product helper, its phone number and the pair's list of available days.
     */
    private fun onScheduleRequested(temp: Pair<ArrayList<DayTimestamps>, String>?) {

        hideLoading()

        temp?.let {
            AppLogger.logDebug(LogCategory.MCARE, "Now is not a possible call time! Going to launch a CallMe Scheduling Fragment")
            showFragment(CallMeSchedulingMenuFragment.newInstance(
                    mainViewModel.productHelper,
                    mainViewModel.phoneNumber,
                    it.first
            ))
        }
    }

    /**
     * Runs three separate steps. In a MenuActivity it tracks success and starts
     * CallMeFinalFragment under that activity's menu entry. With a BaseFragment parent it pops to
     * CallMeSchedulingMenuFragment. In every case it deletes the product notification.
     */
    private fun onCallMeSuccess(temp: Pair<DayTimestamps, TextValuePair>?) {
        hideLoading()

        if(activity is MenuActivity){
            val context = activity as ActivityBase

            analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(
                    ScreenEvent.PAGE_VIEW_CALL_ME_CONFIRMATION_SUCCESS,
                    mapOf(DynamicKey.PAGE_NAME to eventCategory)
            ))

            // The final screen opens in the same menu entry as the current activity, with the
            // event category in its bundle.
            val menuEntry = context.menuEntry
            val bundle = Bundle().apply {
                putString(CallMeFinalFragment.eventCategoryArgKey, "NBA Campaign")
            }
            MenuActivity.start(context, menuEntry, CallMeFinalFragment::class.java, bundle)
        }

        if(parentFragment is BaseFragment){
            (parentFragment as BaseFragment).popTo(CallMeSchedulingMenuFragment::class.java, true)
        }
        nbaViewModel.deleteProductNotification()
    }

    /**
     * Cancel and return both go through the overridden closeFragment, so neither has any effect
     * without a BaseFragment parent.
     */
    private fun onCancelRequested(result: Any?) {
        closeFragment()
    }

    private fun onReturnRequested(result: Any?) {
        closeFragment()
    }

    /**
     * Dispatches on the activation subtype; a null or unlisted subtype only logs. In this method
     * only call and URL activations delete the notification, and a call deletes it only when the
     * user confirms.
     */
    private fun onOperationResult(baseOperation: NbaViewModel.Activation?) {
        hideLoading()

        when (baseOperation) {
            is NbaViewModel.CallActivation -> {
                analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(
                        ScreenEvent.PAGE_VIEW_NUMBER_TO_CALL,
                        mapOf(DynamicKey.PAGE_NAME to eventCategory)
                ))

                // The verification text has its %@ placeholder replaced by the number; for
                // example, "Call %@?" with number 1234 reads "Call 1234?".
                MCareDialog.MCareDialogBuilder(context).setTitleKey("texts.warning.title")
                        .setMessage(getText("texts.call.verification").replace("%@", baseOperation.number))
                        .setPositiveButton(getText("texts.yes")) { dialog, id ->
                            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.CLICK_EVENT_NUMBER_TO_CALL_CONFIRM,
                                    mapOf(DynamicKey.EVENT_CATEGORY to eventCategory)
                            ))

                            dialog.dismiss()
                            // The number becomes a WTAI-typed link that is opened through the
                            // parent, and the notification is deleted only after that.
                            val link = Link.fromPageTypeAndUrl(MenuType.WTAI, baseOperation.number)
                            openLinkInParent(link)
                            nbaViewModel.deleteProductNotification()
                        }
                        .setNegativeButton(getText("texts.no")) { dialog, id ->
                            analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(ScreenEvent.CLICK_EVENT_NUMBER_TO_CALL_CANCEL,
                                    mapOf(DynamicKey.EVENT_CATEGORY to eventCategory)
                            ))

                            dialog.dismiss()
                        }
                        .create()
                        .show()
            }
            is NbaViewModel.UrlActivation -> {
                // URL activations open without a confirmation step and remove the notification at
                // once.
                val link = Link.fromUrl(baseOperation.url)
                openLinkInParent(link)
                nbaViewModel.deleteProductNotification()
            }
            is NbaViewModel.PendingSwapOperation -> {
                // The result must be non-null here. Only the first two buttons are remapped: a
                // go-back action becomes ButtonAction.GO_BACK, and a close action becomes
                // GO_TO_HOMEPAGE. Other actions and any later buttons keep their server values.
                val operationResult = baseOperation.result!!.operationResult
                if (operationResult.buttons.size > 0) {
                    val button = operationResult.buttons[0] as ActionButton
                    if (button.action == ActionButton.ACTION_GO_BACK) {
                        button.action = OperationResultFragment2.ButtonAction.GO_BACK.name
                    } else if (button.action == ActionButton.ACTION_CLOSE) {
                        button.action = OperationResultFragment2.ButtonAction.GO_TO_HOMEPAGE.name
                    }
                }
                if (operationResult.buttons.size > 1) {
                    val button = operationResult.buttons[1] as ActionButton
                    if (button.action == ActionButton.ACTION_GO_BACK) {
                        button.action = OperationResultFragment2.ButtonAction.GO_BACK.name
                    } else if (button.action == ActionButton.ACTION_CLOSE) {
                        button.action = OperationResultFragment2.ButtonAction.GO_TO_HOMEPAGE.name
                    }
                }
                // Shown as a failure result with the change-tariff title and closed by popping.
                showFragment(OperationResultFragment2.createFragment(
                        getText("texts.screen.changetariff.title"),
                        null,
                        operationResult,
                        OperationResultFragment2.resultTypeFailure,
                        AbstractOverlayFragment.CloseMode.POP)
                )
                hideLoading()
            }
            is NbaViewModel.TariffActivation -> {
                // With a checkout the checkout overlay opens. Without one, the plan change starts
                // directly, which needs an ActivityBase host and a non-null productID; campaign
                // ids may be null.
                if (baseOperation.checkout != null) {
                    showFragment(TariffChangeCheckoutOverlayFragment.newInstance(
                            baseOperation.tariff,
                            baseOperation.campaign,
                            baseOperation.checkout
                    ))
                } else {
                    val helper = SwapPre2PreHelper()
                    helper.startChangePlanJourney(this.activity as ActivityBase,
                            baseOperation.tariff.productID!!,
                            baseOperation.campaign?.details?.campaignContactId,
                            baseOperation.campaign?.details?.campaignId)
                }
            }
            is NbaViewModel.ChanPlanActivation -> {
                // The plan id and campaign travel as a Parcelable under the "planId" key. Unlike
                // the other links, this one navigates from this fragment rather than from the
                // parent.
                val link = Link.fromLinkDescriptor(LinkDestination.CHANGE_PLAN)
                val bundle = Bundle().also {
                    it.putParcelable("planId", ChangePlanId(baseOperation.planId, baseOperation.campaign))
                }
                link.navigateFragmentWithBundle(this, bundle)
            }
            is NbaViewModel.AddonPendingTopupActivation -> {
                // Pending top-up and add-on checkout activations each open their own fragment
                // built from the activation's product data.
                showFragment(AddonPendingPaymentFragment.newInstance(
                        baseOperation.product,
                        baseOperation.pendingChange
                ))
            }
            is NbaViewModel.AddonCheckoutActivation -> {
                showFragment(AddonSubscriptionFragment.createAddonFragment(
                        baseOperation.product,
                        baseOperation.checkout,
                        baseOperation.campaign
                ))
            }
            is NbaViewModel.CallMeActivation -> {
                // The call-me context is built from the campaign fields first. All observers are attached
                // before callMeNow so that none of its events are missed.
                mainViewModel.prepare(baseOperation.run { CallMeContextFactory.createFromCampaign(branchId, campaign, title, shortDescription2, longDescription2) })

                // Both a call-now answer and an invalid number lead to the call-me dialog.
                mainViewModel.resultEvent.observe(viewLifecycleOwner, errorObserver)
                mainViewModel.invalidNumberEvent.observe(viewLifecycleOwner, callMeObserver)
                mainViewModel.phoneEvent.observe(viewLifecycleOwner, confirmObserver)
                mainViewModel.requestingEvent.observe(viewLifecycleOwner, backObserver)
                mainViewModel.selectionEvent.observe(viewLifecycleOwner, successObserver)
                mainViewModel.datesEvent.observe(viewLifecycleOwner, scheduleObserver)
                mainViewModel.callMeNowEvent.observe(viewLifecycleOwner, callMeObserver)

                // The outcome of callMeNow arrives through whichever of the events above fires.
                mainViewModel.callMeNow(this)
            }
            else -> {
                AppLogger.logDebug(LogCategory.UI, "Operation not supported yet.")
            }
        }
    }

    /**
     * Only ACCEPT results show anything; a null or other operation just hides the loader. Add-on
     * acceptances show a success message that leads to the home activity. Other acceptances need a
     * non-null operationResult and show it as a success overlay.
     */
    private fun onSubmitResult(operationSuccess: NbaViewModel.OperationSuccess?) {

        hideLoading()

        if (operationSuccess?.operation == NbaViewModel.OperationAction.ACCEPT) {
            analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(
                    ScreenEvent.PAGE_VIEW_NBA_CAMPAIGN_SUBMITTED_WITH_SUCCESS
            ))

            if (operationSuccess.addon) {
                // The cast needs a ViewFlipper exactly eight parent levels above this fragment's
                // root view; a different nesting makes it throw.
                SuccessMessageHelper.showSuccessInFlipperWithBundle(
                        activity as ActivityBase,
                        view?.parent?.parent?.parent?.parent?.parent?.parent?.parent?.parent as ViewFlipper,
                        getText("texts.success.title"), ProductSubscriptionHelper.getSubscriptionResultMessage(ProductType.ADDON, false),
                        getText("texts.offersandextras.subscribe.success.button"),
                        AbstractOperationEndFragment.ButtonAction.GO_TO_HOME_ACTIVITY,
                        null,
                        Bundle()
                )
            } else {
                // The non-add-on path requires the server result; a null here throws.
                val operationResult = operationSuccess.operationResult!!
                showFragment(OperationResultFragment2.createFragment(
                        getText("texts.notifications.slider.title"),
                        null,
                        operationResult,
                        OperationResultFragment2.resultTypeSuccess,
                        AbstractOverlayFragment.CloseMode.POP)
                )
            }
        }
    }

    /**
     * Only views tagged with an ActivationAction react. A positive action while the radio group is
     * visible needs a valid choice and sends the checked button's text; an invalid group sends
     * nothing. For example, with choices A and B and B checked, acceptOption gets "B". Any other
     * action, or a positive one with the group hidden or absent, is accepted without an option.
     */
    private fun onOptionClicked(group: ValidatedRadioGroup?, view: View) {

        if (view.tag is ActivationAction) {
            val activationAction = view.tag as ActivationAction
            if (activationAction.behaviour == ActivationAction.Behaviour.POSITIVE && group?.visibility == View.VISIBLE) {
                val isValid = group!!.validate()
                if (isValid) {
                    // When no button is checked the id is View.NO_ID, findViewById returns null,
                    // and nothing is sent.
                    val radioButton = group.findViewById<RadioButton>(group.checkedRadioButtonId)
                    radioButton?.let { nbaViewModel.acceptOption(this, activationAction, it.text.toString()) }
                }
            } else {
                nbaViewModel.acceptOption(this, activationAction)
            }


        }

    }

    /**
     * Every link tapped in the description is opened through the parent instead of inside the web
     * view, and true is returned for every URL.
     */
    private fun onUrlOverride(view: WebView?, url: String): Boolean {
        val link = Link.fromUrl(url)
        openLinkInParent(link)
        return true
    }

    /**
     * Hides the progress bar and shows the web view once the HTML has loaded.
     */
    private fun onPageFinished(progressBar: ProgressBar?, webView: MCareWebView?, view: WebView?, url: String?) {
        progressBar?.visibility = View.GONE
        webView?.visibility = View.VISIBLE
    }

    /**
     * Tracks the error page view. When the server sent an operationResult, the standard failure
     * overlay is built from it. Otherwise a bare OperationResultFragment2 gets its arguments by
     * hand: title, generic error message, errorDetails as description, failure type, button
     * caption and the POP close mode as its ordinal.
     */
    private fun onSubmitError(error: NbaViewModel.OperationError) {

        hideLoading()

        analyticsTracker.trackScreen(analyticsTracker.createScreenContextFromEvent(
                ScreenEvent.PAGE_VIEW_NBA_CAMPAIGN_SUBMITTED_WITH_ERROR
        ))

        val resultFragment = if (error.operationResult != null) {
            OperationResultFragment2.createFragment(
                    getText("texts.notifications.slider.title"),
                    null,
                    error.operationResult!!,
                    OperationResultFragment2.resultTypeFailure,
                    AbstractOverlayFragment.CloseMode.POP
            )
        } else {
            val fragment = OperationResultFragment2()
            val bundle = Bundle()
            bundle.putString("TITLE_ARG", fragment.getText("texts.notifications.slider.title"))
            bundle.putString("MESSAGE_ARG", fragment.getText("texts.error.title"))
            bundle.putString("DESCRIPTION_ARG", error.errorDetails)
            bundle.putInt("ARG_RESULT_TYPE", OperationResultFragment2.resultTypeFailure)
            bundle.putString("ARG_BUTTON_PRIMARY_CAPTION", fragment.getText("texts.error.main.button"))
            bundle.putInt("ARG_CLOSE_METHOD", AbstractOverlayFragment.CloseMode.POP.ordinal)
            fragment.arguments = bundle
            fragment
        }
        showFragment(resultFragment)
    }

    /**
     * Shows nothing when operationResult is null. The first button's action sets how the dialog
     * ends: go-back closes the activity, close goes to the home activity, and anything else pops
     * the fragment. With no buttons, a generic button label and POP_FRAGMENT are used.
     */
    private fun onOperationError(error: NbaViewModel.OperationErrorInMenu) {

        hideLoading()

        error.operationResult?.let {
            if (it.buttons.size > 0) {
                val actionButton = it.buttons[0] as ActionButton
                val typeAction: OperationEndMenuFragment.OperationEndAction = when {
                    actionButton.action == ActionButton.ACTION_GO_BACK ->
                        OperationEndMenuFragment.OperationEndAction.CLOSE_ACTIVITY
                    actionButton.action == ActionButton.ACTION_CLOSE ->
                        OperationEndMenuFragment.OperationEndAction.GO_TO_HOME_ACTIVITY
                    else ->
                        OperationEndMenuFragment.OperationEndAction.POP_FRAGMENT
                }
                val context = activity as ActivityBase
                // The message is the localised text of the description key when there is one, else
                // errorDetails.
                UiMessageHelper.showErrorDialogWithDefaultBackground(context,
                        getText("texts.notifications.slider.title"),
                        error.operationResult!!.description?.let { d -> getText(d.key) } ?: error.errorDetails,
                        null,
                        getText(actionButton.label.key),
                        typeAction,
                        NbaDetailFragment::class.java,
                        null)
            } else {
                val context = activity as ActivityBase
                UiMessageHelper.showErrorDialogWithDefaultBackground(context,
                        getText("texts.notifications.slider.title"),
                        error.operationResult!!.description?.let { d -> getText(d.key) } ?: error.errorDetails,
                        null,
                        getText("texts.mva10.pega.event.error.button"),
                        OperationEndMenuFragment.OperationEndAction.POP_FRAGMENT,
                        NbaDetailFragment::class.java,
                        null)
            }
        }
    }

    /**
     * Navigation runs through the parent. Without an BaseFragment parent, the link is dropped
     * silently.
     */
    private fun openLinkInParent(link: Link, bundle: Bundle? = null) {
        if (parentFragment is BaseFragment) {
            link.navigateFragmentWithBundle(parentFragment as BaseFragment, bundle)
        }
    }

    /**
     * Child results are not handled here. They are passed up unchanged, and dropped when there is
     * no BaseFragment parent.
     */
    override fun onChildResult(child: BaseFragment, requestCode: Int, resultCode: Int, hasReplacedUi: Boolean) {
        if (parentFragment is BaseFragment) {
            (parentFragment as BaseFragment).onChildResult(child, requestCode, resultCode, hasReplacedUi)
        }
    }

    /**
     * This fragment never removes itself; closing is left to the parent, and without a
     * BaseFragment parent nothing happens.
     */
    override fun closeFragment() {
        if (parentFragment is BaseFragment) {
            (parentFragment as BaseFragment).closeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notificationscenter_nba_detail, container, false)
    }

    /**
     * The view model is bound to this fragment on every resume, except when the parent is a
     * NotificationDetailFragment.
     */
    override fun onResume() {
        super.onResume()
        if (parentFragment !is NotificationDetailFragment) {
            nbaViewModel.bindFragment(this)
        }
    }

    /**
     * Arguments are read first, and the screen leaves early when no notification is found. The
     * view model then gets its data before any observer is attached. Only after that are the views
     * filled and the page view tracked.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing container name falls back to CAMPAIGN_PAGE; a name that matches no AppScreen
        // constant makes valueOf throw IllegalArgumentException.
        val appScreen = arguments?.getString(INTENT_EXTRA_NBA_CAMPAIGN_APP_CONTAINER)?.let { AppScreen.valueOf(it) }
                ?: AppScreen.CAMPAIGN_PAGE

        // A missing extra, a wrong type or a null value triggers back navigation and returns
        // before any view or observer is set up.
        val data = (arguments?.getSerializable(INTENT_EXTRA_NBA_CAMPAIGN_PRODUCT) as? SerializableHolder<*>)?.value as NbaNotification?
                ?: run {
                    AppLogger.logDebug(LogCategory.NOTIFS, "No data to retrieve NBA Campaign")
                    (requireActivity().onBackPressed())
                    return
                }

        nbaViewModel.initialize(data, appScreen)
        // Progress events close this screen through closeFragment.
        nbaViewModel.progressLiveData.observe(viewLifecycleOwner, Observer { onReturnRequested(it) })
        nbaViewModel.successLiveData.observe(viewLifecycleOwner, Observer { onSubmitResult(it) })
        nbaViewModel.errorLiveData.observe(viewLifecycleOwner, Observer { onSubmitError(it) })
        nbaViewModel.menuErrorLiveData.observe(viewLifecycleOwner, Observer { onOperationError(it) })
        nbaViewModel.activationLiveData.observe(viewLifecycleOwner, Observer { onOperationResult(it) })

        // Each lookup may return null, and the safe calls below let a layout without one of these
        // views skip that part.
        val title = view.findViewById<MCareTextView>(R.id.fragment_notificationscenter_nba_detail_title)
        val shortDescription = view.findViewById<MCareTextView>(R.id.fragment_notificationscenter_nba_detail_shortdescription)
        val labelComment = view.findViewById<MCareTextView>(R.id.fragment_notificationscenter_nba_detail_title_comment)
        val editComment = view.findViewById<MCareEditText>(R.id.fragment_notificationscenter_nba_detail_comment)
        val radioButtons = view.findViewById<ValidatedRadioGroup>(R.id.fragment_notificationscenter_nba_detail_radiobuttons)
        val image = view.findViewById<ImageView>(R.id.fragment_notificationscenter_nba_detail_image)
        val buttons = view.findViewById<LinearLayout>(R.id.fragment_notificationscenter_nba_detail_buttons)
        val longDescription = view.findViewById<MCareWebView>(R.id.fragment_notificationscenter_nba_detail_longdescription)
        val progressBar = view.findViewById<ProgressBar>(R.id.fragment_notificationscenter_nba_detail_longdescription_progressBar)

        title?.text = data.name
        shortDescription?.text = data.shortDescription

        // The image is shown only for a non-blank URL; a null or blank one hides the view.
        if (image != null) {
            if (!data.image.isNullOrBlank()) {
                image.visibility = View.VISIBLE
                image.loadImageUrl(data.image)

            } else {
                image.visibility = View.GONE
            }
        }

        // The comment label and field are always hidden on this screen.
        labelComment?.visibility = View.GONE
        editComment?.visibility = View.GONE

        // One grey radio button is inflated per provisioning product text, full width with a 15 px
        // bottom margin; for example, two texts give two stacked buttons and a visible group. A
        // null or empty list hides the group, which also turns off validation in onOptionClicked.
        if (radioButtons != null) {
            if (!data.provisioningProduct.isNullOrEmpty()) {
                data.provisioningProduct?.let {
                    for (text in it) {
                        // Inflating with a null root drops the layout's own layout parameters, so
                        // width, height and margins are set in code.
                        val button = layoutInflater.inflate(R.layout.view_radio_button_grey, null) as MCareRadioButton
                        button.text = text
                        val params = LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.setMargins(0, 0, 0, 15)
                        button.layoutParams = params
                        radioButtons.addView(button)
                    }
                }
                radioButtons.visibility = View.VISIBLE
            } else {
                radioButtons.visibility = View.GONE
            }
        }
        if (buttons != null) {
            // Positive actions use the confirmation layout with a 20 px bottom margin; all others
            // use the secondary layout with 20 px above and below. A null or empty list hides the
            // button area.
            if (!data.responseOptions.isNullOrEmpty()) {
                data.responseOptions?.let {
                    for (action in it) {
                        val layout =
                                if (action.behaviour == ActivationAction.Behaviour.POSITIVE) R.layout.view_mva10_confirmation_button
                                else R.layout.view_mva10_secondary_button
                        val button = layoutInflater.inflate(layout, null) as MCareButton
                        button.text = action.text
                        // The action is kept as the button's tag because onOptionClicked reads it
                        // back from the view.
                        button.tag = action
                        // The radio group is captured here, so onOptionClicked can validate the
                        // choice; it may be null.
                        button.setOnClickListener({ onOptionClicked(radioButtons, it) })
                        val params = LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                        when (action.behaviour) {
                            ActivationAction.Behaviour.POSITIVE -> params.setMargins(0, 0, 0, 20)
                            else -> params.setMargins(0, 20, 0, 20)
                        }
                        button.layoutParams = params
                        buttons.addView(button)
                    }
                }
                buttons.visibility = View.VISIBLE
            } else {
                buttons.visibility = View.GONE
            }
        }


        // The long description is converted to HTML; a null or blank result hides the web view.
        // Otherwise it loads with an empty base URL, no focus, no scrollbars and no layer type.
        if (longDescription != null) {
            val description = data.longDescription?.toVodafoneHtml() ?: ""
            if (!description.isBlank()) {
                longDescription.isFocusable = false
                val settings = longDescription.settings
                settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                longDescription.isHorizontalScrollBarEnabled = false
                longDescription.isVerticalScrollBarEnabled = false
                longDescription.setLayerType(View.LAYER_TYPE_NONE, null)
                longDescription.loadDataWithBaseURL("", description, "text/html", "UTF-8", null)
                // Link taps and the end of page loading are handled by the listeners; the progress
                // bar is hidden only by the finished listener.
                longDescription.setOnShouldOverrideUrlLoadingListener({ view, url -> onUrlOverride(view, url) })
                longDescription.setOnPageLoadingFinishedListener({ view, url -> onPageFinished(progressBar, longDescription, view, url) })
            } else {
                longDescription.visibility = View.GONE
            }
        }

        // A null campaign name is sent as an empty string; the category reads "Campaign " plus the
        // campaign id, so id 42 gives "Campaign 42".
        val campaignName = data.nbaOffer.offerName

        analyticsTracker.trackScreen(analyticsTracker.createScreenContextWithData(
                ScreenEvent.PAGE_VIEW_NBA_CAMPAIGN,
                mapOf(
                        TrackingKey.CONTEXT_SUBSCRIPTION_NAME to campaignName.orEmpty(),
                        TrackingKey.CONTEXT_SUBSCRIPTION_TYPE to "NBA",
                        TrackingKey.CONTEXT_SUBSCRIPTION_CATEGORY to "Campaign ${data.nbaOffer.campaignId}"
                )
        ))
    }

    /**
     * The argument keys are private; newInstance writes the two keys that onViewCreated reads.
     */
    companion object {
        private const val INTENT_EXTRA_NBA_CAMPAIGN_PRODUCT = "mva.intent.extra.nba.CAMPAIGN_PRODUCT"
        private const val INTENT_EXTRA_NBA_CAMPAIGN_APP_CONTAINER = "mva.intent.extra.nba.CAMPAIGN_APP_CONTAINER"

        fun newInstance(product: NbaNotification, nbaAppContainer: AppScreen) = NbaDetailFragment()
                .apply {
                    arguments = Bundle().apply {
                        // The app screen is stored as its toString text and read back with
                        // valueOf, so the two must match.
                        putSerializable(INTENT_EXTRA_NBA_CAMPAIGN_PRODUCT, SerializableHolder(product))
                        putString(INTENT_EXTRA_NBA_CAMPAIGN_APP_CONTAINER, nbaAppContainer.toString())
                    }
                }
    }
}
