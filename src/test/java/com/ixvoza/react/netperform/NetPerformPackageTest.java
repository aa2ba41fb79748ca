package com.ixvoza.react.netperform;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.PromiseImpl;
import com.ixvoza.netperform.data.ComponentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The NetPerform modules as the usage tab's React host creates them from NetPerformPackage. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetPerformPackageTest {

    @Test
    public void contextDataSpeedTestAndComponentModulesAnswerJavaScript() {
        ReactInstanceManager host = ReactInstanceManager.builder().setApplication(RuntimeEnvironment.getApplication())
                .addPackage(new NetPerformPackage()).build();
        host.createReactContextInBackground();
        List<Object> answers = new ArrayList<>();

        host.callNativeMethod("NetPerformComponent", "updateComponentInfo", "1.20.2", 42);
        // the SDK is not started, so custom data is refused
        host.callNativeMethod("NetPerformContext", "addCustomMessage", "journey", "usage",
                new PromiseImpl(a -> answers.add(a[0]), a -> answers.add("rejected " + ((com.facebook.react.bridge.ReadableMap) a[0]).toHashMap().get("code"))));
        host.callNativeMethod("SpeedTest", "getDLResult", new PromiseImpl(a -> answers.add(a[0]), a -> answers.add("rejected")));
        host.callNativeMethod("NetPerformData", "shouldShowWeekCard", new PromiseImpl(a -> answers.add(a[0]), a -> answers.add("rejected")));

        assertEquals("1.20.2", ComponentInfo.getVersion());
        assertEquals(42, ComponentInfo.getVersionCode());
        assertEquals(Arrays.asList("rejected custom data collection status ", null, true), answers);
    }
}
