package com.ixvoza.mCare;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The build: Robolectric reads the app's manifest and the resource APK that aapt made. Until MCareApplication
 * compiles, a plain Application stands in for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {

    @Test
    public void manifestAndResourcesAreRead() {
        Application application = RuntimeEnvironment.getApplication();
        assertEquals("mCare", application.getString(R.string.app_name));
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals("com.ixvoza.mCare.ui.SplashScreenActivity", launcher.getComponent().getClassName());
    }
}
