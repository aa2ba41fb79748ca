/*
 * Builds the shared view tree for menu screens and leaves the content to subclasses. onCreateView
 * inflates a frame, expands either the parallax or the non-parallax stub, looks up the overlay,
 * recycler, root layout, support orb and notification views, and adds a top navigation bar whose
 * back icon triggers the activity's back press. Parallax screens then get their content from
 * inflateFooter, non-parallax screens from setupContentLayout. When the link context's page model
 * enables 24/7 support, a timer plays the orb's intro animation after an initial delay, and each
 * scroll hides the orb and schedules it again; otherwise the orb is made invisible.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.links.LinkContext;
import com.ixvoza.mCare.ui.custom.ExpandableNotificationView;
import com.ixvoza.mCare.ui.custom.HomeSupportOrbView;
import com.ixvoza.mCare.ui.custom.InternalNotificationView;
import com.ixvoza.mCare.ui.custom.ParallaxBackgroundScrollView;
import com.ixvoza.mCare.ui.custom.ParallaxRecyclerScrollView;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.TimerRunner;

public abstract class OffersAndExtrasAbstractMenuFragment extends AbstractMenuFragment {

    /**
     * Target of the loading overlay and of inflateLayout; it is assigned in onCreateView, so both
     * need the view to exist.
     */
    protected RelativeLayout rootLayout;

    /**
     * The layout must be prepared before rootLayout is attached. hideLoading only detaches it.
     */
    @Override
    public void showLoader() {
        // The layout is prepared before the loader is attached to rootLayout.
        prepareLoading();
        showLoadingOn(rootLayout);
    }

    @Override
    public void hideLoading() {
        hideLoadingOn(rootLayout);
    }

    /**
     * Attached to the back icon of the top navigation bar in onCreateView.
     */
    protected View.OnClickListener backClickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    /**
     * Registered only in the support-enabled branch of onCreateView, right after supportTimer is
     * created, so the timer is set whenever this runs.
     */
    protected NestedScrollView.OnScrollChangeListener scrollListener2 = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Each scroll change hides the orb and pushes the reappearance back by the full delay,
            // so the orb returns only after scrolling stops for supportReappearDelayMs.
            supportOrbView.startExitAnimation();
            supportTimer.schedule(supportReappearDelayMs);
        }
    };

    /**
     * onCreateView reads this three times (stub choice, content lookup, content callback), so an
     * override must return the same value on every call.
     */
    protected boolean isParallax() {
        return true;
    }

    /**
     * Rows of a RecyclerScrollView are searched through findViewByRowViewId; any other view uses
     * plain findViewById.
     */
    protected View findChildView(View parent, int id) {
        if (parent instanceof RecyclerScrollView)
            return (((RecyclerScrollView) parent).findViewByRowViewId(id));
        else {
            return parent.findViewById(id);
        }
    }

    protected View inflateLayout(int layout) {
        // With attachToRoot true, LayoutInflater returns the root, so this gives back rootLayout
        // itself and not the new child view.
        return LayoutInflater.from(getActivity()).inflate(layout, rootLayout, true);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootFrame = (FrameLayout) inflater.inflate(R.layout.fragment_menu2, container, false);

        // Inflating the stub replaces it in the hierarchy and returns the new view, which becomes
        // the parent of the top navigation bar.
        ViewGroup scrollViewGroup = (ViewGroup) ((ViewStub) findChildView(rootFrame, (isParallax() ? R.id.fragment_menu_root_parallax : R.id.fragment_menu_root_nonparallax))).inflate();

        if (!isParallax()) {
            // Non-parallax screens put the navigation bar and content inside this inner container
            // instead of the stub's own root.
            scrollViewGroup = (ViewGroup) findChildView(scrollViewGroup, R.id.fragment_menu_scrollview_content);
        }

        overlayFlipper = (ViewFlipper) findChildView(rootFrame, R.id.fragment_menu_overlay2);
        recyclerView = (ParallaxRecyclerScrollView) findChildView(rootFrame, R.id.fragment_menu_recycler_view);
        rootLayout = (RelativeLayout) findChildView(rootFrame, R.id.fragment_menu_root);
        supportOrbView = (HomeSupportOrbView) findChildView(rootFrame, R.id.fragment_menu_support_orb);
        qualtricsNotificationView = (ExpandableNotificationView) findChildView(rootFrame, R.id.fragment_menu_qualtrics_notification);
        qualtricsNotificationView.setTag(R.id.tealium_screen_name, getScreenName());
        internalNotificationView = (InternalNotificationView) findChildView(rootFrame, R.id.fragment_menu_internal_notification);

        // The navigation layout must be inflated before the back icon lookup below, which searches
        // only scrollViewGroup.
        inflater.inflate(R.layout.fragment_menu_top_navigation, scrollViewGroup, true);
        backIcon = findChildView(scrollViewGroup, R.id.fragment_menu_back_icon);
        backIcon.setOnClickListener(backClickListener2);

        // Parallax content goes into the recycler view; non-parallax content goes into the scroll
        // container found above.
        if (isParallax()) {
            this.inflateFooter(inflater, recyclerView, savedInstanceState);
        }else{
            this.setupContentLayout(inflater, scrollViewGroup, savedInstanceState);
        }

        LinkContext c = LinkContext.fromFragment(this);

        // Without a link context, or without enabled 24/7 support, no timer is created and the orb
        // stays invisible.
        if (c != null) {
            pageModel = c.getPageModel();

            if (pageModel != null && pageModel.getTwentyFourSevenSupport() != null && pageModel.getTwentyFourSevenSupport().isSupportEnabled()) {
                supportTimer = new TimerRunner(new Runnable() {
                    @Override
                    public void run() {
                        supportOrbView.startIntroAnimation();
                    }
                }, true);

                supportOrbView.setOnOpenSupportClickListener(supportClickListener);
                // The first intro animation waits supportInitialDelayMs; later ones are scheduled
                // by scrollListener2.
                supportTimer.schedule(supportInitialDelayMs);

                ParallaxBackgroundScrollView pbsv = (ParallaxBackgroundScrollView) findChildView(rootFrame, R.id.fragment_menu_scrollview);
                pbsv.setOnScrollChangeListener(scrollListener2);
            } else {
                supportOrbView.setVisibility(View.INVISIBLE);
            }
        } else
            supportOrbView.setVisibility(View.INVISIBLE);

        return rootFrame;
    }

    /**
     * Does nothing by default; non-parallax subclasses override it to add their content.
     */
    protected void setupContentLayout(LayoutInflater inflater, ViewGroup scrollViewGroup, @Nullable Bundle savedInstanceState) {}

    @Override
    public abstract void inflateFooter(LayoutInflater inflater, RecyclerScrollView parentView, @Nullable Bundle savedInstanceState) ;
}
