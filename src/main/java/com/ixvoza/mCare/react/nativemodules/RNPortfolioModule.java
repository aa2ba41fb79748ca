/*
 * React Native bridge module, registered under the name RNPortfolioModule, with one method that
 * the script calls after an item is added to the portfolio. That method sets the current
 * activity's result to OK and then finishes that activity, so control goes back to the screen that
 * opened it.
 */
package com.ixvoza.mCare.react.nativemodules;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ixvoza.mCare.utils.debug.AppLogger;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.REACT;

public final class RNPortfolioModule extends ReactContextBaseJavaModule {

    public RNPortfolioModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "RNPortfolioModule";
    }

    @ReactMethod
    public final void onItemAddedToPortfolio() {
        AppLogger.logDebug(REACT, "onItemAddedToPortfolio Called");

        // Report success to the calling activity
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // Setting the result before finish is what lets the starting activity receive
            // RESULT_OK.
            activity.setResult(Activity.RESULT_OK);
        }

        // close the react activity immediately
        AppLogger.logDebug(REACT, "Will close ReactActivity immediately");
        // The activity is fetched again rather than reused. Either call may return null, so each
        // step is guarded on its own.
        activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
