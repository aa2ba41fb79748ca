package com.ixvoza.mCare.ui.base;

import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureTracker;
import com.ixvoza.mCare.analytics.UdlScreenContext;
import com.ixvoza.mCare.utils.MathUtils;
import com.ixvoza.mCare.utils.StringUtils;

import org.koin.java.KoinJavaComponent;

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
     * Called by ActivityBase before the fragment is shown or popped.
     */
    public void attachTo(ActivityBase activity, ViewFlipper flipper) {
        this.hostActivity = activity;
        this.flipper = flipper;
    }

    @Nullable
    protected ViewFlipper getFlipper() {
        return flipper;
    }

    /**
     * Shows the fragment above this one, in this fragment's flipper. Nothing happens before this
     * fragment is attached.
     */
    public void showFragment(BaseFragment fragment) {
        showFragment(fragment, -1, -1, false);
    }

    public void showFragment(BaseFragment fragment, int animInResId, int animOutResId, boolean clearPrevious) {
        if (hostActivity != null && flipper != null) {
            hostActivity.attachFragment(flipper, fragment, null, animInResId, animOutResId, clearPrevious);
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
     * Hides what showLoading showed.
     */
    public void hideLoading() {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).hideLoadingDialog();
        }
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
}
