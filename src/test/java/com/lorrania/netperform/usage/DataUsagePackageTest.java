package com.lorrania.netperform.usage;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The usage tab's React package replays the tab state to JavaScript when the bundle loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataUsagePackageTest {

    @Test
    public void onLoadEmitsTheUsageTabState() {
        ReactInstanceManager host = ReactInstanceManager.builder()
                .setApplication(RuntimeEnvironment.getApplication())
                .addPackage(new DataUsagePackage())
                .build();
        host.createReactContextInBackground();

        UsageState.setEnabled(true);
        host.callNativeMethod("DataUsageModule", "onLoad");
        UsageState.setEnabled(false);
        host.callNativeMethod("DataUsageModule", "onLoad");

        assertEquals(java.util.List.of("RCTDeviceEventEmitter.emit[USAGE_TAB_ACTIVE, true]",
                "RCTDeviceEventEmitter.emit[USAGE_TAB_ACTIVE, false]"), host.getCurrentReactContext().getJSCalls());
    }
}
