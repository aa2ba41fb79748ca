package com.ixvoza.netperform.speedtest;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.netperform.speedtest.result.TaskResult;

/**
 * Listener interface which must be implemented by class using {@link SpeedTestTaskRunner}.
 * It receives the progress, the task results and the completion of a SpeedTest cycle
 * started with {@link SpeedTestTaskRunner#startSpeedTest()}.
 */
public interface SpeedTestListener {

    /**
     * Called just before running Website test to get the WebView instance which will be used.
     * If the instance is null the website task is finished without loading a page.
     *
     * @return the WebView to use or null
     */
    @Nullable
    WebView getWebView();

    /**
     * The runner calls this with NETWORK_NOT_CONNECTED when the network is down for the start
     * phase, and the test does not proceed.
     */
    void onSpeedTestDidNotStart(@NonNull SpeedTestNotStartReason notStartReason);

    /**
     * Will be called when SpeedTest has stopped. Provides the reason for stopping.
     *
     * @param reason the reason of the stop action
     */
    void onSpeedtestDidCancel(@NonNull String testKey, @NonNull SpeedTestCancelReason reason);

    /**
     * Will be called when the SpeedTest has finished.
     */
    void onSpeedtestDidFinish(@NonNull String testKey);

    /**
     * Will be started at the beginning of the SpeedTest action.
     */
    void onSpeedtestDidStart(@NonNull String testKey);

    /**
     * Will be called when the server request has finished.
     */
    void onSpeedtestServerRequestDidFinish();

    /**
     * Will be called when the server request starts.
     */
    void onSpeedtestServerRequestDidStart();

    /**
     * Will be called with the progress of a running task.
     *
     * @param task     the running task
     * @param progress the progress as a fraction
     * @param extra    the current measured value
     */
    void onSpeedtestTask(@NonNull SpeedTestTaskRunner.SpeedTestTaskType task, double progress, double extra);

    /**
     * Will be called for each task execute upon completion
     *
     * @param task   the type of the task that just finished
     * @param result the result from the finished task
     */
    void onSpeedtestTaskDidFinish(@NonNull SpeedTestTaskRunner.SpeedTestTaskType task, @NonNull TaskResult result);

    /**
     * Will be called for each task of a test before it is executed
     *
     * @param task the task which is about to be executed
     */
    void onSpeedtestTaskDidStart(@NonNull SpeedTestTaskRunner.SpeedTestTaskType task);

    /**
     * The code is the value fromCode maps back to this constant.
     */
    enum SpeedTestNotStartReason {
        NONE(-1),
        /**
         * server not available.
         */
        SERVER_NOT_AVAILABLE(0),
        /**
         * device in roaming.
         */
        IN_ROAMING(1),
        /**
         * data collection is off.
         */
        DATA_COLLECTION_INACTIVE(2),
        /**
         * permissions are missing.
         */
        MISSING_PERMISSIONS(3),
        /**
         * test is deactivated remotely.
         */
        DEACTIVATED_REMOTELY(4),
        /**
         * network is not connected.
         */
        NETWORK_NOT_CONNECTED(5),
        /**
         * cannot run in Wi-Fi.
         */
        CANNOT_RUN_IN_WIFI(6),
        /**
         * cannot run in mobile.
         */
        CANNOT_RUN_IN_MOBILE(7),
        /**
         * cannot run on this network class.
         */
        CANNOT_RUN_ON_MOBILE_NETWORK_CLASS(8),
        /**
         * cannot run on this network type.
         */
        CANNOT_RUN_ON_MOBILE_NETWORK_TYPE(9);


        int code;

        SpeedTestNotStartReason(int i) {
            this.code = i;
        }

        /**
         * Codes 0 to 9 map to their constants. Any other code, including -1, gives NONE, so the
         * result is never null.
         */
        @NonNull
        public static SpeedTestNotStartReason fromCode(int code) {
            switch (code) {
                case 0:
                    return SERVER_NOT_AVAILABLE;
                case 1:
                    return IN_ROAMING;
                case 2:
                    return DATA_COLLECTION_INACTIVE;
                case 3:
                    return MISSING_PERMISSIONS;
                case 4:
                    return DEACTIVATED_REMOTELY;
                case 5:
                    return NETWORK_NOT_CONNECTED;
                case 6:
                    return CANNOT_RUN_IN_WIFI;
                case 7:
                    return CANNOT_RUN_IN_MOBILE;
                case 8:
                    return CANNOT_RUN_ON_MOBILE_NETWORK_CLASS;
                case 9:
                    return CANNOT_RUN_ON_MOBILE_NETWORK_TYPE;
                default:
                    return NONE;
            }
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * After a cancel the runner clears its listener, so no further callbacks follow it.
     */
    enum SpeedTestCancelReason {
        NONE(-1),
        /**
         * Cancelled by user.
         */
        CANCELED_BY_USER(0),
        /**
         * Cancelled because radio is switched off.
         */
        CANCELED_RADIO_OFF(1),
        /**
         * Cancelled because of an error.
         */
        CANCELED_ERROR(2);

        private final int code;

        SpeedTestCancelReason(int code) {
            this.code = code;
        }

        /**
         * Only -1, 0 and 1 map exactly. Any other code, including unknown ones, gives
         * CANCELED_ERROR.
         */
        public static SpeedTestCancelReason fromCode(int code) {
            switch (code) {
                case -1:
                    return NONE;
                case 0:
                    return CANCELED_BY_USER;
                case 1:
                    return CANCELED_RADIO_OFF;
                default:
                    return CANCELED_ERROR;
            }
        }

        public int getCode() {
            return code;
        }
    }
}
