package com.lorvolix.mva10.foundation.ui.navquickaction;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;

import com.lorvolix.mva10.foundation.AttrIds;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Navigator that adds fragment destinations to a quick action container.
 */
@Navigator.Name(value = "NavQuickActionFragment")
public class QuickActionNavigator extends Navigator<QuickActionNavigator.QuickActionDestination> {
    /**
     * Fragments are added to this manager inside the view given by containerId.
     */
    private final FragmentManager fragmentManager;
    private final Context context;
    private final int containerId;
    /**
     * Destination ids in push order, oldest first. Its size is the index used in back stack entry
     * names, so it must stay in step with the manager's entries.
     */
    private ArrayDeque<Integer> backStack = new ArrayDeque<>();

    public QuickActionNavigator(@NonNull Context context, @NonNull FragmentManager fragmentManager, int containerId) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    @NonNull
    private String generateBackStackName(int backStackIndex, int destId) {
        // Example: the third entry for destination 42 is named "3-42". Push and pop must build the
        // same name for an entry to be found.
        return backStackIndex + "-" + destId;
    }

    @NonNull
    @Override
    public QuickActionDestination createDestination() {
        return new QuickActionDestination(this);
    }


    @Nullable
    @Override
    public NavDestination navigate(@NonNull QuickActionDestination destination, @Nullable Bundle args,
                                   @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        // A commit after state is saved would throw, so navigation is dropped and null is
        // returned.
        if (fragmentManager.isStateSaved()) {
            return null;
        }
        String className = destination.getClassName();
        // A leading dot makes the name relative to the app package: ".Home" becomes the package
        // name followed by ".Home".
        if (className.charAt(0) == '.') {
            className = context.getPackageName() + className;
        }
        // The shown instantiateFragment ignores args, so they are set on the next line.
        final Fragment frag = instantiateFragment(context, fragmentManager, className, args);
        frag.setArguments(args);
        final FragmentTransaction ft = fragmentManager.beginTransaction();

        // -1 means the animation is unset. If any of the four is set, the unset ones become 0 (no
        // animation), because setCustomAnimations takes all four together.
        int enterAnim = navOptions != null ? navOptions.getEnterAnim() : -1;
        int exitAnim = navOptions != null ? navOptions.getExitAnim() : -1;
        int popEnterAnim = navOptions != null ? navOptions.getPopEnterAnim() : -1;
        int popExitAnim = navOptions != null ? navOptions.getPopExitAnim() : -1;
        if (enterAnim != -1 || exitAnim != -1 || popEnterAnim != -1 || popExitAnim != -1) {
            enterAnim = enterAnim != -1 ? enterAnim : 0;
            exitAnim = exitAnim != -1 ? exitAnim : 0;
            popEnterAnim = popEnterAnim != -1 ? popEnterAnim : 0;
            popExitAnim = popExitAnim != -1 ? popExitAnim : 0;
            ft.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
        }

        final String tag = Integer.toString(destination.getId());
        // The previous primary fragment is hidden, not removed, so it keeps its state and shows
        // again when this transaction is popped.
        final Fragment currentFragment = fragmentManager.getPrimaryNavigationFragment();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        ft.add(containerId, frag, tag);
        ft.setPrimaryNavigationFragment(frag);

        final int destId = destination.getId();
        // The first destination gets no back stack entry in the manager, but it still counts in
        // backStack.
        final boolean initialNavigation = backStack.isEmpty();
        // Single top applies only when the top of backStack is this same destination.
        final boolean isSingleTopReplacement = navOptions != null && !initialNavigation
                && navOptions.shouldLaunchSingleTop()
                && backStack.peekLast() == destId;

        boolean isAdded;
        if (initialNavigation) {
            isAdded = true;
        } else if (isSingleTopReplacement) {
            // Single Top means we only want one instance on the back stack
            if (backStack.size() > 1) {
                // If the Fragment to be replaced is on the FragmentManager's
                // back stack, a simple replace() isn't enough so we
                // remove it from the back stack and put our replacement
                // on the back stack in its place
                fragmentManager.popBackStack(
                        generateBackStackName(backStack.size(), backStack.peekLast()),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The replacement reuses the popped entry's index, so later pops build the same
                // name.
                ft.addToBackStack(generateBackStackName(backStack.size(), destId));
            }
            // Single top never grows backStack. With only the first destination present, the new
            // fragment is added with no back stack entry.
            isAdded = false;
        } else {
            // Uses size + 1 because destId is appended to backStack after the commit, making the
            // size match this index.
            ft.addToBackStack(generateBackStackName(backStack.size() + 1, destId));
            isAdded = true;
        }
        if (navigatorExtras instanceof SharedElementExtras) {
            final SharedElementExtras extras = (SharedElementExtras) navigatorExtras;
            for (Map.Entry<View, String> sharedElement : extras.getSharedElements().entrySet()) {
                ft.addSharedElement(sharedElement.getKey(), sharedElement.getValue());
            }
        }
        ft.setReorderingAllowed(true);
        ft.commit();
        // The commit succeeded, update our view of the world
        if (isAdded) {
            backStack.add(destId);
            return destination;
        } else {
            return null;
        }
    }

    /**
     * Instantiate the Fragment given by className with the given args.
     *
     * @param context the context to load resources with
     * @param fragmentManager the manager whose fragment factory creates the fragment
     * @param className The fragment class name
     * @param args Any arguments to apply to the instantiated fragment
     * @return the new fragment instance
     */
    @Deprecated
    @NonNull
    public Fragment instantiateFragment(@NonNull Context context,
                                        @NonNull FragmentManager fragmentManager,
                                        @NonNull String className, @Nullable Bundle args) {
        return fragmentManager.getFragmentFactory().instantiate(
                context.getClassLoader(),
                className);
    }

    @Override
    public void onRestoreState(@Nullable Bundle savedState) {
        if (savedState != null) {
            // This key must match the one written in onSaveState.
            int[] backStack = savedState.getIntArray("androidx-nav-fragment:navigator:backStackIds");
            if (backStack != null) {
                // The restored ids replace the current stack. A missing array leaves the current
                // stack as it is.
                this.backStack.clear();
                for (int destId : backStack) {
                    this.backStack.add(destId);
                }
            }
        }
    }

    @Nullable
    @Override
    public Bundle onSaveState() {
        Bundle b = new Bundle();
        // Ids are copied oldest first, the order onRestoreState adds them back.
        int[] backStack = new int[this.backStack.size()];
        int index = 0;
        for (int id : this.backStack) {
            backStack[index++] = id;
        }
        b.putIntArray("androidx-nav-fragment:navigator:backStackIds", backStack);
        return b;
    }

    @Override
    public boolean popBackStack() {
        // With an empty stack or saved state, nothing is popped and false is returned.
        if (backStack.isEmpty()) {
            return false;
        }
        if (fragmentManager.isStateSaved()) {
            return false;
        }
        // The name is rebuilt from the current size and top id, matching the one used when that
        // entry was pushed.
        fragmentManager.popBackStack(
                generateBackStackName(backStack.size(), backStack.peekLast()),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // popBackStack on the manager is asynchronous, but backStack shrinks right away.
        backStack.removeLast();
        return true;

    }

    @NavDestination.ClassType(Fragment.class)
    public static class QuickActionDestination extends NavDestination {

        private String className;

        public QuickActionDestination(
                @NonNull Navigator<? extends QuickActionDestination> fragmentNavigator) {
            super(fragmentNavigator);
        }

        /**
         * Set the Fragment class name associated with this destination
         *
         * @param className The class name of the Fragment to show when you navigate to this
         *     destination
         * @return this {@link QuickActionDestination}
         */
        @NonNull
        public final QuickActionDestination setClassName(@NonNull String className) {
            this.className = className;
            return this;
        }

        /**
         * Gets the Fragment's class name associated with this destination
         * @throws IllegalStateException when no Fragment class was set.
         */
        @NonNull
        public final String getClassName() {
            // Throws when no class was set, either in code or by a class attribute at inflation.
            if (className == null) {
                throw new IllegalStateException("Fragment class was not set");
            }
            return className;
        }

        @CallSuper
        @Override
        public void onInflate(@NonNull Context context, @NonNull AttributeSet attrs) {
            super.onInflate(context, attrs);

            TypedArray a = context.getResources().obtainAttributes(attrs,
              AttrIds.androidAttrs);
            // A missing attribute leaves any class name set earlier in place.
            String className = a.getString(AttrIds.classNameIndex);
            if (className != null) {
                setClassName(className);
            }
            a.recycle();
        }
    }

    /**
     * Extras that can be passed to this navigator to enable Fragment specific behavior
     */
    public static final class SharedElementExtras implements Navigator.Extras {
        private LinkedHashMap<View, String> sharedElements = new LinkedHashMap<>();

        /**
         * Gets the map of shared elements associated with these Extras. The returned map
         * is an {@link Collections#unmodifiableMap(Map) unmodifiable view} of the underlying
         * map and should be treated as immutable.
         */
        @NonNull
        public Map<View, String> getSharedElements() {
            // Read-only view over the map, so callers cannot change the extras.
            return Collections.unmodifiableMap(sharedElements);
        }
    }
}
