package com.ixvoza.mCare.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.storage.AppPreferences;
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayFragment;

import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/** The screens' tests' way in: a returning user signs in, then follows a deep link to the screen. */
public final class ScreenFlow {

    private ScreenFlow() {
    }

    /** Starts the backend stand-in where cfg_server_url points, waiting while another run holds the port. */
    public static BackendServer startBackend() throws Exception {
        BackendServer backend = new BackendServer("demo", "demo123");
        for (int attempt = 0; ; attempt++) {
            try {
                backend.start(BackendServer.DEFAULT_PORT);
                return backend;
            } catch (java.net.BindException e) {
                if (attempt == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Signs the returning user in (terms of version 2 accepted, walkthrough seen); returns the home screen. */
    public static HomeActivity signIn() throws Exception {
        AppPreferences.walkthroughViewedPref.writeValue(true);
        AppPreferences.tcVersionLocalPref.writeValue(2);
        return AppStart.launchAndSignIn("demo", "demo123");
    }

    /**
     * Signs the returning user in and switches to this service of the portfolio (mcare://serviceswitch); the link's
     * receiver has finished, so the home screen under it resumes and is the top activity, as on a device. Returns it.
     */
    public static HomeActivity signInOnService(String service) throws Exception {
        HomeActivity home = signIn();
        // a sign-in starts on the portfolio's default service, whichever one an earlier session switched to
        org.junit.Assert.assertEquals(com.ixvoza.mCare.Session.getInstance().getDefaultService().getServiceIdentifier(),
                com.ixvoza.mCare.Session.getInstance().getFixedId());
        open("mcare://serviceswitch?service=" + service);
        org.junit.Assert.assertTrue(AppStart.runUntil(() -> service.equals(com.ixvoza.mCare.Session.getInstance().getFixedId()), 20));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        return home;
    }

    /** Follows the deep link (mcare://page/...) as the system hands it to the app; returns the last activity. */
    public static Activity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), AppLinkReceiverActivity.class);
        Activity top = com.ixvoza.mCare.MCareApplication.getInstance().getCurrentActivity();
        Activity activity = AppStart.follow(intent);
        AppStart.runFor(2);
        if (activity instanceof AppLinkReceiverActivity && top != null) {
            // the link went to the activity on top (its onRetry), which shows the page or starts its activity
            Intent next = org.robolectric.Shadows.shadowOf(top).getNextStartedActivity();
            activity = next == null ? top : AppStart.follow(next);
        }
        return activity;
    }

    /**
     * Waits (at most 20 s) for a fragment of this type in the activity or in the activities it starts meanwhile (a page
     * opened once a request has answered), following them; returns it, or null.
     */
    public static <T> T await(Activity from, Class<T> type) {
        Activity[] at = {from};
        AppStart.runUntil(() -> {
            Intent next = org.robolectric.Shadows.shadowOf(at[0]).getNextStartedActivity();
            if (next != null) {
                at[0] = AppStart.follow(next);
            }
            return fragment(at[0], type) != null;
        }, 20);
        return fragment(at[0], type);
    }

    /** The first fragment of this type in the activity, its child fragments included, or null. */
    public static <T> T fragment(Activity activity, Class<T> type) {
        return find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type);
    }

