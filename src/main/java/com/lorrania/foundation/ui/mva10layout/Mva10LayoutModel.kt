/*
 * Holds a layout config and a Timing listener set through bind(), and derives every value the
 * MVA10 layouts bind (visibilities, padding, drawable and colour resource ids) from that config on
 * each read instead of storing them. Until bind() runs the config is null, so the getters fall
 * back to an empty title, padding 4, hidden bars, the sunset background and the default tint.
 * Several getters only alias others, so changing toolbarVisibility, backgroundRes or subtitleColor
 * also changes what they feed.
 */
package com.lorrania.foundation.ui.mva10layout

import android.view.View
import androidx.databinding.BaseObservable
import com.lorrania.foundation.BR2
import com.lorrania.foundation.ColorRes2
import com.lorrania.foundation.DrawableIds

class Mva10LayoutModel : BaseObservable() {
    /**
     * Only stored and exposed here; listenerValue and headerAnimation both return this same
     * reference.
     */
    private var listener: Timing? = null
    private var config: MVA10LayoutConfig? = null

    val listenerValue get() = listener

    fun bind(
        mva10LayoutConfig: MVA10LayoutConfig,
        listener: Timing?,
    ) {
        this.listener = listener
        this.config = mva10LayoutConfig
        // BR2._all is notified, the id the bound layouts refresh on; the properties are computed
        // on each read.
        notifyPropertyChanged(BR2._all)
    }

    val title get() = config?.title ?: ""
    /**
     * A null config also gives 4, since only the inner-screen toolbar removes the padding.
     */
    val innerScreenPadding get() = if (config?.toolbar == ScreenLayout.MODULE_INNER_SCREEN) 0 else 4

    /**
     * Visible only for the startup and inner-screen toolbars; any other value, including an
     * unbound config, hides it.
     */
    val toolbarVisibility
        get() =
            when (config?.toolbar) {
                ScreenLayout.MODULE_STARTUP_SCREEN,
                ScreenLayout.MODULE_INNER_SCREEN,
                -> View.VISIBLE

                else -> View.GONE
            }

    val dimmedToolbarVisibility
        get() =
            if (config?.toolbar == LayoutType.ONBOARDING_DIMMED_TOOLBAR) {
                View.VISIBLE
            } else {
                View.GONE
            }

    /**
     * Both onboarding variants show the onboarding view, so the dimmed variant shows it together
     * with the dimmed toolbar from dimmedToolbarVisibility.
     */
    val onboardingVisibility
        get() =
            when (config?.toolbar) {
                LayoutType.ONBOARDING,
                LayoutType.ONBOARDING_DIMMED_TOOLBAR,
                -> View.VISIBLE

                else -> View.GONE
            }

    /**
     * Maps each gradient style to a drawable id; a null config or an unlisted style falls back to
     * the sunset drawable.
     */
    val backgroundRes
        get() =
            when (config?.background) {
                GradientStyle.DREAM -> DrawableIds.backgroundDream
                GradientStyle.SUNSET -> DrawableIds.backgroundSunset
                GradientStyle.HOPE -> DrawableIds.backgroundHope
                GradientStyle.MIDNIGHT -> DrawableIds.backgroundMidnight
                GradientStyle.WHITE -> DrawableIds.backgroundWhite
                // CUSTOM takes its value from the custom background config and throws
                // IllegalStateException when that config or value is missing, rather than falling
                // back.
                GradientStyle.CUSTOM -> {
                    config?.customBGConfig?.width ?: throw IllegalStateException(
                        "background resource cannot be null with " +
                            "MVA10BackgroundType.Custom",
                    )
                }

                GradientStyle.GRAYWIND -> DrawableIds.backgroundGraywind
                GradientStyle.GREYSKY -> DrawableIds.backgroundGreysky
                else -> DrawableIds.backgroundSunset
            }

    /**
     * What the scrollable MVA10 layout binds: the toolbar's back button, title and bars follow
     * the toolbar's visibility, the header image is the background and the bars take the
     * subtitle colour.
     */
    val titleVisibility get() = toolbarVisibility

    val closeButtonVisibility get() = toolbarVisibility

    val imageSource get() = backgroundRes

    val headerAnimation get() = listener

    val topBarColor get() = subtitleColor

    val bottomBarColor get() = subtitleColor

    val titleColor
        get() =
            when (config?.toolbarColor) {
                BackgroundStyle.DARK -> ColorRes2.toolbarTextDark
                else -> ColorRes2.toolbarTextDefault
            }

    /**
     * With a DARK toolbar colour the subtitle gets its own dark id; otherwise it reuses
     * toolbarTextDark, the id titleColor picks for DARK.
     */
    val subtitleColor
        get() =
            when (config?.toolbarColor) {
                BackgroundStyle.DARK -> ColorRes2.toolbarSubtitleDark
                else -> ColorRes2.toolbarTextDark
            }

    /**
     * An explicit toolbarElementsColor wins; otherwise the background decides. Example:
     * toolbarElementsColor -1 with background HOPE gives toolbarTintGradient, while WHITE gives
     * toolbarTintDefault, as does a null config.
     */
    val tintColor
        get() =
            config?.run {
                // -1 means no explicit color was set for the toolbar elements
                if (toolbarElementsColor != -1) {
                    toolbarElementsColor
                } else {
                    when (background) {
                        GradientStyle.DREAM,
                        GradientStyle.SUNSET,
                        GradientStyle.HOPE,
                        GradientStyle.MIDNIGHT,
                        -> ColorRes2.toolbarTintGradient

                        // As in backgroundRes, CUSTOM requires the custom config and throws
                        // instead of defaulting.
                        GradientStyle.CUSTOM -> config?.customBGConfig?.height
                            ?: throw IllegalStateException(
                                "tint color resource " +
                                    "cannot be null with " +
                                    "MVA10BackgroundType" +
                                    ".Custom",
                            )

                        else -> ColorRes2.toolbarTintDefault
                    }
                }
            } ?: ColorRes2.toolbarTintDefault
}
