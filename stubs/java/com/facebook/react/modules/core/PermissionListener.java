// Stand-in for React Native's PermissionListener (react-android is not served): told the result of a permission
// request; true when it has handled it.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
