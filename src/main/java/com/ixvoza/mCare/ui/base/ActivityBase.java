/*
 * Base activity that keeps a stack of fragments for each ViewFlipper it hosts and moves between
 * them with flipper animations. attachFragmentWithCallback and replaceFragment push fragments;
 * popFragment, popFragmentsToClass and resetFlipper pop them, and popping ends in removeFragment
 * or a fragment's own onPopped. removeFragment flips back, updates the stack and removes the
 * fragment in a transaction once the out animation has run. Flips and delayed removals are posted
 * to a main-thread Handler so they run after the fragment transaction commits. The activity also
 * shows and dismisses tagged dialog fragments, applies the stored locale and recreates itself when
 * that locale changes, routes activity and permission results to lazily created helpers, and
 * forwards Braintree payment callbacks to PaypalViewModel.
 */
package com.ixvoza.mCare.ui.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.lorvolix.mva10.foundation.ui.spinneroverlay.SpinnerOverlayBuilder;
import com.lorvolix.mva10.foundation.ui.spinneroverlay.SpinnerOverlayControl;
import com.ixvoza.lib.seclibng.MetricsAspect;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.UserSession;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.OmnitureTracker;
import com.ixvoza.mCare.analytics.UdlScreenContext;
import com.ixvoza.mCare.extensions.FragmentLaunchKt;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.custom.rate.RateMeInitialSheet;
import com.ixvoza.mCare.ui.delegate.DismissDelegate;
import com.ixvoza.mCare.ui.fragments.AbstractMenuFragment;
import com.ixvoza.mCare.ui.fragments.LoadingDialogFragment;
import com.ixvoza.mCare.ui.fragments.LoadingLayerFragment;
import com.ixvoza.mCare.ui.fragments.LoginFragment;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestActivityAdapter;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter;
import com.ixvoza.mCare.ui.helpers.PermissionHelper;
import com.ixvoza.mCare.ui.helpers.PermissionRequestAdapter;
import com.ixvoza.mCare.ui.models.PaypalViewModel;
import com.ixvoza.mCare.utils.ListUtils;
import com.ixvoza.mCare.utils.MapUtils;
import com.ixvoza.mCare.utils.MathUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply layouts and ViewFlippers. All fragment stack operations must run on the main
 * thread, because they create Handlers and commit transactions with the fragment manager.
 */
