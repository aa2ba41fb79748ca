/*
 * Shows the result of an operation from a ContextOperationResult passed in the fragment arguments:
 * a title with an icon, a description, a sub-description, a list of body entries and a list of
 * action buttons. populateContent reads the arguments, fills the header views and hands the body
 * and button lists to two private RecyclerView adapters. Without the result argument it leaves the
 * screen by posting a back press. UdlContextFactory builds the Parcelable analytics context that
 * travels in the arguments next to the result: one screen context plus click contexts indexed by
 * button position. A button click first tracks the click context at its position, then either
 * closes the screen or routes its action as a deep link to HomeActivity.
 */
package com.ixvoza.mCare.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey
import com.ixvoza.mCare.analytics.UdlClickContext
import com.ixvoza.mCare.analytics.UdlScreenContext
import com.ixvoza.mCare.model.ActionButton
import com.ixvoza.mCare.model.ActionButton.ButtonType
import com.ixvoza.mCare.model.BodyContext
import com.ixvoza.mCare.model.ContextOperationResult
import com.ixvoza.mCare.model.ScreenContent
import com.ixvoza.mCare.ui.HomeActivity
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.DeepLinkManager
import com.ixvoza.mCare.utils.debug.AppLogger
import org.koin.java.KoinJavaComponent.inject

/**
 * The back button, header title and subheader are all turned off, so the layout inflated in
 * populateContent makes up the whole screen.
 */
class OperationResultFragment : BaseMenuFragment() {

    /**
     * Read from the arguments in populateContent and stays null when no analytics context was
     * passed, in which case no screen or click is tracked.
     */
    private var udlContext: UdlContextFactory.OperationResultUDLContext? = null
    private lateinit var rootView: ViewGroup
    private lateinit var titleView: MCareTextView
    private lateinit var titleImageView: MCareImageView
    private lateinit var descriptionView: MCareTextView
    private lateinit var subDescriptionView: MCareTextView
    private lateinit var bodyRecyclerView: RecyclerView
    private lateinit var buttonRecyclerView: RecyclerView

    override fun hasBackButton(): Boolean {
        return false
    }


    override fun configureHeaderTitle(headerTitleView: MCareTextView) {
        // Nothing
    }

    override fun populateSubheader(inflater: LayoutInflater, group: ViewGroup?) {
        // Nothing
    }

