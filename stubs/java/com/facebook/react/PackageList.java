// Stand-in for React Native's generated PackageList (react-android is not served): the autolinked packages. Autolinking
// does not run here, so it holds the core package only.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;

public class PackageList {
    public PackageList(Application application) {
    }

    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        ArrayList<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage());
        return packages;
    }
}
