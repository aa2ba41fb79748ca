/*
 * Reports soft-keyboard visibility to callbacks and offers static show, hide and toggle helpers
 * over InputMethodManager. register creates a private instance that listens to global layout
 * passes of the activity's content view and keeps it in a static map keyed by callback; unregister
 * detaches that instance and removes the entry. On each pass, the part of the root view not
 * covered by the visible window frame, converted to dp, decides visibility.
 */
package com.ixvoza.mCare.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.HashMap;

public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {
	/** <p>usage</p>
	 * first, register a KeyboardVisibilityCallback by calling {@link #register(Activity, KeyboardVisibilityCallback)}
	 * (the callback will be saved internally), then when you're done with
	 * KeyboardVisibilityCallback, remove it calling {@link #unregister(KeyboardVisibilityCallback)} with the same callback
	 * */

	public static void register(Activity activity, KeyboardVisibilityCallback callback) {
		// Unregistering first means re-registering the same callback detaches its old listener
		// instead of leaving it attached after the map entry is replaced.
		unregister(callback);

		listeners.put(callback, new KeyboardUtils(activity, callback));
	}

	/**
	 * Hide the virtual (software) keyboard, if present
	 *
	 * @param view view whose window token is used
	 */
	public static void hideKeyboard(View view) {
		try {
			final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			AppLogger.logDebugWithThrowable(AppLogger.LogCategory.UI, "could not close keyboard", e);
		}
	}

	/**
	 * Toggles the keyboard
	 *
	 * @param context context instance required for InputMethodManager retrieval
	 * @param view unused
	 */
	public static void toggleKeyboard(Context context, View view) {
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	public static void unregister(KeyboardVisibilityCallback callback) {
		if (listeners.containsKey(callback)) {
			listeners.get(callback).detach();
			listeners.remove(callback);
		}
	}

	private static HashMap<KeyboardVisibilityCallback, KeyboardUtils> listeners = new HashMap<KeyboardVisibilityCallback, KeyboardUtils>();
	private View contentView;
	private KeyboardVisibilityCallback callback;
	private float density = 1;

	private KeyboardUtils(Activity activity, KeyboardVisibilityCallback callback) {
		this.callback = callback;

		// This is the first child of the android.R.id.content frame, so the activity's content
		// view must already be set, or getChildAt(0) returns null.
		contentView = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		density = activity.getResources().getDisplayMetrics().density;
	}

	private void detach() {
		callback = null;
		contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

	public static void showKeyboard(Context context, View view) {
		view.requestFocus();
		final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);

		// This is the number of root-view pixels outside the visible frame. Example: root 2000 px,
		// frame 1400 px and density 2 give 600 px, which is 300 dp and is reported as visible.
		int heightDiff = contentView.getRootView().getHeight() - (r.bottom - r.top);
		float dp = heightDiff / density;
		if (callback != null) {
			// This runs on every layout pass, so the same state can be reported repeatedly; the
			// null check skips an instance whose detach has run.
			callback.onVisibilityChanged(dp > 200);
		}
	}

	public interface KeyboardVisibilityCallback {
		void onVisibilityChanged(boolean visible);
	}
}