    private static <T> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The texts of the shown text views under this view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The texts of all text views under this view, shown or not yet, one per line. */
    public static String allTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out, false);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        collect(view, out, true);
    }

    private static void collect(View view, StringBuilder out, boolean shownOnly) {
        if (shownOnly && view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, shownOnly);
            }
        }
    }

    /**
     * Whether a user sees the view: shown (it and its parents visible, in a window), laid out with a non-zero size, not
     * fully transparent, and in part inside the window's bounds once its parents' clipping is applied.
     */
    public static boolean isShownInWindow(View view) {
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.getAlpha() <= 0f) {
                return false;
            }
        }
        android.graphics.Rect rect = new android.graphics.Rect();
        View window = view.getRootView();
        return view.getGlobalVisibleRect(rect) && rect.intersect(0, 0, window.getWidth(), window.getHeight());
    }

    /**
     * Whether the cover hides what lies beneath it: the cover is shown, draws an opaque background and holds the whole
     * window area that the view beneath shows in (a view under it, or a text drawn on it).
     */
    public static boolean covers(View cover, View beneath) {
        android.graphics.drawable.Drawable background = cover.getBackground();
        android.graphics.Rect over = new android.graphics.Rect();
        android.graphics.Rect under = new android.graphics.Rect();
        return background != null && background.getOpacity() == android.graphics.PixelFormat.OPAQUE && isShownInWindow(cover)
                && cover.getGlobalVisibleRect(over) && beneath.getGlobalVisibleRect(under) && over.contains(under);
    }

    /** The first view under root (root included) that a user sees with this text, or null. */
    public static View shownView(View root, String text) {
        return shownView(root, view -> view instanceof TextView
                && text.contentEquals(((TextView) view).getText().toString().trim()));
    }

    /** The first view under root (root included) that a user sees with this id, or null. */
    public static View shownView(View root, int id) {
        return shownView(root, view -> view.getId() == id);
    }

    /** The first text that a user sees under root and that is a key of the language tables (texts.…), not words; or null. */
    public static View shownKey(View root) {
        return shownView(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("texts."));
    }

    /** The first view under root (root included) that a user sees and that matches, or null. */
    public static View shownView(View root, java.util.function.Predicate<View> matches) {
        if (matches.test(root) && isShownInWindow(root)) {
            return root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownView(((ViewGroup) root).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the view is an image view holding a picture of a size (a loaded image, not none nor a colour). */
    public static boolean showsPicture(View view) {
        return view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null
                && ((android.widget.ImageView) view).getDrawable().getIntrinsicWidth() > 0;
    }

    /**
     * Swipes the screen up half a page at a time, as a user looking for this text does, until a view shows it; returns
     * that view, or null once nothing under root scrolls further.
     */
    public static View scrollToShown(View root, String text) {
        return scrollToShown(root, view -> view instanceof TextView
                && text.contentEquals(((TextView) view).getText().toString().trim()));
    }

    /** Scrolls the view with this id into the window (see {@link #scrollToShown(View, java.util.function.Predicate)}); returns it, or null. */
    public static View scrollToShown(View root, int id) {
        return scrollToShown(root, view -> view.getId() == id);
    }

    /**
     * Scrolls the first laid-out view that matches into the window, as a user scrolling to it does (its scrolling parents
     * move until it shows), else swipes the screen up (see {@link #scrollToShown(View, String)}) until a view that
     * matches is shown; returns it, or null.
     */
    public static View scrollToShown(View root, java.util.function.Predicate<View> matches) {
        View laidOut = laidOutView(root, matches);
        if (laidOut != null && !isShownInWindow(laidOut)) {
            laidOut.requestRectangleOnScreen(new android.graphics.Rect(0, 0, laidOut.getWidth(), laidOut.getHeight()), true);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        for (int swipe = 0; swipe < 30; swipe++) {
            View shown = shownView(root, matches);
            if (shown != null || !swipe(root)) {
                return shown;
            }
        }
        return shownView(root, matches);
    }

    /** The first view under root that matches and is laid out with a size, it and its parents visible, or null. */
    private static View laidOutView(View root, java.util.function.Predicate<View> matches) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (matches.test(root) && root.isShown() && root.getWidth() > 0 && root.getHeight() > 0) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = laidOutView(((ViewGroup) root).getChildAt(i), matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Swipes up half a page on the first shown list or scroll view under root that moves; tells whether one moved. */
    private static boolean swipe(View root) {
        java.util.List<View> scrollers = new java.util.ArrayList<>();
        shownView(root, view -> {
            if (view instanceof androidx.recyclerview.widget.RecyclerView || view instanceof android.widget.ScrollView
                    || view instanceof androidx.core.widget.NestedScrollView || view instanceof android.widget.AbsListView) {
                if (isShownInWindow(view)) {
                    scrollers.add(view);
                }
            }
            return false;
        });
        for (View scroller : scrollers) {
            String before = texts(scroller) + scroller.getScrollY() + place(scroller);
            scroller.scrollBy(0, scroller.getHeight() / 2);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            if (!before.equals(texts(scroller) + scroller.getScrollY() + place(scroller))) {
                return true;
            }
        }
        return false;
    }

    private static String place(View scroller) {
        View first = scroller instanceof ViewGroup && ((ViewGroup) scroller).getChildCount() > 0 ? ((ViewGroup) scroller).getChildAt(0) : null;
        return first == null ? "" : " " + System.identityHashCode(first) + " " + first.getTop();
    }

    /** Taps the view that a user sees with this text (see {@link #tap}); fails when none is shown. */
    public static void tapShown(View root, String text) {
        View view = shownView(root, text);
        org.junit.Assert.assertNotNull("not shown: " + text + "\nshown:\n" + texts(root), view);
        tap(view);
    }

    /** Taps the view that a user sees with this id (see {@link #tap}); fails when none is shown. */
    public static void tapShown(View root, int id) {
        View view = shownView(root, id);
        org.junit.Assert.assertNotNull("not shown: " + root.getResources().getResourceEntryName(id), view);
        tap(view);
    }

    /**
     * Taps a view that a user sees, as a touch on it does: the click goes to the view or, when it takes no clicks, to the
     * nearest view holding it that does; a list's or grid's cell, which its list takes as a touch, gets a touch down and
     * up at its centre. Fails when the view is not shown in the window or it or the view taking the click is not enabled.
     */
    public static void tap(View view) {
        org.junit.Assert.assertNotNull("no view to tap", view);
        android.graphics.Rect rect = new android.graphics.Rect();
        view.getGlobalVisibleRect(rect);
        org.junit.Assert.assertTrue("not shown in the window: " + view + " at " + rect.toShortString() + (view.isShown() ? "" : ", hidden")
                + " in " + view.getRootView().getWidth() + "x" + view.getRootView().getHeight(), isShownInWindow(view));
        View target = view;
        while (target != null && (!(target.isClickable() || target.hasOnClickListeners()) || target instanceof android.widget.AdapterView)) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        org.junit.Assert.assertTrue("not enabled: " + (target == null ? view : target), view.isEnabled() && (target == null || target.isEnabled()));
        if (target != null) {
            target.performClick();
        } else {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long now = android.os.SystemClock.uptimeMillis();
            android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
            android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
            view.getRootView().dispatchTouchEvent(down);
            view.getRootView().dispatchTouchEvent(up);
            down.recycle();
            up.recycle();
            // a list takes the click once its pressed state has shown and passed
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Types into a field that a user sees as a keyboard does: taps it, deletes what it holds with the delete key, then
     * sends each character's key events, which the field's key listener takes or drops.
     */
    public static void type(android.widget.EditText field, String text) {
        tap(field);
        field.setSelection(field.length());
        java.util.List<android.view.KeyEvent> keys = new java.util.ArrayList<>();
        for (int i = field.length(); i > 0; i--) {
            keys.add(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
            keys.add(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DEL));
        }
        keys.addAll(java.util.Arrays.asList(android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD)
                .getEvents(text.toCharArray())));
        for (android.view.KeyEvent key : keys) {
            field.dispatchKeyEvent(key);
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Draws the window's frames for half a second, as the screen does: a pager's or scroller's animation moves on each. */
    public static void frames(View root) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            root.draw(new android.graphics.Canvas(bitmap));
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Waits (at most 20 s) for an operation result overlay over the activity; returns the texts that the last one shows. */
    public static String resultOverlay(FragmentActivity activity) {
        Fragment[] overlay = {null};
        org.junit.Assert.assertTrue("a result overlay", AppStart.runUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                overlay[0] = fragment instanceof ResultOverlayFragment && fragment.getView() != null ? fragment : overlay[0];
            }
            return overlay[0] != null;
        }, 20));
        AppStart.runFor(1);
        return texts(overlay[0].requireView());
    }

    /** Whether the text's colour contrasts 4.5:1 with what the window draws behind it (at its right end, past its words). */
    public static boolean readable(TextView text) {
        int behind = behind(text, text.getWidth() - 1);
        return androidx.core.graphics.ColorUtils.calculateContrast(androidx.core.graphics.ColorUtils.compositeColors(text.getCurrentTextColor(), behind), behind) >= 4.5;
    }

    /** The colour that the window draws in the view at x from its left, halfway down. */
    public static int behind(View view, int x) {
        View root = view.getRootView();
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return shot.getPixel(at[0] + x, at[1] + view.getHeight() / 2);
    }
}
