/*
 * Shows the outcome of an operation (success, error or other) inside a quick-action panel and
 * turns each result button into navigation, closing or a deep link. Callers pass a ScreenContent
 * under OPERATION_RESULT and, optionally, an OperationResultUDLContext under
 * ARG_UDL_OPERATION_RESULT, usually built with UdlContextFactory. onCreateView reads the analytics
 * context and tracks the screen. onViewCreated fills the texts, the icon and the button list.
 * Button clicks look up their click context by adapter position, so the factory builds click
 * contexts in the same order as ScreenContent.buttons.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.UdlClickContext
import com.ixvoza.mCare.analytics.UdlScreenContext
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.model.types.OperationResultType
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.debug.AppLogger
import kotlinx.parcelize.Parcelize
import org.koin.java.KoinJavaComponent.inject

class OperationResultNavQuickActionFragment : NavQuickActionFragment() {

    /**
     * Read again from arguments each time the view is created. It stays null when the caller
     * passed no analytics context, and then no screen or click tracking happens.
     */
    private var udlContext: OperationResultUDLContext? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        udlContext = arguments?.getParcelable(ARG_UDL_OPERATION_RESULT)
        // Because this runs in onCreateView, the screen is tracked again whenever the view is
        // recreated, for example when the user navigates back to this fragment.
        udlContext?.udlScreenContext?.let {
            getUdlService().trackScreen(
                screenContext = it,
                analyticsSource = this
            )
        }
        return inflater.inflate(
            R.layout.mva10_nav_quick_action_operation_result_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val navQuickActionOperationResultInnerTitleTextView =
            view.findViewById<MCareTextView>(R.id.navQuickActionOperationResultInnerTitleTextView)
        val navQuickActionOperationResultDescriptionTextView =
            view.findViewById<MCareTextView>(R.id.navQuickActionOperationResultDescriptionTextView)
        val navQuickActionOperationResultSubDescriptionTextView =
            view.findViewById<MCareTextView>(R.id.navQuickActionOperationResultSubDescriptionTextView)
        val navQuickActionOperationResultImageView =
            view.findViewById<MCareImageView>(R.id.navQuickActionOperationResultImageView)
        val navQuickActionOperationResultButtonRecyclerview =
            view.findViewById<RecyclerView>(R.id.navQuickActionOperationResultButtonRecyclerview)

        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.PALETTE_Vodafone_Neutral_White))

        val operationResult: ScreenContent? = arguments?.getParcelable(OPERATION_RESULT)

        // A local fallback result puts its title into the description view and its description
        // into the sub-description view. The inner title view is left as the layout defines it,
        // and subDescription is not shown.
        if (operationResult?.isLocalFallbackFromRequest == true) {
            navQuickActionOperationResultDescriptionTextView.setModelText(operationResult.title)
            navQuickActionOperationResultSubDescriptionTextView.setModelText(operationResult.description)
        } else {
            navQuickActionOperationResultInnerTitleTextView.setModelText(operationResult?.title)
            navQuickActionOperationResultDescriptionTextView.setModelText(operationResult?.description)
            navQuickActionOperationResultSubDescriptionTextView.setModelText(operationResult?.subDescription)
        }

        // SUCCESS shows the tick and ERROR shows the warning icon. Any other screenType, or a
        // missing result, passes -1 instead of a drawable id.
        navQuickActionOperationResultImageView.setImageDrawableById(
            context,
            when (operationResult?.screenType) {
                OperationResultType.SUCCESS -> R.drawable.ic_tick_red_hi
                OperationResultType.ERROR -> R.drawable.ic_warning_grey_hi
                else -> -1
            }
        )

        navQuickActionOperationResultButtonRecyclerview.layoutManager =
            LinearLayoutManager(
                navQuickActionOperationResultButtonRecyclerview.context,
                LinearLayoutManager.VERTICAL,
                false
            )
        navQuickActionOperationResultButtonRecyclerview.adapter =
            ButtonsAdapter(operationResult?.buttons, object : ButtonsAdapter.OnButtonClickListener {
                override fun onButtonClick(button: ActionButton, position: Int) {
                    // The click context at the same index as the button is tracked before its
                    // action runs. If the list is shorter or missing, getOrNull skips tracking and
                    // the action still runs.
                    udlContext?.udlClickContexts?.getOrNull(position)?.let {
                        getUdlService().trackClick(
                            clickContext = it,
                            analyticsSource = this@OperationResultNavQuickActionFragment
                        )
                    }
                    when (button.action) {
                        ActionButton.ACTION_GO_BACK -> {
                            Navigation.findNavController(view).navigateUp()
                        }
                        ActionButton.ACTION_CLOSE -> {
                            resetNavQuickAction()
                        }
                        else -> {
                            // A null or blank action that is neither go-back nor close only logs a
                            // warning, and the panel stays open.
                            if (!button.action.isNullOrBlank()) {
                                AppLogger.logDebug(
                                    AppLogger.LogCategory.UI,
                                    "Gonna execute deeplink button action [${button}.action]"
                                )
                                // The link is both stored as pending in DeepLinkManager and put in
                                // the intent's "deeplink" extra, and then the quick action is
                                // reset. CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity
                                // in the task instead of stacking a new one.
                                DeepLinkManager.setPendingLink(Uri.parse(button.action))
                                val activity = requireActivity()
                                val intent = Intent(activity, HomeActivity::class.java)
                                intent.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                intent.putExtra("deeplink", button.action)
                                activity.startActivity(intent)
                                resetNavQuickAction()
                            } else {
                                AppLogger.logWarning(AppLogger.LogCategory.UI, "Error processing action.")
                            }
                        }
                    }
                }
            })
    }

    /**
     * Lists the result buttons as a vertical list. The button type picks the layout, and clicks
     * are reported back with the button and its position.
     */
    private class ButtonsAdapter(
        private val buttons: ArrayList<ActionButton>?,
        val listener: ButtonsAdapter.OnButtonClickListener?
    ) : RecyclerView.Adapter<ButtonsAdapter.ButtonViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
            // Only view type 0 (main) gets the red layout. Every other view type, including -1 for
            // an unknown or missing button type, gets the gray secondary layout.
            return if (viewType == 0) {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.mva10_nav_quick_action_operation_result_button_main_red,
                    parent,
                    false
                )
                ButtonViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.mva10_nav_quick_action_operation_result_button_secondary_gray,
                    parent,
                    false
                )
                ButtonViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
            // The position is passed on to the click listener, which uses it to match the button
            // with its analytics click context.
            holder.bind(buttons!![position], position)
        }

        /**
         * A null button list counts as zero items, so onBindViewHolder and getItemViewType are
         * never called for it.
         */
        override fun getItemCount() = buttons?.size ?: 0

        override fun getItemViewType(position: Int): Int {
            return when (buttons?.get(position)?.type) {
                ActionButton.ButtonType.main -> 0
                ActionButton.ButtonType.secondary -> 1
                else -> -1
            }
        }

        interface OnButtonClickListener {
            fun onButtonClick(button: ActionButton, position: Int)
        }

        inner class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(button: ActionButton, position: Int) {
                // The cast assumes the root view of both button layouts is an MCareButton.
                with((itemView as MCareButton)) {
                    setHtmlText(button.label)
                    setOnClickListener { view ->
                        listener?.onButtonClick(button, position)
                    }
                }
            }
        }
    }

    /**
     * These are the argument keys that callers use to fill the fragment's arguments bundle.
     */
    companion object {
        const val ARG_UDL_OPERATION_RESULT = "ARG_UDL_OPERATION_RESULT"
        const val OPERATION_RESULT = "OPERATION_RESULT"
    }

    /**
     * Marked Parcelable so it can travel in the arguments bundle next to the ScreenContent. The
     * click contexts are kept in the same order as the buttons.
     */
    @Parcelize
    data class OperationResultUDLContext(
        val udlScreenContext: UdlScreenContext?,
        val udlClickContexts: MutableList<UdlClickContext>?
    ) : Parcelable

    /**
     * Builds the analytics context for a result before the fragment is shown. The tracker is
     * resolved through Koin the first time analytics is accessed.
     */
    object UdlContextFactory {
        val analytics: AnalyticsTracker2 by inject(AnalyticsTracker2::class.java)

        // Error and warning results (or results without a type) are tracked with the error page view
        @JvmStatic
        fun createContext(
            pageViewActionSuccess: AnalyticsTracker2.ScreenEvent,
            pageViewActionError: AnalyticsTracker2.ScreenEvent,
            operationResult: ScreenContent,
            trackingContextData: Map<AnalyticsTracker2.TrackingKey, String?>? = null
        ): OperationResultUDLContext {
            // The screen event is chosen from operationResult.type, not screenType. For example,
            // WARNING or a null type gives pageViewActionError, while SUCCESS or any other type
            // gives pageViewActionSuccess.
            return when (operationResult.type) {
                null, OperationResultType.ERROR, OperationResultType.WARNING -> buildContext(
                    pageViewAction = pageViewActionError,
                    operationResult = operationResult,
                    trackingContextData = trackingContextData
                )
                else -> buildContext(
                    pageViewAction = pageViewActionSuccess,
                    operationResult = operationResult,
                    trackingContextData = trackingContextData
                )
            }
        }

        @JvmStatic
        fun buildContext(
            pageViewAction: AnalyticsTracker2.ScreenEvent,
            operationResult: ScreenContent,
            trackingContextData: Map<AnalyticsTracker2.TrackingKey, String?>? = null
        ): OperationResultUDLContext {
            // The screen context carries the caller's tracking data unchanged. Click contexts
            // start as an empty list and are filled below, one per button.
            return OperationResultUDLContext(
                udlScreenContext = analytics.createScreenContextWithData(
                    action = pageViewAction,
                    context = @Suppress("UNCHECKED_CAST") (trackingContextData as Map<AnalyticsTracker2.TrackingKey, String>?)
                ),
                udlClickContexts = ArrayList()
            ).apply {
                // Each button's context starts with SCREEN_ACTION set to the page event value and
                // BUTTON_DEEPLINK set to the button action. The caller's trackingContextData is
                // then added on top, so a caller entry with either key replaces that default. A
                // button whose createClickContextWithData returns null gets no entry, and every
                // later context then moves down one index.
                operationResult.buttons?.forEach { button ->
                    analytics.createClickContextWithData(
                        action = AnalyticsTracker2.ScreenEvent.EVENT_CLICK_OPERATIONRESULT_BUTTON,
                        context = hashMapOf<AnalyticsTracker2.TrackingKey, String>(
                            AnalyticsTracker2.TrackingKey.SCREEN_ACTION to pageViewAction.value,
                            AnalyticsTracker2.TrackingKey.BUTTON_DEEPLINK to button.action
                        ).apply {
                            if (trackingContextData != null) {
                                @Suppress("UNCHECKED_CAST")
                                putAll(trackingContextData as Map<AnalyticsTracker2.TrackingKey, String>)
                            }
                        }
                    )?.let { clickContext ->
                        this.udlClickContexts?.add(clickContext)
                    }
                }
            }
        }
    }
}
