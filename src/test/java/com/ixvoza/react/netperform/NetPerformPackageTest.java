package com.ixvoza.react.netperform;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.PromiseImpl;
import com.ixvoza.netperform.data.ComponentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The NetPerform modules, as the usage tab's React host creates them from NetPerformPackage in the running app. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class NetPerformPackageTest {

    @Test
    public void contextDataSpeedTestAndComponentModulesAnswerJavaScript() {
        ReactInstanceManager host = ReactInstanceManager.builder().setApplication(RuntimeEnvironment.getApplication())
                .addPackage(new NetPerformPackage()).build();
        host.createReactContextInBackground();
        List<Object> answers = new ArrayList<>();

        host.callNativeMethod("NetPerformComponent", "updateComponentInfo", "1.20.2", 42);
        // data collection is off until the user opts in, so the custom data is not added
        host.callNativeMethod("NetPerformContext", "addCustomDataToNextMessage", "journey", "usage",
                new PromiseImpl(a -> answers.add(a[0]), a -> answers.add("rejected")));
        host.callNativeMethod("SpeedTest", "getDLResult", new PromiseImpl(a -> answers.add(a[0]), a -> answers.add("rejected")));
        host.callNativeMethod("NetPerformData", "shouldShowWeekCard", new PromiseImpl(a -> answers.add(a[0]), a -> answers.add("rejected")));

        assertEquals("1.20.2", ComponentInfo.getVersion());
        assertEquals(42, ComponentInfo.getVersionCode());
        assertEquals(Arrays.asList(false, null, true), answers);
    }
}