    override fun populateContent(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?) {
        // With attachToRoot true, inflate returns the container itself, so rootView is the
        // container and the findViewById lookups below search everything in it.
        rootView = inflater.inflate(R.layout.mva10_fragment_menu_context_operation_result, container, true) as ViewGroup
        // Only the result key is checked here; the analytics context is read from its own key and
        // may be absent while the screen still renders.
        if (arguments?.containsKey("ARG_CONTEXT_OPERATION_RESULT") == true) {
            udlContext = arguments?.getParcelable("ARG_UDL_CONTEXT_OPERATION_RESULT")
            udlContext?.udlScreenContext?.let { analyticsTracker.trackScreen(it, this) }

            val info = arguments?.getParcelable<ContextOperationResult>("ARG_CONTEXT_OPERATION_RESULT")


            titleView = rootView.findViewById(R.id.context_title)
            titleImageView = rootView.findViewById(R.id.context_title_image)
            descriptionView = rootView.findViewById(R.id.context_description)
            subDescriptionView = rootView.findViewById(R.id.context_sub_description)
            bodyRecyclerView = rootView.findViewById(R.id.contextOperationResultBodyRecyclerview)
            buttonRecyclerView = rootView.findViewById(R.id.contextOperationResultButtonRecyclerview)


            // Each text view is shown only when its field is non-null, and is set to GONE
            // otherwise so it takes no space in the layout.
            if (info?.title != null) {
                titleView.visibility = View.VISIBLE
                titleView.setModelText(info.title)
            } else {
                titleView.visibility = View.GONE
            }
            // A known titleIcon name takes priority; otherwise the type picks a success or error
            // drawable, and when neither matches the image is hidden.
            if (resolveIcon(info?.type, info?.titleIcon) != null) {
                val icon = resolveIcon(info?.type, info?.titleIcon)
                icon?.let {
                    titleImageView.visibility = View.VISIBLE
                    titleImageView.setImageDrawableById(requireContext(), it)
                }
            } else {
                titleImageView.visibility = View.GONE
            }
            if (info?.description != null) {
                descriptionView.visibility = View.VISIBLE
                descriptionView.setModelText(info.description)
            } else {
                descriptionView.visibility = View.GONE
            }
            if (info?.subDescription != null) {
                subDescriptionView.visibility = View.VISIBLE
                subDescriptionView.setModelText(info.subDescription)
            } else {
                subDescriptionView.visibility = View.GONE
            }

            // When the body is null or empty no adapter is set, so the list stays empty.
            if (!info?.body.isNullOrEmpty()) {
                bodyRecyclerView.layoutManager = LinearLayoutManager(
                        bodyRecyclerView.context,
                        RecyclerView.VERTICAL, false
                )
                bodyRecyclerView.adapter = BodyAdapter(info?.body)
            }

            // Buttons follow the same rule as the body: with no buttons no adapter is set and
            // nothing on the screen is clickable.
            if (!info?.buttons.isNullOrEmpty()) {
                buttonRecyclerView.layoutManager = LinearLayoutManager(
                        buttonRecyclerView.context,
                        RecyclerView.VERTICAL, false
                )
                buttonRecyclerView.adapter = ButtonAdapter(
                        info?.buttons,
                        object : ButtonAdapter.ButtonClickListener {
                            override fun onButtonClick(button: ActionButton, position: Int) {
                                // position is the button's index in the list, which matches the
                                // index of its click context as built by UdlContextFactory.create;
                                // getOrNull skips tracking when no context exists at that index.
                                udlContext?.udlClickContexts?.getOrNull(position)
                                        ?.let {
                                            analyticsTracker.trackClick(it, this@OperationResultFragment)
                                        }

                                val action = button.action
                                // Go-back and close both only close this fragment. Any other
                                // non-blank action is treated as a deep link URI, and a null or
                                // blank action is only logged.
                                when {
                                    action == ActionButton.ACTION_GO_BACK -> closeFragment()
                                    action == ActionButton.ACTION_CLOSE -> closeFragment()
                                    button.action.isNullOrBlank().not() -> {
                                        AppLogger.logDebug(AppLogger.LogCategory.UI, "Gonna execute deeplink button action [${button.action}]")
                                        // The link is handed to DeepLinkManager and also placed in
                                        // the intent extra under the deeplink key before
                                        // HomeActivity starts.
                                        DeepLinkManager.setPendingLink(Uri.parse(button.action))
                                        requireActivity().apply {
                                            val intent = Intent(this, HomeActivity::class.java).apply {
                                                // CLEAR_TOP with SINGLE_TOP brings an existing
                                                // HomeActivity to the top and finishes the
                                                // activities above it, instead of stacking a new
                                                // instance.
                                                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                putExtra("deeplink", button.action)
                                            }
                                            startActivity(intent)
                                        }
                                    }
                                    else -> AppLogger.logWarning(AppLogger.LogCategory.UI, "Error processing action.")
                                }
                            }
                        })
            }

        } else {
            // Posting defers the back press until populateContent has returned, so the screen is
            // not popped while it is still being built.
            Handler().post {
                requireActivity().onBackPressed()
            }
        }
    }

    /**
     * titleIcon is checked first, and type is used only when titleIcon is null or not one of the
     * listed names. For example, type success with titleIcon ic_deals_mid gives ic_deals_mid, and
     * type error with no titleIcon gives ic_warning_hi.
     */
    private fun resolveIcon(type: String?, titleIcon: String?): Int? {
        return when (titleIcon) {
            "ic_bundles_mid" -> R.drawable.ic_bundles_mid
            "ic_location_map" -> R.drawable.ic_location_hi
            "ic_deals_mid" -> R.drawable.ic_deals_mid
            "ic_landline_or_call_mid" -> R.drawable.ic_landline_or_call_mid
            "ic_family_mid" -> R.drawable.ic_family_mid
            else -> when (type) {
                "success" -> R.drawable.ic_tick_red_hi
                "error" -> R.drawable.ic_warning_hi
                else -> null
            }
        }
    }