public abstract class ActivityBase extends AppCompatActivity implements BaseScreen,
        BraintreeErrorListener, BraintreeCancelListener, PaymentMethodNonceCreatedListener, DismissDelegate,
        AnalyticsTrackable, SpinnerOverlayControl {

    /**
     * Called through invokeCallback once a newly attached fragment has been flipped into view and
     * the flipper made visible.
     */
    public interface FinishCallback {
        void onFinish();
    }

    /**
     * Random id made in onCreate and returned by getScreenId. Each new instance, including one
     * made by recreate(), gets a new id.
     */
    protected String activityScreenId;
    /**
     * The three trackers are fetched from the Koin container when the instance is built, before
     * onCreate runs.
     */
    protected AnalyticsTracker2 analyticsTracker = org.koin.java.KoinJavaComponent.get(AnalyticsTracker2.class);
    protected OmnitureTracker analyticsEvents = org.koin.java.KoinJavaComponent.get(OmnitureTracker.class);
    protected AnalyticsTracker analyticsLogger = org.koin.java.KoinJavaComponent.get(AnalyticsTracker.class);
    /**
     * Maps each flipper to its fragments in push order, so the last element is the one on screen.
     * Several methods lock on this map, and removeFragment and the stack methods edit the lists
     * held in it directly.
     */
    private SimpleArrayMap<ViewFlipper, LinkedList<Fragment>> flipperFragments = new SimpleArrayMap<>();
    private ExternalActivityRequestAdapter externalRequestAdapter;
    private PermissionHelper permissionHelper;
    /**
     * Subclasses may assign a subscription here. onDestroy disposes it if it is set.
     */
    protected io.reactivex.disposables.Disposable disposable = null;
    private MenuEntry menuEntry;
    /**
     * True from onCreate until onStart, and again after onStop, so it reads true whenever the
     * activity is not started.
     */
    private boolean inBackground;
    /**
     * Stays null until initViewModel runs in onCreate. The payment callbacks check for null and
     * drop any event that arrives earlier.
     */
    private PaypalViewModel payPalViewModel;

    private void initViewModel() {
        // Because the ViewModel is scoped to this activity, the same PaypalViewModel instance
        // survives a configuration-change recreation.
        payPalViewModel = ViewModelProviders.of(ActivityBase.this).get(PaypalViewModel.class);
    }

    private PermissionRequestAdapter permissionRequestAdapter;

    @Override
    public void hide() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "hideSpinner");
        // The spinner is found by the same "spinner" tag that show() adds it under. It is
        // dismissed allowing state loss, so hiding still works after the instance state has been
        // saved. It is skipped while the activity is finishing.
        Fragment f = getSupportFragmentManager().findFragmentByTag("spinner");
        if (f instanceof DialogFragment && !isFinishing()) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    @Override
    public void show() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "showSpinner");
        // Checking the tag first prevents stacking a second non-cancelable spinner when show() is
        // called twice before hide().
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("spinner");
        if (fragment != null) {
            AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS,"spinner Already present in the activity!");
        } else {
            FragmentLaunchKt.addDialogFragment(new SpinnerOverlayBuilder().setCancelable(false).setText("").build(), this, "spinner");
        }
    }

    public void showLoadingDialog() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "showLoadingDialog");
        // Uses the same tag-based guard as the spinner, so only one LoadingDialogFragment can be
        // added at a time.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (fragment != null) {
            AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS,"LoadingDialogFragment Already present in the activity!");
        } else {
            FragmentLaunchKt.addDialogFragment(new LoadingDialogFragment(), this, "LoadingDialogFragment");
        }
    }

    public void hideLoadingDialog() {
        AppLogger.logDebug(AppLogger.LogCategory.UI, "hideLoadingDialog");
        Fragment f = getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        // The cast needs the tagged fragment to be a LoadingDialogFragment. Anything else under
        // that tag is left alone.
        if (f instanceof LoadingDialogFragment && !isFinishing()) {
            ((LoadingDialogFragment) f).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss() {
        // Called when a dismiss delegate fires. It opens the rating sheet under the "RateMe" tag
        // unless a fragment already holds that tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("RateMe");
        if (fragment != null) {
            AppLogger.logDebug(AppLogger.LogCategory.ANALYTCS,"RateMe Flow Already present in the activity!");
        } else {
            FragmentLaunchKt.showDialogFragment(new RateMeInitialSheet(), this, "RateMe");
        }
    }

    public void dismissRateMe(boolean shouldSkip) {
        // onStop calls this so the rating sheet does not stay open across a stop. The flag does
        // not change what it does.
        Fragment f = getSupportFragmentManager().findFragmentByTag("RateMe");
        if (f instanceof DialogFragment && !isFinishing()) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    public boolean goBack(ViewFlipper flipper, int animInResID, int animOutResID) {
        // Pops the top fragment without recording a "go back" analytics event.
        return popFragment(flipper, animInResID, animOutResID, false);
    }

    public LinkedList<Fragment> getFragments(ViewFlipper flipper) {
        // Returns null, not an empty list, when no flipper has a stack yet or this flipper has
        // none. Callers must handle null.
        LinkedList<Fragment> fr = null;
        if (!MapUtils.isEmpty(flipperFragments)) {
            fr = flipperFragments.get(flipper);
        }
        return fr;
    }

    /**
     * @param flipper View flipper holding the fragments
     * @param clazz   Class of the fragment to which the user will pop up
     * @return true or false depending on whether the fragment was removed or not
     */
    public boolean popToFragmentClass(@NonNull ViewFlipper flipper, @NonNull Class clazz,
                                      int animInResID, int animOutResID, boolean includeFragment) {
        // Calls popFragmentsToClass with exactMatch false and useLastMatch false, so the earliest
        // matching fragment in the stack is the target.
        return popFragmentsToClass(flipper, clazz, animInResID, animOutResID, includeFragment, false, false);
    }

    public boolean popFragmentsToClass(@NonNull ViewFlipper flipper, @NonNull Class clazz,
                                       int animInResID, int animOutResID, boolean includeFragment, boolean exactMatch, boolean useLastMatch) {
        synchronized (flipperFragments) {
            LinkedList<Fragment> fl = null;
            if (flipperFragments != null) {
                fl = flipperFragments.get(flipper);
            }

            if (!ListUtils.isEmpty(fl)) {
                List<Fragment> matches = ListUtils.filterByClass(fl, clazz, exactMatch);

                Fragment firstOrLast = null;

                if (matches.isEmpty()) {
                    return false;
                } else {
                    // Resource ids of 0 or less clear the flipper animation instead of loading
                    // one.
                    if (animInResID > 0) {
                        Animation animIn = AnimationUtils.loadAnimation(this, animInResID);
                        flipper.setInAnimation(animIn);
                    } else {
                        flipper.setInAnimation(null);
                    }

                    if (animOutResID > 0) {
                        Animation animOut = AnimationUtils.loadAnimation(this, animOutResID);
                        flipper.setOutAnimation(animOut);
                    } else {
                        flipper.setOutAnimation(null);
                    }

                    // When several fragments match, this flag picks between the one pushed last
                    // and the one pushed first.
                    if (useLastMatch) {
                        firstOrLast = matches.get(matches.size() - 1);
                    } else {
                        firstOrLast = matches.get(0);
                    }
                }

                // indexOf returns the first occurrence of the chosen fragment, which is its
                // position in the stack.
                int fragEndIdx = fl.indexOf(firstOrLast);
                if (!includeFragment) {
                    fragEndIdx = fragEndIdx + 1;
                }

                // Remove pushed fragments
                for (int i = fl.size() - 1; i >= fragEndIdx; i--) {
                    Fragment fr = fl.get(i);
                    // LoadingLayerFragment handles its own dismissal. A BaseFragment is
                    // re-attached to this activity and flipper before its onPopped hook runs, and
                    // any other fragment goes straight to removeFragment.
                    if (fr instanceof LoadingLayerFragment) {
                        ((LoadingLayerFragment) fr).dismissLayer();
                    } else if (fr instanceof BaseFragment) {
                        BaseFragment bFrag = (BaseFragment) fr;
                        bFrag.attachTo(this, flipper);
                        bFrag.onPopped();
                    } else {
                        // The ids -1, -1 make removeFragment keep the flipper animations set above
                        // instead of loading or clearing them.
                        removeFragment(flipper, fr, -1, -1);
                    }
                }

                return true;
            } else {
                AppLogger.logDebug(AppLogger.LogCategory.UI, "No previous fragment to remove.");
            }

            return false;
        }
    }

    /**
     * Takes the flipper's stack down to nothing. It returns false when no stacks exist or this
     * flipper has none.
     */
    public boolean resetFlipper(ViewFlipper flipper, int animResID) {
        FragmentManager fm = getSupportFragmentManager();
        if (MapUtils.isEmpty(flipperFragments)) {
            return false;
        }


        LinkedList<Fragment> viewFragments = flipperFragments.get(flipper);

        if (!ListUtils.isEmpty(viewFragments)) {
            // remove(0) runs until one fragment is left, so every fragment except the top one is
            // dropped. For example, [A, B, C] loses A and B in one transaction and keeps [C]. The
            // list entries go even when the activity is finishing and the commit is skipped.
            if (viewFragments.size() > 1) {
                // Remove all intermediate fragments.
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                FragmentTransaction ft = fm.beginTransaction();
                while (viewFragments.size() > 1) {
                    Fragment fr = viewFragments.remove(0);
                    AppLogger.logDebug(AppLogger.LogCategory.UI,"Removing existing fragment [Class: " + fr.getClass().getName() + "]");
                    ft.remove(fr);
                }
                if (!isFinishing()) {
                    ft.commitAllowingStateLoss();
                }
            }
            // Only the out animation is used for the final removal, loaded from animResID when it
            // is positive.
            flipper.setInAnimation(null);
            if (animResID > 0) {
                Animation animOut = AnimationUtils.loadAnimation(this, animResID);
                flipper.setOutAnimation(animOut);
            } else {
                flipper.setOutAnimation(null);
            }
            // The remaining fragment is the last one, so removeFragment takes its isLast path and
            // hides the flipper, or finishes a MenuActivity for a menu fragment. The ids -1, -1
            // keep the out animation just set.
            Fragment fr = viewFragments.get(0);
            if (fr instanceof LoadingLayerFragment) {
                ((LoadingLayerFragment) fr).dismissLayer();
            } else {
                removeFragment(flipper, fr, -1, -1);
            }
            return true;

        } else {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "No previous fragment(s) to remove.");
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logInfo(AppLogger.LogCategory.UI, "onActivityResult called for request code" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the external request adapter once getExternalRequestAdapter has
        // created it. Without an adapter, only request codes below 65535 are logged as a warning.
        // Higher codes are ignored silently.
        ExternalActivityRequestAdapter adapter = externalRequestAdapter;
        if (adapter != null) {
            adapter.handleActivityResult(requestCode, resultCode, data, getBaseContext());
        } else if (requestCode < 65535) {
            AppLogger.logWarning(AppLogger.LogCategory.UI, "Received an activity result without a declared adapter [Request code: "
                    + requestCode + "] [Result code: " + resultCode
                    + "]. Consider using the ExternalActivityRequestAdapter implementation instead.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logInfo(AppLogger.LogCategory.UI, "onCreate called from " + getClass().getName());
        // Marked as in background until onStart, matching isInBackground for a created but not yet
        // started activity.
        inBackground = true;

        // Apply the stored locale before the activity is created
        final Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.locale = new Locale(AppPreferences.getLocale().toString());
        getResources().updateConfiguration(configuration, null);

        super.onCreate(savedInstanceState);

        // A fresh id is made on every creation, so a restored activity does not keep its earlier
        // screen id.
        activityScreenId = MathUtils.generateRandomId();

        // Brings back a menu entry only when the saved state holds a non-null "menuEntry"
        // parcelable. setMenuEntry then also writes it into the intent.
        if (savedInstanceState != null && savedInstanceState.getParcelable("menuEntry") != null) {
            setMenuEntry((MenuEntry) savedInstanceState.getParcelable("menuEntry"));
        }
        // The ViewModel is made after super.onCreate, so the payment callbacks see null until this
        // point.
        initViewModel();
    }

    @Override
    protected void onDestroy() {

        // Disposed before super.onDestroy, so subscriptions stop before the fragments and views
        // are torn down.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
        AppLogger.logInfo(AppLogger.LogCategory.UI, "onDestroy called from " + getClass().getName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.logInfo(AppLogger.LogCategory.UI, "onNewIntent called from " + getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.logInfo(AppLogger.LogCategory.UI, "onPause called from " + getClass().getName());
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Before any other handling, a join point carrying the request code, permissions and grant
        // results is built and passed to MetricsAspect.
        JoinPoint joinPoint = Factory.makeJP(onRequestPermissionsResultJoinPoint, this, this, new Object[]{Conversions.intObject(requestCode), permissions, grantResults});
        MetricsAspect.getInstance().onMethodExecution(joinPoint);
        AppLogger.logInfo(AppLogger.LogCategory.UI, "onRequestPermissionsResult called for request code " + requestCode + " from " + getClass().getName());

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A ReactActivity subclass handles its own results, so neither the helper nor the adapter
        // is called for it.
        if (this instanceof ReactActivity) {
            AppLogger.logDebug(AppLogger.LogCategory.PERMSSNS, "Received permissions request result in ReactActivity! Skipped in MCareActivity. The ReactActivity Itself will handle it.");
        }

        // Request code handled by the permission request adapter
        else if (requestCode == 8) {
            if (permissionRequestAdapter != null) {
                permissionRequestAdapter.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
            } else {
                AppLogger.logWarning(AppLogger.LogCategory.PERMSSNS, "Received permissions request result without a declared adapter [Request code: "
                        + requestCode + "]. Consider using the PermissionRequestAdapter implementation instead.");
            }
        }

        // Received a permissions request result from the standard helper
        else {
            if (permissionHelper != null) {
                permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
            } else {
                AppLogger.logWarning(AppLogger.LogCategory.PERMSSNS, "Received permissions request result without a declared helper [Request code: " + requestCode + "].");
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLogger.logInfo(AppLogger.LogCategory.UI, "onRestart called from " + getClass().getName());
        // Runs when coming back from stopped. If the configuration language differs, ignoring
        // case, from the stored locale string, the activity is recreated so that onCreate applies
        // the new locale. For example, configuration "de" against a stored "en" triggers
        // recreate().
        final Configuration configuration = new Configuration(getResources().getConfiguration());
        if (!configuration.locale.getLanguage().equalsIgnoreCase(AppPreferences.getLocale().toString())) {
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Locale change detected. Recreating Activity...");
            recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.logInfo(AppLogger.LogCategory.UI, "onResume called from " + getClass().getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.logInfo(AppLogger.LogCategory.UI, "onStart called from " + getClass().getName());
        // Cleared only here and set again in onStop, so isInBackground is false just between
        // onStart and onStop.
        inBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLogger.logInfo(AppLogger.LogCategory.UI, "onStop called from " + getClass().getName());
        // Closes the rating sheet on every stop before the activity is marked as in background.
        dismissRateMe(false);
        inBackground = true;
    }

    private void invokeCallback(FinishCallback callback) {
        // A null callback is allowed and simply skipped.
        if (callback != null) {
            callback.onFinish();
        }
    }

    public boolean isInBackground() {
        return this.inBackground;
    }

    public void attachFragment(ViewFlipper flipper, BaseFragment fragment, Bundle parameters,
                               int animInResId, int animOutResId, boolean clearPrevious) {
        // Same as attachFragmentWithCallback with no completion callback.
        attachFragmentWithCallback(flipper, fragment, parameters, animInResId, animOutResId, clearPrevious, null);
    }

    /**
     * Pushes a fragment onto the flipper's stack and flips to it. When clearPrevious is true, the
     * old stack is replaced by the new fragment alone and its fragments are removed afterwards.
     * The fragment is attached to this activity and flipper before it is added, so its hooks can
     * reach them.
     */
    public void attachFragmentWithCallback(ViewFlipper flipper, BaseFragment fragment, Bundle parameters,
                                           int animInResId, int animOutResId, boolean clearPrevious,
                                           FinishCallback callback) {

        AppLogger.logInfo(AppLogger.LogCategory.UI, "**********************************************************************");
        AppLogger.logInfo(AppLogger.LogCategory.UI, "*Attaching new fragment [Class: " + fragment.getClass().getName() + "]*");
        AppLogger.logInfo(AppLogger.LogCategory.UI, "*********************************************************************");

        // Get the fragment manager
        FragmentManager fm = getSupportFragmentManager();

        // Prepare parameters
        final Bundle args = parameters;

        // Pass parameters to fragment
        if (args != null) {
            fragment.setArguments(args);
        }

        fragment.attachTo(this, flipper);

        // Create lists of fragments to place in this flipper.
        LinkedList<Fragment> viewFragments;
        // Makes the stack lazily under the map lock. An entry that exists but is empty is also
        // replaced by a new list.
        synchronized (flipperFragments) {
            viewFragments = flipperFragments.get(flipper);
            if (ListUtils.isEmpty(viewFragments)) {
                viewFragments = new LinkedList<Fragment>();
                flipperFragments.put(flipper, viewFragments);
            }
        }


        // Set animations.
        if (animInResId > 0) {
            Animation animIn = AnimationUtils.loadAnimation(this, animInResId);
            flipper.setInAnimation(animIn);
        } else {
            flipper.setInAnimation(null);
        }
        if (animOutResId > 0) {
            Animation animOut = AnimationUtils.loadAnimation(this, animOutResId);
            flipper.setOutAnimation(animOut);
        } else {
            flipper.setOutAnimation(null);
        }

        // Create tag for the new fragment.
        final String tag = "_FR" + Integer.toString(viewFragments.size());

        if (clearPrevious) {

            // A copy keeps the old fragments so the delayed transaction can still remove them
            // after the live list has been reset to hold only the new fragment.
            final LinkedList<Fragment> removeableFragments = (LinkedList<Fragment>) viewFragments.clone();
            viewFragments.clear();
            // Animations are cleared and all flipper views are removed, so the new fragment's view
            // becomes the only child. Unlike the other path, this commit runs even while the
            // activity is finishing.
            flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
            flipper.removeAllViews();
            viewFragments.add(fragment);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(flipper.getId(), fragment, tag);
            ft.commitAllowingStateLoss();
            final Handler handler = new Handler();
            // A positive in-animation id only means the flip is posted instead of run now. The
            // animations themselves were already cleared above.
            if (animInResId > 0) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        flipper.showNext();
                        // The callback fires after the flip, as in the non-clearing path.
                        if (flipper.getVisibility() != View.VISIBLE) {
                            flipper.setVisibility(View.VISIBLE);
                        }
                        invokeCallback(callback);
                    }
                });
            } else {
                flipper.showNext();
                if (flipper.getVisibility() != View.VISIBLE) {
                    flipper.setVisibility(View.VISIBLE);
                }
                invokeCallback(callback);
            }
            // Remove existing fragments
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    flipper.setInAnimation(null);
                    flipper.setOutAnimation(null);
                    FragmentTransaction ft = fm.beginTransaction();
                    for (Fragment fr : removeableFragments) {
                        AppLogger.logDebug(AppLogger.LogCategory.UI,"Removing existing fragment [Class: " + fr.getClass().getName() + "]");
                        ft.remove(fr);
                    }

                    // The transaction is built in any case but committed only while the activity
                    // is alive, so no commit goes to a destroyed fragment manager.
                    if (!isFinishing() && !isDestroyed()) {
                        ft.commitAllowingStateLoss();
                    }
                }
            }, flipper.getOutAnimation() != null ? flipper.getOutAnimation().getDuration() : 0);
        } else {
            // Add fragment to current fragments list
            viewFragments.add(fragment);

            // Attach fragment
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(flipper.getId(), fragment, tag);
            // The commit is skipped when finishing or destroyed, but the fragment stays in the
            // stack and the flip is still posted.
            if (!isFinishing() && !isDestroyed()) {
                ft.commitAllowingStateLoss();
            }

            // The flip is posted, with or without animation, so it runs after the commit just
            // above (also scheduled on the main thread) and the new fragment's view is in the
            // flipper when it flips. A commitNow would throw when called while the fragment
            // manager runs a transaction (e.g. from a fragment's lifecycle callback).
            Handler hander = new Handler();
            hander.post(new Runnable() {

                @Override
                public void run() {
                    flipper.showNext();
                    if (flipper.getVisibility() != View.VISIBLE) {
                        flipper.setVisibility(View.VISIBLE);
                    }
                    invokeCallback(callback);
                }
            });
        }
    }



    public MenuEntry getMenuEntry() {
        return menuEntry;
    }

    public void setMenuEntry(MenuEntry menuEntry) {
        // The intent is updated only when it already carries extras. An intent with no extras
        // keeps the entry only in the field.
        this.menuEntry = menuEntry;
        if (getIntent() != null && getIntent().getExtras() != null) {
            getIntent().putExtra("menuEntry", menuEntry);
        }
    }

    @Override
    public void onError(Exception error) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "PayPal error.");
        if(payPalViewModel != null) {
            payPalViewModel.onPaypalError(error);
        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "PayPal paymentMethodNonce received.");
        if(payPalViewModel != null) {
            payPalViewModel.onPaymentMethodNonce(paymentMethodNonce);
        }
    }

    @Override
    public void onCancel(int requestCode) {
        AppLogger.logDebug(AppLogger.LogCategory.MCARE, "PayPal canceled.");
        if(payPalViewModel != null) {
            payPalViewModel.onPaypalCanceled();
        }
    }

    public String getTranslatedString(String key) {
        // Looks up the key in the Session singleton's strings.
        return Session.getInstance().getStringOrKey(key);
    }

    public String getTranslatedStringWithIndex(String key, int index) {
        // Looks up the key and index through the Session singleton.
        return Session.getInstance().getStringOrResource(key, index);
    }

    @Override
    public String getScreenId() {
        return activityScreenId;
    }

    @Override
    @Nullable
    public String getScreenName() {
        // Defaults to the runtime class name, so each subclass reports its own name without
        // overriding.
        return getClass().getSimpleName();
    }

    @Override
    public String getAnalyticsPageName() {
        // The base class has no analytics page name or screen context. Subclasses override these,
        // and setScreenContext below ignores its input.
        return null;
    }

    @Override
    @Nullable
    public UdlScreenContext getAnalytics() {
        return null;
    }

    @Override
    public void setScreenContext(@NonNull UdlScreenContext screenContext) {}

    /**
     * Made lazily under the instance lock. Permission results reach the helper only once this has
     * been called at least once.
     */
    public synchronized PermissionHelper getPermissionHelper() {

        if (permissionHelper == null) {
            AppLogger.logVerbose(AppLogger.LogCategory.PERMSSNS, "Creating new instance of PermissionHelper...");
            permissionHelper = new PermissionHelper();
        }
        return permissionHelper;
    }

    /**
     * Made lazily and bound to this activity. onActivityResult forwards results only after the
     * first call here creates it.
     */
    public synchronized ExternalActivityRequestAdapter getExternalRequestAdapter() {
        if (externalRequestAdapter == null) {
            AppLogger.logVerbose(AppLogger.LogCategory.UI, "Creating new instance of ExternalActivityRequestAdapter...");
            externalRequestAdapter = new ExternalActivityRequestActivityAdapter(this);
        }
        return externalRequestAdapter;
    }

    public void hideKeyboard() {
        // The keyboard is closed through the focused view's window token. With nothing focused
        // there is no token, so only an error is logged.
        View focusView = getCurrentFocus();
        if (focusView == null) {
            AppLogger.logError(AppLogger.LogCategory.UI, "Tried to close keyboard with a non-existing view ID.");
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    // Join point passed to the metrics aspect on permission results
    private static JoinPoint.StaticPart onRequestPermissionsResultJoinPoint;

    /**
     * Builds, once at class load, the static join point describing onRequestPermissionsResult that
     * every permission result reports to MetricsAspect.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("MCareActivity.java", ActivityBase.class);
        onRequestPermissionsResultJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onRequestPermissionsResult", "com.ixvoza.mCare.ui.base.MCareActivity", "int:[Ljava.lang.String;:[I", "requestCode:permissions:grantResults", "", "void"), 352);
    }

    static {
        initJoinPoints();
    }

    /**
     * Pops the top fragment of the flipper's stack and returns false only when there is no stack
     * or it is empty. trackLogger records a "go back" screen event for a BaseFragment before it is
     * popped.
     */
    public boolean popFragment(ViewFlipper flipper, int animInResID, int animOutResID, boolean trackLogger) {
        synchronized (flipperFragments) {
            if (MapUtils.isEmpty(flipperFragments)) {
                return false;
            }

            LinkedList<Fragment> fragments = flipperFragments.get(flipper);

            // With more than one fragment, both animations are set so the previous fragment can
            // slide in. With one fragment, only the out animation is set, because nothing is
            // revealed.
            if (!ListUtils.isEmpty(fragments) && fragments.size() > 1) {
                if (animInResID > 0) {
                    Animation animIn = AnimationUtils.loadAnimation(this, animInResID);
                    flipper.setInAnimation(animIn);
                } else {
                    flipper.setInAnimation(null);
                }
                if (animOutResID > 0) {
                    Animation animOut = AnimationUtils.loadAnimation(this, animOutResID);
                    flipper.setOutAnimation(animOut);
                } else {
                    flipper.setOutAnimation(null);
                }

                Fragment remove = fragments.get(fragments.size() - 1);

                // A BaseFragment is re-attached to this activity and flipper and then runs its
                // onPopped hook. Other fragments go to removeFragment with -1 ids, so the
                // animations set above stay in place.
                if (remove instanceof BaseFragment) {
                    if (trackLogger) {
                        analyticsLogger.trackScreenEvent(((BaseFragment) remove).getAnalyticsPageName(), "go back");
                    }
                    BaseFragment mFragment = (BaseFragment) remove;
                    mFragment.attachTo(this, flipper);
                    mFragment.onPopped();
                } else {
                    removeFragment(flipper, remove, -1, -1);
                }
                return true;
            } else if (!ListUtils.isEmpty(fragments)) {
                flipper.setInAnimation(null);
                if (animOutResID > 0) {
                    Animation animOut = AnimationUtils.loadAnimation(this, animOutResID);
                    flipper.setOutAnimation(animOut);
                } else {
                    flipper.setOutAnimation(null);
                }

                //store the last fragment and remove it later.
                Fragment remove = fragments.get(fragments.size() - 1);

                if (remove instanceof BaseFragment) {
                    if (trackLogger) {
                        analyticsLogger.trackScreenEvent(((BaseFragment) remove).getAnalyticsPageName(), "go back");
                    }
                    BaseFragment mFragment = (BaseFragment) remove;
                    mFragment.attachTo(this, flipper);
                    mFragment.onPopped();
                } else {
                    removeFragment(flipper, remove, -1, -1);
                }

                return true;
            }
            AppLogger.logDebug(AppLogger.LogCategory.UI, "No previous fragment to remove.");
            return false;
        }
    }

    /**
     * Takes one fragment off the flipper: it flips back or hides the flipper, updates the stack,
     * then removes the fragment in a transaction. Animation ids above 0 load a resource, 0 clears
     * the animation, and negative values keep the flipper's current one. The flipper must have a
     * stack, since getFragments returns null otherwise.
     */
    final void removeFragment(ViewFlipper flipper, final Fragment removeFragment, final int animInResID, final int animOutResID) {

        LinkedList<Fragment> viewFragments = getFragments(flipper);

        boolean isLast = viewFragments.size() == 1;

        // The host must be exactly MenuActivity, not a subclass, for the fragment to count as a
        // menu fragment. It must also be an AbstractMenuFragment or that activity's current
        // fragment.
        boolean isMenuActivity = removeFragment.getActivity() != null && removeFragment.getActivity().getClass() == MenuActivity.class;

        final boolean isMenuFragment = isMenuActivity && (removeFragment instanceof AbstractMenuFragment || ((MenuActivity) removeFragment.getActivity()).getCurrentFragment() == removeFragment);

        long animOutMillis = 0;

        if (!isLast) {

            AppLogger.logInfo(AppLogger.LogCategory.UI, "Returning to previous fragment.");

            if (animInResID > 0) {
                Animation animIn = AnimationUtils.loadAnimation(this, animInResID);
                flipper.setInAnimation(animIn);
            } else if (animInResID == 0) {
                flipper.setInAnimation(null);
            }
            if (animOutResID > 0) {
                Animation animOut = AnimationUtils.loadAnimation(this, animOutResID);
                flipper.setOutAnimation(animOut);
            } else if (animOutResID == 0) {
                flipper.setOutAnimation(null);
            }
            // Flipping back before removing from the stack makes the displayed index line up with
            // the list. For example, stack [A, B, C] shown at 2 flips to 1, loses C, and B at
            // index 1 gets onRevealed.
            flipper.showPrevious();
            viewFragments.remove(removeFragment);
            if (viewFragments.size() > 0 && flipper.getDisplayedChild() >= 0 && viewFragments.size() > flipper.getDisplayedChild()) {
                Fragment fr = viewFragments.get(flipper.getDisplayedChild());
                if (fr instanceof BaseFragment) {
                    ((BaseFragment) fr).onRevealed();
                }
            }
            if (flipper.getOutAnimation() != null) {
                // The transaction is delayed by the out animation length so the leaving view stays
                // in place while it animates.
                animOutMillis = flipper.getOutAnimation().getDuration();
            }
        } else {

            // Removing the last menu fragment closes the whole MenuActivity with a slide
            // transition. It returns before any transaction, so the stack keeps the fragment.
            if (isMenuFragment) {

                AppLogger.logInfo(AppLogger.LogCategory.UI, "Closing MenuActivity");
                removeFragment.setRetainInstance(false);
                ((MenuActivity) removeFragment.getActivity()).finish();

                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                return;

            } else {

                AppLogger.logInfo(AppLogger.LogCategory.UI, "Closing last fragment [Total: " + viewFragments.size() + "]");

                // Use the out animation of the flipper when no animation resource is given
                Animation flipperAnim = flipper.getOutAnimation();
                Animation animOut = null;
                // Here a negative id falls back to the flipper's current out animation, and 0
                // means no animation. The animation runs on the whole flipper before it is hidden.
                if (animOutResID > 0) {
                    animOut = AnimationUtils.loadAnimation(this, animOutResID);
                } else if (animOutResID != 0) {
                    animOut = flipperAnim;
                }

                if (animOut != null) {
                    flipper.startAnimation(animOut);
                    animOutMillis = animOut.getDuration();
                }

                flipper.setVisibility(View.GONE);
                viewFragments.remove(removeFragment);
            }
        }

        final FragmentManager fm = getSupportFragmentManager();

        if (animOutMillis > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // While the user is not logged in, a LoginFragment is never removed, though it
                    // has already left the stack. Only the delayed path also skips the commit when
                    // the activity is finishing.
                    if (removeFragment instanceof LoginFragment && Session.getInstance().getLoginStatus() != UserSession.SessionStatus.LOGGED_IN) {
                        return;
                    }
                    AppLogger.logDebug(AppLogger.LogCategory.UI,"Removing existing fragment [Class: " + removeFragment.getClass().getName() + "]");
                    if (!isFinishing()) {
                        Fragment finalFragment = removeFragment;
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.remove(finalFragment);
                        ft.commitAllowingStateLoss();
                    }
                }

            }, animOutMillis);
        } else {
            if (removeFragment instanceof LoginFragment && Session.getInstance().getLoginStatus() != UserSession.SessionStatus.LOGGED_IN) {
                return;
            }
            AppLogger.logDebug(AppLogger.LogCategory.UI, "Removing existing fragment [Class: " + removeFragment.getClass().getName() + "]");
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(removeFragment);
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * Swaps the top fragment of the flipper's stack for a new one without a completion callback.
     * The stack must hold at least one fragment, because getLast on an empty list throws
     * NoSuchElementException.
     */
    public void replaceFragment(ViewFlipper flipper, BaseFragment fragment, Bundle parameters,
                                int animInResId, int animOutResId) {
        AppLogger.logInfo(AppLogger.LogCategory.UI, "**********************************************************************");
        AppLogger.logInfo(AppLogger.LogCategory.UI, "*Attaching new fragment [Class: " + fragment.getClass().getName() + "]*");
        AppLogger.logInfo(AppLogger.LogCategory.UI, "*********************************************************************");

        // Get the fragment manager
        final FragmentManager fm = getSupportFragmentManager();

        // Prepare parameters
        final Bundle args = parameters;

        // Pass parameters to fragment
        if (args != null) {
            fragment.setArguments(args);
        }

        // Attach fragment
        fragment.attachTo(this, flipper);

        // Create lists of fragments to place in this flipper.
        LinkedList<Fragment> viewFragments;
        synchronized (flipperFragments) {
            viewFragments = flipperFragments.get(flipper);
            if (ListUtils.isEmpty(viewFragments)) {
                viewFragments = new LinkedList<Fragment>();
                flipperFragments.put(flipper, viewFragments);
            }
        }


        // Set animations.
        if (animInResId > 0) {
            Animation animIn = AnimationUtils.loadAnimation(this, animInResId);
            flipper.setInAnimation(animIn);
        } else {
            flipper.setInAnimation(null);
        }
        if (animOutResId > 0) {
            Animation animOut = AnimationUtils.loadAnimation(this, animOutResId);
            flipper.setOutAnimation(animOut);
        } else {
            flipper.setOutAnimation(null);
        }

        // Create tag for the new fragment.
        final String tag = "_FR" + Integer.toString(viewFragments.size());

        final Fragment removeableFragments;
        removeableFragments = viewFragments.getLast();
        viewFragments.remove(removeableFragments);

        // Add fragment to current fragments list
        viewFragments.add(fragment);

        // Attach fragment
        final FragmentTransaction ft = fm.beginTransaction();
        ft.add(flipper.getId(), fragment, tag);
        ft.commitAllowingStateLoss();
        final Handler handler = new Handler();

        // With an in animation the flip is posted to run after the commit. Without one it runs
        // right away.
        if (animInResId > 0) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    flipper.showNext();
                    if (flipper.getVisibility() != View.VISIBLE) {
                        flipper.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            flipper.showNext();
            if (flipper.getVisibility() != View.VISIBLE) {
                flipper.setVisibility(View.VISIBLE);
            }
        }

        // Remove existing fragments
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                FragmentTransaction ft = fm.beginTransaction();

                AppLogger.logDebug(AppLogger.LogCategory.UI,"Removing existing fragment [Class: " + removeableFragments.getClass().getName() + "]");
                ft.remove(removeableFragments);

                if (!isFinishing() && !isDestroyed()) {
                    ft.commitAllowingStateLoss();
                }
            }
        }, flipper.getOutAnimation() != null ? flipper.getOutAnimation().getDuration() : 0);
    }

}
