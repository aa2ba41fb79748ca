/*
 * Runs a full-screen popup that grows out of an activity button and collapses back into it, with
 * an optional search bar and hooks that subclasses fill with their own views. onCreateView reads
 * the arguments, computes the button's centre as screen fractions, inflates the shared layout and
 * the subclass views, builds the animators and starts the open animation. One scale listener and
 * one fade listener serve both directions, so open and close must never run at once. When the
 * close animation ends, the listeners are notified and the fragment finishes with a result.
 */
package com.ixvoza.mCare.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.base.MCareEditText;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.custom.MaskedLinearLayout;
import com.ixvoza.mCare.utils.ColorUtils;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

/**
 * <p/>
 *
 * Title: Abstract popup fragment
 * <br><br>
 *
 * Description: Set of rules for opening/closing custom popups.
 * Subclasses need to implement the content inflation; the footer inflation is optional.
 * Optionally, the subclass may override content searching initialisation.
 * <br><br>
 */
public abstract class AbstractPopupFragment extends BaseFragment {

    /**
     * Id of the activity view the popup grows from and shrinks back to, or View.NO_ID when there
     * is none.
     */
    protected int buttonResId;

    /**
     * Background colour read from the layout; the scale animation reapplies it with an alpha from
     * 0 to 180.
     */
    protected int backgroundColor;
    protected String title;
    /**
     * Last search text applied through the find button, or null when no filter is active.
     */
    protected String searchText;

    /**
     * Centre of the origin button as a fraction of screen width and height; the inverted pair is
     * the distance to the right and bottom edges, as 1 minus each.
     */
    private float originXFraction;
    private float originYFraction;
    private float invertedOriginXFraction;
    private float invertedOriginYFraction;

    private CloseListener closeListener;
    private AnimationEndListener animationEndListener;

    private AnimatorSet openAnimatorSet;
    private AnimatorSet closeAnimatorSet;

    private ValueAnimator openScaleAnimator;
    private ValueAnimator openFadeAnimator;

    private ValueAnimator closeScaleAnimator;
    private ValueAnimator closeFadeAnimator;

    protected FrameLayout rootLayout;
    private MaskedLinearLayout topContainer;

    private FrameLayout mainContainer;

    private FrameLayout titleIconContainer;
    private TextSwitcher titleSwitcher;
    private ImageButton searchToggleButton;
    private ImageButton closeButton;

    private MCareLinearLayout searchArea;
    private MCareEditText searchEditText;
    private ImageButton searchAreaButton;

    private View contentView;
    private View footerView;

    /**
     * When a CloseListener is set it replaces closePopup entirely, so the listener must close the
     * popup itself.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eventTracker.trackScreenEvent(getAnalyticsPageName(), "close");
            if (closeListener != null) {
                closeListener.onClose(AbstractPopupFragment.this);
            } else {
                closePopup();
            }
        }
    };

    private View.OnClickListener searchToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eventTracker.trackScreenEvent(getAnalyticsPageName(), "search");
            // Hiding the search area also clears any applied filter: onSearchTextChanged(null) is
            // sent only if a search was applied, and searchText is then reset so a second hide
            // does not send it again.
            if (searchArea.getVisibility() != View.VISIBLE) {
                searchArea.setVisibility(View.VISIBLE);
            } else {
                searchArea.setVisibility(View.GONE);
                hideKeyboard();
                rootLayout.requestFocus();
                if(!StringUtils.isEmpty(searchText)) {
                    onSearchTextChanged(null);
                    searchText = null;
                }
            }
        }
    };

    private View.OnClickListener findClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eventTracker.trackScreenEvent(getAnalyticsPageName(), "find");
            // Taking focus back to the root after hiding the keyboard moves it off the edit text
            // before the subclass filters its content.
            hideKeyboard();
            rootLayout.requestFocus();
            String search = searchEditText.getText().toString();
            searchText = search;
            onSearchTextChanged(search);
        }
    };

    /**
     * Called when the close button is clicked; replaces the default closing of the popup.
     */
    public interface CloseListener<T extends AbstractPopupFragment> {
        void onClose(T fragment);
    }

    /**
     * Notify parent when the close animation is finished.
     */
    public interface AnimationEndListener<T extends AbstractPopupFragment> {
        void onAnimationEnd(T fragment);
    }

