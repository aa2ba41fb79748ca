package com.ixvoza.mCare.ui.custom.confirmationdialog

import android.os.Bundle
import androidx.annotation.DrawableRes

import com.ixvoza.mCare.Defaults
import com.ixvoza.mCare.analytics.AnalyticsTracker2
import com.ixvoza.mCare.analytics.UdlScreenContext
import com.ixvoza.mCare.model.GenericText
import com.ixvoza.mCare.utils.StringUtils

import org.koin.java.KoinJavaComponent

/**
 * Configure a confirmation dialog when constructing a [ConfirmationDialogFragment]
 * @property titleKey the text key of the title
 * @property subTitleKey the text key of the subTitle
 * @property descriptionKey the text key of the description
 * @property primaryButtonKey the text key of the primaryButton
 * @property secondaryButtonKey the text key of the secondaryButton
 * @property pageView the udl screen context for analytics
 * @property actions button actions
 * @property showSecondaryButton show or hide button
 * @property showCloseButton show or hide button
 * @property showPrimaryButton show or hide button
 * @property iconRes icon
 * @property descriptionText description
 * @property subTitleText subTitle
 * @property titleText title
 * @property primaryButtonText primaryButton text
 * @property secondaryButtonText secondaryButton text
 */
class ConfirmationDialogBuilder {

    private var titleKey: String? = null
    private var subTitleKey: String? = null
    private var descriptionKey: String? = null
    private var primaryButtonKey: String? = null
    private var secondaryButtonKey: String? = null
    private var pageView: UdlScreenContext? = null
    /**
     * This is assigned in init, which also installs the default close behaviour.
     */
    private var actions: ConfirmationButtons

    private var iconRes: Int? = null
    /**
     * The title defaults to empty text, while the other texts and keys stay null until set.
     */
    private var titleText: CharSequence = ""
    private var subTitleText: CharSequence? = null
    private var descriptionText: CharSequence? = null
    private var primaryButtonText: CharSequence? = null
    private var secondaryButtonText: CharSequence? = null

    /**
     * The close button starts hidden and the secondary button shown (when it has a text) unless
     * these flags say otherwise. The dialog starts not cancelable but closeable.
     */
    private var showCloseButton = false
    private var showPrimaryButton = false
    private var showSecondaryButton = true
    private var cancelable = false
    private var closeable = true

    private val analytics: AnalyticsTracker2 by KoinJavaComponent.inject<AnalyticsTracker2>(AnalyticsTracker2::class.java)

    /**
     * By default, the close button records an EVENT_CLICK_CLOSE click with the dialog's screen
     * action, then dismisses through dismissDialog so the dismiss listener still fires.
     */
    init {
        this.actions = ConfirmationButtons()
        //Add default click on close for analytics tracking
        actions.setNeutralListener(object : ButtonListener{
            override fun onClick(dialog: ConfirmationDialogFragment) {
                analytics.trackClick(
                        analytics.createClickContextWithData(
                                AnalyticsTracker2.ScreenEvent.EVENT_CLICK_CLOSE,
                                mapOf(AnalyticsTracker2.TrackingKey.SCREEN_ACTION to (dialog.getAnalytics()?.action ?: ""))
                        ),
                        dialog
                )
                dialog.dismissDialog()
            }
        })
    }

    /**
     * Each call returns a new fragment, but all of them share this builder's actions object.
     */
    fun build(): ConfirmationDialogFragment {
        val analyticsTrackable = ConfirmationDialogFragment(actions)
        // The screen context is passed only when setPageView was called, so without it the
        // fragment tracks no screen.
        pageView?.let { analyticsTrackable.setScreenContext(it) }

        val fragment = Bundle()

        // The keys go to the views' auto-test tags; a button shows when it has a text.
        val parcel = ConfirmationDialogContent(
                titleText = titleText,
                imageView = iconRes,
                subTitleText = subTitleText,
                descriptionText = descriptionText,
                primaryButtonText = primaryButtonText,
                secondaryButtonText = secondaryButtonText.takeIf { showSecondaryButton },
                titleAutoTestsTag = titleKey,
                subTitleAutoTestsTag = subTitleKey,
                descriptionAutoTestsTag = descriptionKey,
                primaryButtonAutoTestsTag = primaryButtonKey,
                secondaryButtonAutoTestsTag = secondaryButtonKey,
                showCloseButton = showCloseButton
        )
        analyticsTrackable.isCancelable = cancelable

        // This key must match the one onCreate reads in ConfirmationDialogFragment.
        fragment.putParcelable("CONFIRMATION_DIALOG_CONTENT_KEY", parcel)
        analyticsTrackable.arguments = fragment
        return analyticsTrackable
    }

