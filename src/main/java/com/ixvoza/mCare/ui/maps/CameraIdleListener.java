/*
 * Single-method callback that MapController.setOnCameraIdleListener accepts for camera-idle
 * notifications.
 */
package com.ixvoza.mCare.ui.maps;

public interface CameraIdleListener {
    void onCameraIdle();
}