    /**
     * getItemCount reports zero for a null list, so onBindViewHolder is reached only when items is
     * non-null.
     */
    private class BodyAdapter constructor(private val items: ArrayList<BodyContext>?) :
        RecyclerView.Adapter<BodyAdapter.BodyEntryViewHolder>() {

        override fun onBindViewHolder(holder: BodyEntryViewHolder, position: Int) {
            holder.bind(items!![position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BodyEntryViewHolder {
            return LayoutInflater.from(parent.context)
                    .inflate(R.layout.mva10_context_operation_result_body_entry, parent, false)
                    .let { BodyEntryViewHolder(it) }
        }

        override fun getItemCount(): Int = items?.size ?: 0

        inner class BodyEntryViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

            /**
             * Uses the same name mapping as the fragment's resolveIcon but with no type fallback,
             * so an unknown name hides the entry image.
             */
            private fun resolveIcon(titleIcon: String?): Int? {
                return when (titleIcon) {
                    "ic_bundles_mid" -> R.drawable.ic_bundles_mid
                    "ic_location_map" -> R.drawable.ic_location_hi
                    "ic_deals_mid" -> R.drawable.ic_deals_mid
                    "ic_landline_or_call_mid" -> R.drawable.ic_landline_or_call_mid
                    "ic_family_mid" -> R.drawable.ic_family_mid
                    else -> null
                }
            }

            fun bind(data: BodyContext, position: Int) {
                val textView = itemView.findViewById<MCareTextView>(R.id.entry_text)
                val imageView = itemView.findViewById<MCareImageView>(R.id.entry_image)

                val icon = data.icon
                // The image is shown only for a non-empty icon name that maps to a drawable.
                // Holders are recycled, so each branch sets visibility explicitly to clear state
                // left over from an earlier entry.
                if (icon.isNullOrEmpty().not() && resolveIcon(icon) != null) {
                    resolveIcon(icon)
                            ?.let {
                                imageView.visibility = View.VISIBLE
                                imageView.setImageDrawableById(itemView.context, it)
                            }

                } else {
                    imageView.visibility = View.GONE
                }

                if (data.text != null) {
                    textView.visibility = View.VISIBLE
                    textView.setModelText(data.text)
                } else {
                    textView.visibility = View.GONE
                }

            }

        }

    }

    /**
     * Buttons are bound in list order, and the listener receives each button with its position,
     * which the fragment uses as the click context index.
     */
    private class ButtonAdapter constructor(
        private val buttons: ArrayList<ActionButton>?,
        val listener: ButtonClickListener?
    ) :
        RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder>() {

        inner class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bind(button: ActionButton, position: Int) {
                itemView.apply {
                    // The item view is cast to MCareButton so its label can be set as HTML text;
                    // the click listener is attached to that same view.
                    this as MCareButton
                    this.setHtmlText(button.label)
                    // The listener captures the button and position of this bind, and rebinding a
                    // recycled holder replaces it.
                    setOnClickListener { listener?.onButtonClick(button, position) }
                }
            }
        }

        override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
            holder.bind(buttons!![position], position)
        }

        // View type 0 uses the red button layout, any other the gray one
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
            return when (viewType) {
                0 -> {
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_context_operation_result_button_red, parent, false)
                        .let {
                            ButtonViewHolder(it)
                        }
                }
                else -> LayoutInflater.from(parent.context)
                        .inflate(R.layout.mva10_context_operation_result_button_gray, parent, false)
                        .let {
                            ButtonViewHolder(it)
                        }
            }

        }

        override fun getItemCount(): Int = buttons?.size ?: 0

        /**
         * main maps to view type 0 (the red layout), secondary to 1, and any other type to -1.
         * Both 1 and -1 fall to the gray layout in onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return when (ButtonType.fromString(buttons?.get(position)?.type!!.name)) {
                ButtonType.main -> 0
                ButtonType.secondary -> 1
                else -> -1
            }
        }

        interface ButtonClickListener {
            fun onButtonClick(button: ActionButton, position: Int)
        }

    }


    /**
     * Builds an OperationResultUDLContext, the type populateContent reads from the fragment
     * arguments for screen and click tracking. analytics is resolved lazily through Koin on first
     * use.
     */
    object UdlContextFactory {
        val analytics: AnalyticsTracker2 by inject(AnalyticsTracker2::class.java)

        @JvmStatic
        fun create(pageViewAction: ScreenEvent, operationResult: ScreenContent, customValues: Map<Any, String>?): OperationResultUDLContext {
            // The screen context gets the caller's custom values unchanged. The click context list
            // starts empty and is filled below with one entry per button, up to the first missing
            // one.
            val udlLocationWithoutprefix = analytics.createScreenContextWithData(pageViewAction, customValues)
            val screenContext = OperationResultUDLContext(udlLocationWithoutprefix, ArrayList())
            var clickContextMissing = false

            operationResult.buttons?.forEach { button ->
                val customValuesMap = hashMapOf<Any, String>(
                    TrackingKey.SCREEN_ACTION to pageViewAction.value,
                    TrackingKey.BUTTON_DEEPLINK to button.action
                ).let {
                    // Caller values are added after the screen action and button deep link, so a
                    // caller key equal to either of those replaces it.
                    it.apply { if (customValues != null) it.putAll(customValues) }
                }

                // Once a click context is null, no later contexts are added, so every context
                // kept stays at its button's position and later buttons are not tracked.
                val event = analytics.createClickContextWithData(ScreenEvent.EVENT_CLICK_OPERATIONRESULT_BUTTON, customValuesMap)
                if (event == null) {
                    clickContextMissing = true
                } else if (!clickContextMissing) {
                    screenContext.udlClickContexts?.add(event)
                }
            }
            return screenContext
        }

        /**
         * Both fields are nullable and are written behind a 0/1 presence flag. The Parcel
         * constructor must read them in the same order that writeToParcel writes them.
         */
        data class OperationResultUDLContext constructor(
            val udlScreenContext: UdlScreenContext?,
            val udlClickContexts: MutableList<UdlClickContext>?
        ) : Parcelable {
            constructor(parcel: Parcel) : this(
                    if (parcel.readInt() != 0) UdlScreenContext.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) {
                        mutableListOf<UdlClickContext>().apply {
                            val size = parcel.readInt()
                            // Reads exactly the count written by writeToParcel. For a count of 0
                            // the range 1..0 is empty, so the list stays empty, which keeps an
                            // empty list distinct from a null one.
                            for (i in 1..size) add(UdlClickContext.CREATOR.createFromParcel(parcel))
                        }
                    } else {
                        null
                    }
            )

            /**
             * For a screen context and two clicks, the parcel holds 1, the screen context, 1, 2,
             * and then the two click contexts; with both fields null it holds just 0, 0.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.let {
                    if (udlScreenContext == null) {
                        it.writeInt(0)
                    } else {
                        it.writeInt(1)
                        udlScreenContext.writeToParcel(it, flags)
                    }

                    if (udlClickContexts == null) {
                        it.writeInt(0)
                    } else {
                        it.writeInt(1)
                        it.writeInt(udlClickContexts.size)
                        udlClickContexts.forEach { element ->
                            element.writeToParcel(it, flags)
                        }
                    }
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Named CREATOR so that Android can find the creator when it unparcels this class.
             */
            companion object CREATOR : Parcelable.Creator<OperationResultUDLContext> {
                override fun createFromParcel(parcel: Parcel): OperationResultUDLContext {
                    return OperationResultUDLContext(parcel)
                }

                override fun newArray(size: Int): Array<OperationResultUDLContext?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object
}