    fun setDismissAction(action:DismissListener):ConfirmationDialogBuilder{
        this.actions.setDismissListener(action)
        return this
    }

    fun setCancelable(shouldShow:Boolean):ConfirmationDialogBuilder{
        this.cancelable = shouldShow
        return this
    }

    fun setIcon(@DrawableRes icon:Int): ConfirmationDialogBuilder {
        this.iconRes = icon
        return this
    }
    fun setPageView(screenContext: UdlScreenContext): ConfirmationDialogBuilder {
        this.pageView = screenContext
        return this
    }

    //Title Block
    fun setTitle(title: String):ConfirmationDialogBuilder {
        this.titleKey = title
        this.titleText = StringUtils.getText(title)
        return this
    }
    fun setTitle(title: GenericText):ConfirmationDialogBuilder {
        this.titleKey = title.key
        this.titleText = title.toStringHTML()
        return this
    }

    // Sub Title Block

    fun setSubTitle(text: CharSequence):ConfirmationDialogBuilder{
        this.subTitleText = text
        return this
    }
    fun setSubTitle(subTitle: String):ConfirmationDialogBuilder {
        this.subTitleKey = subTitle
        this.subTitleText = StringUtils.getText(subTitle)
        return this
    }
    fun setSubTitle(subTitle: GenericText):ConfirmationDialogBuilder {
        this.subTitleKey = subTitle.key
        this.subTitleText = subTitle.toStringHTML()
        return this
    }

    // Description Block

    fun setDescription(text: CharSequence): ConfirmationDialogBuilder {
        this.descriptionText = text
        return this
    }
    fun setDescription(description:String):ConfirmationDialogBuilder {
        this.descriptionKey = description
        this.descriptionText = StringUtils.getText(description)
        return this
    }
    fun setDescription(description: GenericText):ConfirmationDialogBuilder {
        this.descriptionKey = description.key
        this.descriptionText = description.toStringHTML()
        return this
    }

    // Button Block
    fun setPrimaryButton(buttonText:String): ConfirmationDialogBuilder {
        this.primaryButtonKey = buttonText
        this.primaryButtonText = StringUtils.getText(buttonText)
        return this
    }
    fun setPrimaryAction(action: ButtonListener):ConfirmationDialogBuilder {
        this.actions.setPositiveListener(action)
        return this
    }
    fun setSecondaryButton(buttonText:String): ConfirmationDialogBuilder {
        // The key is stored only when Defaults.IS_TEST_ENVIROMENT is set. Otherwise
        // secondaryButtonKey stays null while the text is still resolved.
        if(Defaults.IS_TEST_ENVIROMENT)
            this.secondaryButtonKey = buttonText
        this.secondaryButtonText = StringUtils.getText(buttonText)
        return this
    }
    fun setSecondaryAction(action: ButtonListener):ConfirmationDialogBuilder {
        this.actions.setNegativeListener(action)
        return this
    }
    /**
     * Visibility is independent of setSecondaryButton. The text can be set while the button
     * remains hidden.
     */
    fun setShowSecondaryButton(showSecondaryButton:Boolean): ConfirmationDialogBuilder {
        this.showSecondaryButton = showSecondaryButton
        return this
    }
    fun setShowCloseButton(showCloseButton:Boolean):ConfirmationDialogBuilder{
        this.showCloseButton = showCloseButton
        return this
    }
}
