package com.ixvoza.mCare.ui.base;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.OmnitureTracker;
import com.ixvoza.mCare.analytics.UdlScreenContext;
import com.ixvoza.mCare.utils.MathUtils;
import com.ixvoza.mCare.utils.StringUtils;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A screen that ActivityBase shows in one of its view flippers. attachFragment hands it the
 * activity and the flipper; popping it removes it from that flipper, and the screen under it is
 * told that it is revealed again. Requests take it as their caller, so it carries a screen id
 * and the page name that their headers send.
 */
public abstract class BaseFragment extends Fragment implements BaseScreen, AnalyticsTrackable {

    private final String screenId = MathUtils.generateRandomId();

    @Nullable
    private UdlScreenContext screenContext;

    protected final AnalyticsTracker2 analyticsTracker = KoinJavaComponent.get(AnalyticsTracker2.class);

    protected final OmnitureTracker omnitureTracker = KoinJavaComponent.get(OmnitureTracker.class);

    @Nullable
    private ActivityBase hostActivity;

    @Nullable
    private ViewFlipper flipper;

    /**
     * Called by ActivityBase before the fragment is shown or popped. The fragment manager finds the flipper by its id in
     * the activity: a flipper whose id an earlier screen's view also holds (a menu page's overlay flipper, on a page
     * shown over another menu page) gets an id of its own, else the fragment would go into the screen underneath.
     */
    public void attachTo(ActivityBase activity, ViewFlipper flipper) {
        this.hostActivity = activity;
        this.flipper = flipper;
        if (activity.findViewById(flipper.getId()) != flipper) {
            flipper.setId(View.generateViewId());
        }
    }

    @Nullable
    protected ViewFlipper getFlipper() {
        return flipper;
    }

    /**
     * Shows the fragment above this one, in this fragment's flipper, fading in as the app's other
     * overlays do: the flipper turns to it once it is committed. A page inside another screen (a pager's tab) shows
     * it where that screen would; nothing happens before this fragment or that screen is attached.
     */
    public void showFragment(BaseFragment fragment) {
        showFragment(fragment, R.anim.fade_in, R.anim.fade_out, false);
    }

    public void showFragment(BaseFragment fragment, int animInResId, int animOutResId, boolean clearPrevious) {
        if (hostActivity != null && flipper != null) {
            hostActivity.attachFragment(flipper, fragment, null, animInResId, animOutResId, clearPrevious);
        } else if (getParentFragment() instanceof BaseFragment) {
            ((BaseFragment) getParentFragment()).showFragment(fragment, animInResId, animOutResId, clearPrevious);
        }
    }

    /**
     * The fragment leaves its flipper. -1 keeps the animations that the caller set on the flipper.
     */
    public void onPopped() {
        if (hostActivity != null && flipper != null) {
            hostActivity.removeFragment(flipper, this, -1, -1);
        }
    }

    /**
     * The fragment above this one was popped and this one shows again.
     */
    public void onRevealed() {
    }

