/*
 * Shows an overlay form for inviting a friend to an offer. The offer arrives as a Parcelable
 * argument and goes into the view model in onCreate, and onViewCreated wires up five input fields,
 * a terms checkbox and two collapsible tips. Sending first cancels any unfinished invite requests,
 * then asks the view model for a new one built from the field texts. The view model's LiveData
 * then drives the success, failure and loading handlers in the companion. Each of those handlers,
 * like createContent, records an analytics state made from the screen name passed in the arguments
 * plus any extra replacers.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.CompoundButton
import com.ixvoza.mCare.R
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.analytics.OmnitureTrackState
import com.ixvoza.mCare.analytics.TrackingPairList
import com.ixvoza.mCare.extensions.setTextWithReplacements
import com.ixvoza.mCare.extensions.toStyledText
import com.ixvoza.mCare.executors.TaskGroup
import com.ixvoza.mCare.model.Offer
import com.ixvoza.mCare.model.requests.MgmInviteRequest
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareCheckBox
import com.ixvoza.mCare.ui.base.MCareEditText
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.ui.custom.ValidatedEditText
import com.ixvoza.mCare.ui.fragments.AbstractOverlayFragment.CloseMode
import com.ixvoza.mCare.ui.models.MemberInviteViewModel

class InviteMemberFragment : AbstractOverlayFragment() {
    companion object {

        /**
         * The offer is stored under the key that onCreate reads back; a fragment created without
         * it closes itself in onCreate.
         */
        @JvmStatic
        fun newInstance(campaign: Offer): InviteMemberFragment {
            return InviteMemberFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("EXTRA.CAMPAIGN", campaign)
                }
            }
        }

        @JvmStatic
        fun updateSubmitEnabled(
            button: MCareButton,
            box: MCareCheckBox,
            friendName: ValidatedEditText,
            friendPhone: ValidatedEditText,
            name: ValidatedEditText,
            phone: ValidatedEditText,
            account: ValidatedEditText,
            message: MCareEditText?,
            force: Boolean
        ) {
            // The button is enabled only when the box is checked and every field's validate()
            // gives exactly true. Because && short-circuits, once one field fails, the fields
            // after it are not validated on this pass.
            val enabled = box.isChecked &&
                    friendName.validate() == true &&
                    friendPhone.validate() == true &&
                    name.validate() == true &&
                    phone.validate() == true &&
                    account.validate() == true
            button.isEnabled = enabled
        }

        private fun onCancelClicked(fragment: InviteMemberFragment, v: View) {
            fragment.closeWithDefault()
        }

        private fun submitInvite(
            fragment: InviteMemberFragment,
            name: ValidatedEditText,
            phone: ValidatedEditText,
            account: ValidatedEditText,
            friendName: ValidatedEditText,
            friendPhone: ValidatedEditText,
            v: View
        ) {
            // Unfinished invite requests are cancelled before the new one starts, so only the
            // newest request stays pending.
            fragment.cancelPendingRequests()
            // The builder copies the current text of all five fields into the request when the
            // button is pressed, not when the fields change.
            fragment.viewModel.sendInvite(fragment) {
                ownName = name.text
                ownMsisdn = phone.text
                ownAccountNumber = account.text
                this.friendName = friendName.text
                friendMsisdn = friendPhone.text
            }
        }

        @JvmStatic
        fun updateInviteEnabled(
            button: MCareButton,
            box: MCareCheckBox,
            friendName: ValidatedEditText,
            friendPhone: ValidatedEditText,
            name: ValidatedEditText,
            phone: ValidatedEditText,
            account: ValidatedEditText,
            tip: MCareTextView,
            checker: CompoundButton?,
            force: Boolean
        ) {
            // This uses the same rule as updateSubmitEnabled but runs on checkbox changes.
            val enabled = box.isChecked &&
                    friendName.validate() == true &&
                    friendPhone.validate() == true &&
                    name.validate() == true &&
                    phone.validate() == true &&
                    account.validate() == true
            button.isEnabled = enabled
            // Any change to the checkbox hides the terms tip, whatever state it had before.
            tip.visibility = View.GONE
        }

        private fun onInviteFailed(fragment: InviteMemberFragment, result: MemberInviteViewModel.InviteResult?) {
            fragment.hideLoading()

            // A null failure result only removes the loading cover and shows no result screen.
            if (result != null) {
                val replacers: TrackingPairList = TrackingPairList()
                // For a screen name of "invite", the state tracked is "invite - error", followed
                // by any stored replacers; with no screen name, an empty list is tracked.
                fragment.mOmnitureTrackingScreen?.let {
                    replacers.add(OmnitureTrackState("$it - error"))
                    if(!fragment.mOmnitureTrackingReplacers.isNullOrEmpty()) {
                        replacers.addAll(fragment.mOmnitureTrackingReplacers)
                    }
                }
                fragment.omnitureTracker.trackByList(fragment.activity,Session.getInstance(),replacers)
                // A result that carries an operation result is passed on whole; otherwise a
                // failure screen is built from the result's title and message.
                val resultFragment = when {
                    (result.operationResult != null) -> OperationResultFragment2.createFragment(
                        fragment.title,
                        fragment.omnitureTracker.getPageName(replacers),
                        result.operationResult,
                        OperationResultFragment2.resultTypeFailure,
                        CloseMode.POP
                    )
                    else -> {
                        // These arguments are set by hand here rather than through createFragment,
                        // and the title and message go to the MESSAGE and DESCRIPTION keys.
                        OperationResultFragment2().apply {
                            arguments = Bundle().apply {
                                putString("TITLE_ARG", fragment.title)
                                putString("MESSAGE_ARG", result.title)
                                putString("DESCRIPTION_ARG", result.message)
                                putInt("ARG_RESULT_TYPE", OperationResultFragment2.resultTypeFailure)
                                putString(
                                    "ARG_BUTTON_PRIMARY_CAPTION",
                                    fragment.getText("texts.error.main.button")
                                )
                                putString("pageName",fragment.omnitureTracker.getPageName(replacers))
                                // The close mode is stored as its enum ordinal.
                                putInt("ARG_CLOSE_METHOD", CloseMode.POP.ordinal)
                            }
                        }
                    }
                }

                fragment.showFragment(resultFragment)
            }
        }

        private fun onInviteSucceeded(fragment: InviteMemberFragment, result: ScreenContent?) {
            fragment.hideLoading()
            val replacers: TrackingPairList = TrackingPairList()

            fragment.mOmnitureTrackingScreen?.let {
                replacers.add(OmnitureTrackState("$it - success"))
                if(!fragment.mOmnitureTrackingReplacers.isNullOrEmpty()) {
                    replacers.addAll(fragment.mOmnitureTrackingReplacers)
                }
            }
            fragment.omnitureTracker.trackByList(fragment.activity,Session.getInstance(),replacers)
            // A success result shows a success screen that clears the stack back to the last menu
            // fragment; a null result closes the overlay the default way.
            when {
                result != null -> {
                    val resultFragment = OperationResultFragment2.createFragment(
                        fragment.title,
                        fragment.omnitureTracker.getPageName(replacers),
                        result,
                        OperationResultFragment2.resultTypeSuccess,
                        CloseMode.CLEARSTACK_TO_LAST_MENU_FRAGMENT
                    )
                    fragment.showFragment(resultFragment)
                }
                else -> fragment.closeWithDefault()
            }
        }

        private fun onCloseRequested(fragment: InviteMemberFragment, unused: Any?) {
            fragment.hideOverlay()
        }

        private fun toggleAccountTip(accountTipView: MCareTextView, v: View) {
            // Only VISIBLE counts as shown, so a tip that is INVISIBLE or GONE becomes VISIBLE.
            accountTipView.visibility = when (accountTipView.visibility) {
                View.VISIBLE -> View.GONE
                else -> View.VISIBLE
            }
        }

        private fun toggleTermsTip(termsTipView: MCareTextView, v: View) {
            termsTipView.visibility = when (termsTipView.visibility) {
                View.VISIBLE -> View.GONE
                else -> View.VISIBLE
            }
        }
    }

    /**
     * The view model is fetched on first access through InviteViewModelInitializer, without
     * synchronization, with this fragment as its store owner.
     */
    private val viewModel: MemberInviteViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        InviteViewModelInitializer(this, null, null)
    )

    /**
     * A campaign without a name gives an empty title; campaign must already have been set in
     * onCreate.
     */
    override fun getTitle(): String = viewModel.campaign.name.orEmpty()

    override fun hideOverlay() {
        // Requests that the one just sent replaced are cancelled before the loading cover goes up.
        cancelPendingRequests(1)
        super.hideOverlay()
    }

    override fun createContent(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val replacers: TrackingPairList = TrackingPairList()
        mOmnitureTrackingScreen?.let {
            replacers.add(OmnitureTrackState(it))
            if(!mOmnitureTrackingReplacers.isNullOrEmpty()) {
                replacers.addAll(mOmnitureTrackingReplacers)
            }
        }
        omnitureTracker.trackByList(activity,Session.getInstance(), replacers)

        // The layout is not attached here; attachToRoot is false.
        return inflater.inflate(R.layout.fragment_overlay_member_get_member_invitation_form, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // All setup happens only when the campaign argument is present.
        arguments?.getParcelable<Offer>("EXTRA.CAMPAIGN")?.let {
            viewModel.campaign = it
            viewModel.operationResult.observe(this) { result -> onInviteSucceeded(this, result) }
            viewModel.inviteResult.observe(this) { result -> onInviteFailed(this, result) }
            // Every value the loading LiveData emits calls hideOverlay, whatever that value is.
            viewModel.loading.observe(this) { value -> onCloseRequested(this, value) }
            setCloseMode(CloseMode.CLEARSTACK_TO_LAST_MENU_FRAGMENT)
            mOmnitureTrackingScreen = arguments?.getString("omnitureTrackScreen")
            mOmnitureTrackingReplacers = arguments?.getParcelableArrayList("omnitureTrackReplacers")
            // Returning here skips the closeWithDefault call below, which runs only when the
            // argument is missing.
            return
        }

        closeWithDefault()
    }

    /**
     * Cancels the invite requests of this screen that have not finished, but for the [keep] newest: hideOverlay keeps
     * the one whose loading cover it puts up, so that its answer reaches the screen.
     */
    fun cancelPendingRequests(keep: Int = 0) {
        // the group lists the unfinished tasks first, newest first
        TaskGroup.DEFAULT_GROUP.getTasks(MgmInviteRequest::class.java).drop(keep).forEach { it.cancel(true) }
    }

    override fun onDetach() {
        // All pending requests are cancelled on detach, as they are before a new one is sent.
        cancelPendingRequests()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val name = view.findViewById<ValidatedEditText>(R.id.ownNameEditText)
        val friendName = view.findViewById<ValidatedEditText>(R.id.friendNameEditText)
        val friendPhone = view.findViewById<ValidatedEditText>(R.id.friendNumberEditText)
        val account = view.findViewById<ValidatedEditText>(R.id.ownAccountEditText)
        val phone = view.findViewById<ValidatedEditText>(R.id.ownNumberEditText)
        val accountStub = view.findViewById<ViewStub>(R.id.accountTipViewStub)
        val accountContainer = view.findViewById<ViewGroup>(R.id.accountLabelContainer)
        val termsStub = view.findViewById<ViewStub>(R.id.termsTipViewStub)
        val termsText = view.findViewById<MCareTextView>(R.id.termsLabelView)
        val sendButton = view.findViewById<MCareButton>(R.id.inviteButton)
        val cancelButton = view.findViewById<MCareButton>(R.id.cancelButton)
        val termsContainer = view.findViewById<ViewGroup>(R.id.termsLabelContainer)
        val termsCheckBox = view.findViewById<MCareCheckBox>(R.id.termsCheckBox)

        // The own name and number are prefilled from the view model; the friend fields start
        // empty.
        name.setText(viewModel.defaultClientName)
        phone.setText(viewModel.defaultMsisdn)

        accountStub.setLayoutResource(R.layout.view_tip_message_dark_grey)
        // A ViewStub can be inflated only once. The cast needs the tip layout's root to be an
        // MCareTextView.
        val accountTip = accountStub.inflate() as MCareTextView
        accountTip.visibility = View.GONE
        accountTip.setTextWithReplacements("texts.screen.membergetmember.own.account.tip")

        accountContainer.setOnClickListener { v -> toggleAccountTip(accountTip, v) }

        termsStub.setLayoutResource(R.layout.view_tip_message_dark_grey)
        val conditionsTip = termsStub.inflate() as MCareTextView

        conditionsTip.visibility = View.GONE
        // HTML conditions win when they are non-blank; otherwise the plain conditions text is
        // used, and null conditions give a null text.
        if (!viewModel.campaign.conditionsHtml.isNullOrBlank()) {
            conditionsTip.text = viewModel.campaign.conditionsHtml?.toStyledText(false)
        } else {
            conditionsTip.text = viewModel.campaign.conditions?.toStyledText()
        }

        // Web addresses in the terms become link spans, and the movement method makes them respond
        // to taps.
        Linkify.addLinks(conditionsTip, Linkify.WEB_URLS)

        conditionsTip.movementMethod = LinkMovementMethod.getInstance()

        conditionsTip.setBackgroundResource(R.drawable.bg_tip_rounded_dark_grey)
        termsText.setTextWithReplacements("texts.screen.membergetmember.terms.conditions.agree.label", R.string.texts_inapp_form_member_get_member_terms_conditions_agree_label)

        termsContainer.setOnClickListener { v -> toggleTermsTip(conditionsTip, v) }

        // The listener's second parameter is the new checked state, passed on here as force.
        val checker =
            CompoundButton.OnCheckedChangeListener {  v: CompoundButton?, force: Boolean ->
                updateInviteEnabled(sendButton, termsCheckBox, friendName, friendPhone, name, phone, account, conditionsTip, v, force)
            }

        // Nothing in this method sets the invite button's state up front, so it keeps its layout
        // state until the first checkbox change or field event.
        termsCheckBox.setOnCheckedChangeListener(checker)

        sendButton.setOnClickListener { v -> submitInvite(this, name, phone, account, friendName, friendPhone, v) }
        cancelButton.setOnClickListener { v -> onCancelClicked(this, v) }

        // Re-evaluate the invite button whenever any form field reports input
        val fields = listOf(name, phone, account, friendName, friendPhone)
        fields.forEach { field ->
            field.setOnKeyboardListener { editText, force ->
                updateSubmitEnabled(sendButton, termsCheckBox, friendName, friendPhone, name, phone, account, editText, force)
            }
        }
    }
}
