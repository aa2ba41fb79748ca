// Stand-in for React Native's PermissionAwareActivity (react-android is not served): an activity that asks for
// permissions on React's behalf.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