    /**
     * Needs a non-null context, so it runs only from onCreateView. Open and close animators share
     * the scale and fade listeners and differ only in direction (0 to 1 for open, 1 to 0 for
     * close) and in duration.
     */
    private void initAnimators() {
        Resources res = getContext().getResources();

        // fragment open
        openScaleAnimator = ValueAnimator.ofFloat(0f, 1f);
        openScaleAnimator.setDuration(res.getInteger(R.integer.tm_fragment_popup_open_scale_duration_ms));
        openScaleAnimator.setInterpolator(AnimationUtils.loadInterpolator(getContext(), R.interpolator.tm_fragment_popup_scale_interpolator));
        openScaleAnimator.addUpdateListener(scaleUpdateListener);

        openFadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        openFadeAnimator.setDuration(res.getInteger(R.integer.tm_fragment_popup_open_fade_duration_ms));
        openFadeAnimator.setInterpolator(AnimationUtils.loadInterpolator(getContext(), R.interpolator.tm_fragment_popup_fade_interpolator));
        openFadeAnimator.addUpdateListener(fadeUpdateListener);

        // fragment close
        closeScaleAnimator = ValueAnimator.ofFloat(1f, 0f);
        closeScaleAnimator.setDuration(res.getInteger(R.integer.tm_fragment_popup_close_scale_duration_ms));
        closeScaleAnimator.setInterpolator(AnimationUtils.loadInterpolator(getContext(), R.interpolator.tm_fragment_popup_scale_interpolator));
        closeScaleAnimator.addUpdateListener(scaleUpdateListener);

        closeFadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        closeFadeAnimator.setDuration(res.getInteger(R.integer.tm_fragment_popup_close_fade_duration_ms));
        closeFadeAnimator.setInterpolator(AnimationUtils.loadInterpolator(getContext(), R.interpolator.tm_fragment_popup_fade_interpolator));
        closeFadeAnimator.addUpdateListener(fadeUpdateListener);

        // open animation set
        openAnimatorSet = new AnimatorSet();
        openAnimatorSet.play(openScaleAnimator);
        // Opening scales first and starts the fade after a configured offset; closing below does
        // the reverse, fading children out before the collapse.
        openAnimatorSet.play(openFadeAnimator).after(res.getInteger(R.integer.tm_fragment_popup_open_fade_start_offset_ms));

        // close animation set
        closeAnimatorSet = new AnimatorSet();
        // Only the close set has the end listener, so only a finished close leads to
        // finishWithResult.
        closeAnimatorSet.addListener(animatorListener);
        closeAnimatorSet.play(closeFadeAnimator);
        closeAnimatorSet.play(closeScaleAnimator).after(res.getInteger(R.integer.tm_fragment_popup_close_scale_start_offset_ms));
    }

    @CallSuper
    protected Rect computeOriginRect(int buttonResId) {
        Rect originRect = new Rect();

        if (buttonResId != View.NO_ID) {
            originRect = DimensionUtils.getViewBounds(getActivity().findViewById(buttonResId));

            Rect screenRect = DimensionUtils.getDisplaySize(getActivity());
            originXFraction = (float) originRect.centerX() / (float)screenRect.width();
            originYFraction = (float) originRect.centerY() / (float)screenRect.height();

            invertedOriginXFraction = 1f - originXFraction;
            invertedOriginYFraction = 1f - originYFraction;
        }

        return originRect;
    }

    protected void closePopup() {
        // Focus and enabled state are dropped before the animation so the popup stops taking input
        // while it collapses.
        topContainer.setFocusable(false);
        rootLayout.setFocusable(false);
        rootLayout.setEnabled(false);
        hideKeyboard();
        // Repeated calls during a close are ignored. The origin is computed again so the collapse
        // targets the button's current bounds, and the open set is cancelled because both sets
        // drive the same update listeners.
        if (!closeAnimatorSet.isStarted()) {
            computeOriginRect(buttonResId);
            openAnimatorSet.cancel();
            closeAnimatorSet.start();
        }
    }