    /**
     * @return true when the fragment handled the back key itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Shows the loading state; by default the host activity's loading dialog.
     */
    public void showLoading() {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).showLoadingDialog();
        }
    }

    /**
     * Hides what showLoading showed, and shows the content again (a screen whose showLoading shows its own loading
     * state, such as the plan's pages, shows its content in showContent).
     */
    public void hideLoading() {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).hideLoadingDialog();
        }
        showContent();
    }

    /**
     * Closes this screen, as the back key on it would.
     */
    public void closeFragment() {
        onPopped();
    }

    /**
     * The text of the key in the session's language tables, else the key.
     */
    public String getText(String key) {
        return StringUtils.getText(key);
    }

    @Override
    public String getScreenId() {
        return screenId;
    }

    @Override
    public String getAnalyticsPageName() {
        return getScreenName();
    }

    @Override
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    @Nullable
    public UdlScreenContext getAnalytics() {
        return screenContext;
    }

    @Override
    public void setScreenContext(UdlScreenContext screenContext) {
        this.screenContext = screenContext;
    }

    @Nullable
    private ProgressBar loadingView;

    /**
     * Makes the loading view ready before showLoadingOn puts it over a container.
     */
    protected void prepareLoading() {
        if (loadingView == null && getContext() != null) {
            loadingView = new ProgressBar(getContext());
        }
    }

    /**
     * Shows the loading view centred over the container's content.
     */
    protected void showLoadingOn(@Nullable ViewGroup container) {
        prepareLoading();
        if (loadingView == null || container == null) {
            return;
        }
        if (loadingView.getParent() != container) {
            if (loadingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            }
            RelativeLayout.LayoutParams centred = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            centred.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(loadingView, container instanceof RelativeLayout ? centred : new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes the loading view off the container again.
     */
    protected void hideLoadingOn(@Nullable ViewGroup container) {
        if (loadingView != null && container != null && loadingView.getParent() == container) {
            container.removeView(loadingView);
        }
    }

    protected void finishLoadingOn(@Nullable ViewGroup container) {
        hideLoadingOn(container);
    }

    /**
     * Shows the content again: the loading view leaves whatever container holds it.
     */
    public void showContent() {
        if (loadingView != null && loadingView.getParent() instanceof ViewGroup) {
            hideLoadingOn((ViewGroup) loadingView.getParent());
        }
    }

    /**
     * Told when a screen shown from this one ends with a result; by default nothing is done.
     */
    public void onChildResult(BaseFragment child, int requestCode, int resultCode, boolean hasReplacedUi) {
    }

    /**
     * Pops this fragment's flipper back to the last screen of the given class (that screen too
     * when includeFragment is set).
     */
    public void popTo(Class<?> clazz, boolean includeFragment) {
        if (hostActivity != null && flipper != null) {
            hostActivity.popToFragmentClass(flipper, clazz, -1, -1, includeFragment);
        }
    }

    /**
     * The Omniture state of this screen: setTrackingData stores it, trackPageState sends it.
     */
    protected List<Pair<OmnitureEntry.OmnitureKey, String>> trackingData = new ArrayList<>();

    public void setTrackingData(List<? extends Pair<OmnitureEntry.OmnitureKey, String>> data) {
        trackingData = new ArrayList<>(data);
    }

    @SafeVarargs
    public final void setTrackingData(Pair<OmnitureEntry.OmnitureKey, String>... data) {
        setTrackingData(Arrays.asList(data));
    }

    public void trackPageState() {
        omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);
    }

    @SafeVarargs
    public final void trackPageState(Pair<OmnitureEntry.OmnitureKey, String>... data) {
        setTrackingData(data);
        trackPageState();
    }

    /**
     * Sends this screen's last tracked screen context again; nothing before one was tracked.
     */
    protected void trackPageView() {
        if (screenContext != null) {
            analyticsTracker.trackScreen(screenContext, this);
        }
    }

    /**
     * Hooks of screens nested in other screens; a nested screen hands each to its parent.
     */
    public void onChildFragmentEvent(BaseFragment fragment, int event, int subEvent, boolean isForward) {
    }

    public void onChildFragmentAdded(BaseFragment fragment) {
    }

    public void propagateRefresh() {
    }

    public boolean canNavigateTo(Class<?> clazz, boolean clearStack, boolean isForward, boolean deeplink) {
        return true;
    }

    public boolean isNavigationEnabled() {
        return true;
    }

    /**
     * Screen events (screen name and event label) sent through the application tracker.
     */
    protected final AnalyticsTracker eventTracker = KoinJavaComponent.get(AnalyticsTracker.class);

    /**
     * Clears this fragment's flipper: every fragment in it leaves, this one too.
     */
    public void clearBackStack() {
        if (hostActivity != null && flipper != null) {
            hostActivity.resetFlipper(flipper, -1);
        }
    }

    /**
     * Hides the soft keyboard through the host activity.
     */
    public void hideKeyboard() {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).hideKeyboard();
        }
    }

    /**
     * Hands the result to the parent screen (as onChildResult) and closes this screen.
     */
    public void finishWithResult(int resultCode, int requestCode) {
        if (getParentFragment() instanceof BaseFragment) {
            ((BaseFragment) getParentFragment()).onChildResult(this, requestCode, resultCode, false);
        }
        closeFragment();
    }

    /**
     * Back to the home screen. CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the
     * front and finishes the activities above it.
     */
    public void navigateToHome() {
        if (getActivity() == null) {
            return;
        }
        android.content.Intent homeIntent = new android.content.Intent(getActivity(), com.ixvoza.mCare.ui.HomeActivity.class);
        homeIntent.putExtra("goToHomeScreen", "goToHomeScreen");
        homeIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(homeIntent);
    }

    /**
     * Covers the screen while a request runs (hideOverlay) and uncovers it again (showOverlay);
     * by default the loading state of showLoading/hideLoading.
     */
    public void hideOverlay() {
        showLoading();
    }

    public void showOverlay() {
        hideLoading();
    }

    /** The activity that shows this screen, when it is one of the app's. */
    @Nullable
    public ActivityBase getBaseActivity() {
        return getActivity() instanceof ActivityBase ? (ActivityBase) getActivity() : hostActivity;
    }
}
