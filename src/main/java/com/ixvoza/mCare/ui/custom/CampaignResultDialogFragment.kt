/*
 * Shows a campaign result dialog whose icon, texts and button labels come from a PopupContent
 * parcelled under "RESULT_CAMPAIGN_SCREEN_KEY" in the arguments, while what the close icon and the
 * two buttons do is delegated to a DialogActions. onCreate reads the config and sets the style and
 * cancelability. onCreateView inflates the layout, fills every view and hides the optional ones,
 * and onViewCreated then attaches the click listeners. Links tapped inside the two HTML
 * descriptions go through openLink. The config must be in the arguments before the view is
 * created.
 */
package com.ixvoza.mCare.ui.custom

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.ixvoza.mCare.R
import com.ixvoza.mCare.links.Link
import com.ixvoza.mCare.model.types.MenuType
import com.ixvoza.mCare.ui.base.ActivityBase
import com.ixvoza.mCare.ui.base.MCareButton
import com.ixvoza.mCare.ui.base.MCareImageView
import com.ixvoza.mCare.ui.base.MCareTextView
import com.ixvoza.mCare.utils.debug.AppLogger

/**
 * Takes its content from a PopupContent in the arguments and its button behaviour from
 * DialogActions.
 */
class CampaignResultDialogFragment : DialogFragment() {

    /**
     * May stay null, in which case every click handler does nothing, since each reaches its action
     * through safe calls.
     */
    private var buttonsProvider: DialogActions? = null

    /**
     * Set only in onCreate when the arguments carry a PopupContent. onCreateView reads it without
     * a check, so without that argument the first access throws.
     */
    private lateinit var config: PopupContent
    private lateinit var closeButton: MCareImageView
    private lateinit var iconView: MCareImageView
    private lateinit var titleView: MCareTextView
    private lateinit var firstDescriptionView: MCareTextView
    private lateinit var firstDescriptionBoldView: MCareTextView
    private lateinit var secondDescriptionBoldView: MCareTextView
    private lateinit var secondDescriptionView: MCareTextView
    private lateinit var firstButton: MCareButton
    private lateinit var secondButton: MCareButton

    /**
     * The tapped view is not used; both description handlers only forward the URL to openLink.
     */
    private fun onDescriptionLinkClicked(fragment: CampaignResultDialogFragment, view: View, originalUrl: String) {
        fragment.openLink(fragment.activity as ActivityBase, originalUrl)
    }

    private fun onSecondDescriptionLinkClicked(fragment: CampaignResultDialogFragment, view: View, originalUrl: String) {
        fragment.openLink(fragment.activity as ActivityBase, originalUrl)
    }



   private fun onCloseClicked(fragment: CampaignResultDialogFragment, view: View) {
        fragment.buttonsProvider?.closeButtonAction?.onButtonClick(fragment)
    }

    private fun onFirstButtonClicked(fragment: CampaignResultDialogFragment, view: View) {
        fragment.buttonsProvider?.firstButtonAction?.onButtonClick(fragment)
    }

    private fun onSecondButtonClicked(fragment: CampaignResultDialogFragment, view: View) {
        fragment.buttonsProvider?.secondButtonAction?.onButtonClick(fragment)
    }

    /**
     * An empty URL is ignored, so a link with no target does nothing.
     */
    private fun openLink(activity: ActivityBase, url: String) {
        try {
            if (url.isNotEmpty()) {
                if (url.startsWith("mcare://"))
                    Link.fromUrl(url).navigate(activity)
                else
                    Link.fromPageTypeAndUrl(MenuType.NATIVE_BROWSER,
                        url).navigate(activity)
            }
        } catch (x: ActivityNotFoundException) {
            // Only a missing handler activity is caught and logged here; any other exception from
            // Link reaches the caller.
            AppLogger.logDebugWithThrowable(
                AppLogger.LogCategory.UI,
                "Failed to launch Browser activity when clicked in Campaign terms and Conditions text",
                x
            )
        }
    }

    /**
     * Can be called before or after the dialog is shown, because each button handler reads
     * buttonsProvider only when it is clicked.
     */
    fun setDialogActions(actions: DialogActions?) {
        buttonsProvider = actions
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            val campaignConfig = args.getParcelable<PopupContent>("RESULT_CAMPAIGN_SCREEN_KEY")
            if (campaignConfig != null) {
                config = campaignConfig
                setStyle(STYLE_NORMAL, R.style.DialogWithActionBar)
                // Back presses and outside taps dismiss the dialog only when the primary action is
                // enabled.
                isCancelable = config.isPrimaryEnabled()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_result_campaign_screen,
                container,
                false)

        val closeBtn: MCareImageView = rootView.findViewById(R.id.result_campaign_screen_closebtn)
        // The close icon is hidden but still assigned, so onViewCreated can attach its listener
        // either way.
        if (!config.isSecondaryEnabled()) {
            closeBtn.isVisible = false
        }
        closeButton = closeBtn


        val icon: MCareImageView = rootView.findViewById(R.id.result_campaign_screen_icon)
        // config.iconRes must hold a non-null drawable resource id, or !! throws here.
        icon.setImageResource(config.getIconRes()!!)
        iconView = icon


        val title: MCareTextView = rootView.findViewById(R.id.result_campaign_screen_title)
        title.text = config.getTitle()
        titleView = title

        val firstDescription : MCareTextView = rootView.findViewById(R.id.result_campaign_screen_first_description)
        // Link taps go through openLink, which casts the host activity to ActivityBase.
        firstDescription.setHtmlTextWithLinks(config.getFirstDescription()) { view, url ->
            onDescriptionLinkClicked(this, view, url)
        }
        firstDescriptionView = firstDescription

        val firstDescriptionBold : MCareTextView = rootView.findViewById(R.id.result_campaign_screen_first_description_bold)
        firstDescriptionBold.text = config.getFirstDescriptionBold()
        firstDescriptionBoldView = firstDescriptionBold

        val secondDescriptionBold : MCareTextView = rootView.findViewById(R.id.result_campaign_screen_second_description_bold)
        secondDescriptionBold.text = config.getSecondDescriptionBold()
        secondDescriptionBoldView = secondDescriptionBold

        val secondDescription : MCareTextView = rootView.findViewById(R.id.result_campaign_screen_second_description)
        secondDescription.setHtmlTextWithLinks(config.getSecondDescription()) { view, url ->
            onSecondDescriptionLinkClicked(this, view, url)
        }
        secondDescriptionView = secondDescription

        val firstBtn: MCareButton = rootView.findViewById(R.id.result_campaign_screen_firstbtn)
        firstBtn.text = config.getPrimaryButtonText()
        firstButton = firstBtn

        val secondBtn: MCareButton = rootView.findViewById(R.id.result_campaign_screen_secondbtn)
        // With no secondary label, the button is hidden and keeps its layout text, but its click
        // listener is still attached later.
        if (config.getSecondaryButtonText().isEmpty()) {
            secondBtn.isVisible = false
        } else {
            secondBtn.text = config.getSecondaryButtonText()

        }
        secondButton = secondBtn

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are attached here because onCreateView has already assigned every lateinit
        // view.
        closeButton.setOnClickListener { view ->
            onCloseClicked(this@CampaignResultDialogFragment, view)
        }

        firstButton.setOnClickListener { view ->
            onFirstButtonClicked(this@CampaignResultDialogFragment, view)
        }
        secondButton.setOnClickListener { view ->
            onSecondButtonClicked(this@CampaignResultDialogFragment, view)
        }



    }

}