    protected void openPopup() {
        if (!openAnimatorSet.isStarted()) {
            // Children start transparent because the open fade begins only after its offset;
            // without this they would show at full opacity while the container scales.
            for (int i = 0; i < topContainer.getChildCount(); i ++) {
                topContainer.getChildAt(i).setAlpha(0f);
            }
            openAnimatorSet.start();
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Must be called after onCreateView, since titleSwitcher is assigned there.
     */
    public final void setTitle(String title) {
        if (StringUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Popup title must be a valid text entry");
        }

        this.title = title;
        titleSwitcher.setText(title);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logInfo(AppLogger.LogCategory.UI, "Initializing popup...");

        Bundle bundle = getArguments();
        if (bundle != null) {
            buttonResId = bundle.getInt("BUTTON_RES_ID");
            title = bundle.getString("TITLE");
        }
        if (buttonResId <= 0) {
            buttonResId = View.NO_ID;
        }

        // Runs before this popup's layout is inflated; it looks the button up in the activity's
        // views.
        computeOriginRect(buttonResId);

        if (StringUtils.isEmpty(title)) {
            throw new IllegalArgumentException("Invalid or missing arguments for this popup.");
        }

        View rootView = inflater.inflate(R.layout.fragment_popup, container, false);

        rootLayout = (FrameLayout)rootView.findViewById(R.id.fragment_popup_root);
        topContainer = (MaskedLinearLayout)rootLayout.findViewById(R.id.fragment_popup_top_container);
        mainContainer = (FrameLayout)rootLayout.findViewById(R.id.fragment_popup_main_container);

        titleIconContainer = ((FrameLayout)rootLayout.findViewById(R.id.fragment_popup_title_icon_container));
        titleSwitcher = (TextSwitcher)rootLayout.findViewById(R.id.fragment_popup_title_text);
        searchToggleButton = (ImageButton)rootLayout.findViewById(R.id.fragment_popup_search_button);
        closeButton = (ImageButton)rootLayout.findViewById(R.id.fragment_popup_close_button);
        searchArea = (MCareLinearLayout)rootLayout.findViewById(R.id.fragment_popup_search_area);
        searchEditText = (MCareEditText)searchArea.findViewById(R.id.fragment_popup_search_area_text);
        searchAreaButton = (ImageButton)searchArea.findViewById(R.id.fragment_popup_search_area_button);

        View titleIconView = inflateTitleIcon(inflater, titleIconContainer);
        if (titleIconView != null) {
            titleIconContainer.addView(titleIconView);
            titleIconContainer.setVisibility(View.VISIBLE);
        }

        // Bottom overlay must be on top of the layers stack, therefore we keep it ref
        // and bring it to front after content was inflated
        View bottomOverlay = mainContainer.getChildAt(0);

        contentView = inflateContent(inflater, mainContainer, savedInstanceState);

        bottomOverlay.bringToFront();

        footerView = inflateFooter(inflater, topContainer, savedInstanceState);

        closeButton.setOnClickListener(closeClickListener);

        // The root background in the layout must be a ColorDrawable or this cast fails. The opaque
        // colour is saved and the root made transparent, and the mask starts fully closed (1, 1,
        // 1, 1) until the first scale update.
        backgroundColor = ((ColorDrawable)rootLayout.getBackground()).getColor();
        rootLayout.setBackgroundColor(ColorUtils.withAlpha(backgroundColor, 0));
        topContainer.setMaskFractions(1f, 1f, 1f, 1f);

        titleSwitcher.setText(title);

        if (isSearchEnabled()) {
            searchToggleButton.setOnClickListener(searchToggleListener);
            searchAreaButton.setOnClickListener(findClickListener);
        } else {
            searchToggleButton.setVisibility(View.GONE);
        }

        initAnimators();

        // The open animation starts as soon as the view is built, before the fragment returns it.
        openPopup();

        searchEditText.setPageName(getAnalyticsPageName());

        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Always starts the animated close and returns true, rather than leaving the back press to
        // the default handling.
        closePopup();
        return true;
    }

    /**
     * Default adds no icon, so the icon container is left unchanged; a non-null view is added and
     * the container made visible.
     */
    protected View inflateTitleIcon(LayoutInflater inflater, FrameLayout parentContainer) {
        return null;
    }
    /**
     * The returned view is kept in contentView; the bottom overlay is raised above whatever this
     * adds to the container.
     */
    protected abstract View inflateContent(LayoutInflater inflater, FrameLayout contentContainer, Bundle savedInstanceState);
    /**
     * Receives topContainer as its parent; the default adds no footer.
     */
    protected View inflateFooter(LayoutInflater inflater, LinearLayout footerContainer, Bundle savedInstanceState) {
        return null;
    }
    /**
     * When false the search toggle is hidden and neither search listener is attached.
     */
    protected abstract boolean isSearchEnabled();
    /**
     * Receives the text from the find button, or null when the search area is closed with a filter
     * active.
     */
    protected int onSearchTextChanged(String text) {
        return 0;
    }

    private ValueAnimator.AnimatorUpdateListener scaleUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = (float) animation.getAnimatedValue();
            // Example: at fraction 0.5 the backdrop alpha is 90, the container alpha is min(1,
            // 1.0) = 1, and with originXFraction 0.25 the mask fractions are 0.125 left and 0.375
            // right; at fraction 1 all four mask fractions reach 0.
            int alpha = (short) (((float) animation.getAnimatedValue()) * 180f); // between 0 and 180

            rootLayout.setBackgroundColor(ColorUtils.withAlpha(backgroundColor, alpha));
            rootLayout.invalidate();

            // Doubling makes the container fully opaque by the halfway point of the scale.
            topContainer.setAlpha(Math.min(1f, 2f * fraction));

            topContainer.setMaskFractions(
                    (1f - fraction) * originXFraction,
                    (1f - fraction) * originYFraction,
                    (1f - fraction) * invertedOriginXFraction,
                    (1f - fraction) * invertedOriginYFraction);
        }
    };

    private ValueAnimator.AnimatorUpdateListener fadeUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = (float)animation.getAnimatedValue();
            // Sets each child's alpha, not the container's, so it stacks with the alpha set by the
            // scale listener.
            for (int i = 0; i < topContainer.getChildCount(); i ++) {
                topContainer.getChildAt(i).setAlpha(fraction);
            }
        }
    };

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {}

        @Override
        public void onAnimationEnd(Animator animator) {
            // The end listener is notified before the fragment finishes.
            if (animationEndListener != null) {
                animationEndListener.onAnimationEnd(AbstractPopupFragment.this);
            }
            finishWithResult(Activity.RESULT_OK, 0);
        }

        @Override
        public void onAnimationCancel(Animator animator) {}

        @Override
        public void onAnimationRepeat(Animator animator) {}
    };
}
