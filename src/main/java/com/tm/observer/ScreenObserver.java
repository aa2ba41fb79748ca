/*
 * Receives ACTION_SCREEN_ON and ACTION_SCREEN_OFF broadcasts and moves their handling onto the
 * event scheduler from Schedulers instead of doing it inside the receiver call. The scheduled task
 * reads the state of display 0 once and passes it to every listener's onScreenOn or onScreenOff.
 * The display state becomes STATE_UNKNOWN when the SDK is too old, no display provider exists or
 * the display is missing.
 */
package com.tm.observer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Display;

import androidx.annotation.VisibleForTesting;

import com.lanberio.runtime.DeviceRuntime;
import com.tm.runtime.interfaces.DisplayProvider;
import com.tm.monitoring.MonitorManager;
import com.tm.scheduling.Schedulers;

import java.util.List;

/**
 * Observes the screen state. Registers for the screen actions (SCREEN_OFF, SCREEN_ON) and
 * notifies the listeners together with the current display state.
 */
public class ScreenObserver extends BroadcastObserver<ScreenStateListener> {

    /**
     * Null below API 17 or when DeviceRuntime returns null, so getScreenState has to check it.
     */
    private DisplayProvider displayProvider;

    public ScreenObserver(Context context) {
        super(context);
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            displayProvider = DeviceRuntime.getDisplayProvider();
        }
    }

    /**
     * Parses the Intent filtered by {@link Intent#ACTION_SCREEN_ON} and {@link Intent#ACTION_SCREEN_OFF} and notifies
     * the registered listeners
     */
    private void dispatchScreenIntent(Intent intent) {
        // onReceive2 has already excluded a null action; any action other than the two screen
        // actions reaches neither branch and notifies nobody.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            notifyScreenState(true);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            notifyScreenState(false);
        }
    }

    /**
     * Gets the current display state
     *
     * @return display state
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private DisplayState getScreenState() {
        // Display.getState needs API 20; on older releases the state is reported as STATE_UNKNOWN.
        if (DeviceRuntime.getSdkVersion() >= Build.VERSION_CODES.KITKAT_WATCH && displayProvider != null) {
            // Display id 0 is Display.DEFAULT_DISPLAY, the built-in screen.
            Display display = displayProvider.getDisplay(0);
            if (display != null) {
                // fromCode maps the platform code directly: for example, 2 becomes STATE_ON, while
                // a code outside 0 to 4, such as 5, falls through to STATE_UNKNOWN.
                return DisplayState.fromCode(display.getState());
            }
        }
        return DisplayState.STATE_UNKNOWN;
    }

    @Override
    public void onActivate() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerFilter(iFilter);
    }

    @Override
    public void onDeactivate() {
        unregisterFilter();
    }

    @Override
    public void onReceive2(Context context, final Intent intent) {
        try {
            if (intent != null && intent.getAction() != null) {
                // The try covers only the scheduling step; dispatchScreenIntent runs later on the
                // scheduler thread, with the intent captured by the lambda.
                Schedulers.getEventScheduler2().execute(() -> dispatchScreenIntent(intent));
            }
        } catch (Exception e) {
            MonitorManager.reportException(e);
        }
    }

    @VisibleForTesting
    protected void notifyScreenState(boolean screenOn) {
        List<ScreenStateListener> listeners = getListeners();
        // The state is read once before the loop, so every listener in one notification sees the
        // same value.
        DisplayState displayState = getScreenState();
        for (ScreenStateListener listener : listeners) {
            if (screenOn) {
                listener.onScreenOn(displayState);
            } else {
                listener.onScreenOff(displayState);
            }
        }
    }

    /**
     * The codes match the platform Display state constants 0 to 4, and getCode returns the same
     * int that fromCode accepts.
     */
    public enum DisplayState {
        STATE_UNKNOWN(0),
        STATE_OFF(1),
        STATE_ON(2),
        STATE_DOZE(3),
        STATE_DOZE_SUSPEND(4);

        private final int code;

        DisplayState(int code) {
            this.code = code;
        }

        /**
         * Inverse of getCode for 0 to 4; any other value maps to STATE_UNKNOWN instead of failing.
         */
        public static DisplayState fromCode(int code) {
            switch (code) {
                case 0:
                    return STATE_UNKNOWN;
                case 1:
                    return STATE_OFF;
                case 2:
                    return STATE_ON;
                case 3:
                    return STATE_DOZE;
                case 4:
                    return STATE_DOZE_SUSPEND;
                default:
                    return STATE_UNKNOWN;
            }
        }

        public int getCode() {
            return code;
        }
    }

}
