/*
 * Base handler that opens a given fragment class. From an activity it starts MenuActivity with the
 * link's action, the fragment class and the extras. From a fragment it first looks for a
 * ViewFlipper to host the result and then takes the activity path; the flipper matters only to
 * overlay subclasses, which attach into it. createFragment builds a fresh instance by reflection
 * for subclasses, and setFragmentClass swaps the class to open.
 */
package com.ixvoza.mCare.links.actions;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixvoza.mCare.links.BaseLinkHandler;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.fragments.AbstractMenuFragment;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.lang.reflect.InvocationTargetException;

public class FragmentLinkAction<T extends BaseFragment> extends BaseLinkHandler {
    /**
     * Fragment type to open; it can change between calls, since subclasses may replace it through
     * setFragmentClass.
     */
    private Class<T> fragmentClass;

    public FragmentLinkAction(@NonNull Class<T> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    @Override
    public void performActivityAction(@NonNull Link link, @NonNull ActivityBase activity, @Nullable ViewFlipper flipper, @Nullable Bundle extras) {
        // The flipper argument is not used here; this path opens the fragment in a separate
        // MenuActivity.
        MenuActivity.start(activity, link.getAction(), getFragmentClass(), extras);
    }

    @Override
    public void performFragmentAction(@NonNull Link link, @NonNull BaseFragment fragment, @Nullable Bundle extras) {
        FragmentActivity activity = fragment.getActivity();
        // Stays null when no container is found, and overlay subclasses then fall back to a
        // separate activity.
        ViewFlipper mViewFlipper = null;

        // Overlay actions use the home screen's flipper first, then the one getOverlayFlipper returns on
        // a menu fragment.
        if(this instanceof OverlayFragmentLinkAction && activity instanceof HomeActivity) {
            mViewFlipper = ((HomeActivity)activity).getPrimaryFlipper();
        } else if(this instanceof OverlayFragmentLinkAction && fragment instanceof AbstractMenuFragment) {
            mViewFlipper = ((AbstractMenuFragment)(fragment)).getOverlayFlipper();
        } else {
            // Other actions reuse the fragment's parent view when that parent is a flipper.
            View rootView = fragment.getView();
            if(rootView != null && rootView.getParent() instanceof ViewFlipper) {
                mViewFlipper = (ViewFlipper) (rootView.getParent());
            }
        }

        // The cast lets a null activity from a detached fragment pass straight through to the
        // activity path.
        performActivityAction(link, (ActivityBase) activity, mViewFlipper, extras);
    }

    public Class<T> getFragmentClass() {
        return fragmentClass;
    }

    /**
     * Needs a public no-argument constructor; on any reflection failure the error is logged and
     * null is returned, so callers must cope with null.
     */
    final protected T createFragment() {
        T mFragment = null;

        try {
            mFragment = fragmentClass.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.LINKS, "Error while instantiating MCareFragment " +
                            "[Class name: " + fragmentClass.getName() + "]",
                    e);
        } catch (InstantiationException e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.LINKS, "Error while instantiating MCareFragment " +
                            "[Class name: " + fragmentClass.getName() + "]",
                    e);
        } catch (IllegalAccessException e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.LINKS, "Error while instantiating MCareFragment " +
                            "[Class name: " + fragmentClass.getName() + "]",
                    e);
        } catch (InvocationTargetException e) {
            AppLogger.logErrorWithThrowable(AppLogger.LogCategory.LINKS, "Error while instantiating MCareFragment " +
                            "[Class name: " + fragmentClass.getName() + "]",
                    e);
        }

        return mFragment;
    }

    public void setFragmentClass(Class<T> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }
}
