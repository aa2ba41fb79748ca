package com.ixvoza.mCare.react;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ixvoza.react.netperform.NetPerformPackage;
import com.lorrania.netperform.ReactPackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * README's example of the React modules (run: mvn -o -q test -Dtest=ReactModulesExample): it does the React Native
 * host's part for each package the app lists (MCareApplication's host, the NetPerform screens' packages), prints the
 * native modules each one creates, then calls module methods with arguments it made and prints what they answered
 * or what their promise got.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class ReactModulesExample {

    @Test
    public void run() {
        ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
        ReactInstanceManager host = app.getReactNativeHost().getReactInstanceManager();
        List<ReactPackage> packages = host.getPackages();
        packages.addAll(ReactPackages.getPackages());
        packages.add(new NetPerformPackage());
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        for (ReactPackage reactPackage : packages) {
            List<String> names = new ArrayList<>();
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                names.add(module.getName());
            }
            System.out.println(reactPackage.getClass().getName() + ": " + names);
        }

        host.createReactContextInBackground();
        print("RNCommonModule.getTextKey(\"texts.inapp.ok\")", host.callNativeMethod("RNCommonModule", "getTextKey", "texts.inapp.ok"));
        host.callNativeMethod("RNSettingsModule", "setBiometrics", "1234");
        print("RNSettingsModule.hasBiometricsPin()", host.callNativeMethod("RNSettingsModule", "hasBiometricsPin"));
        print("RNMessageCenterModule.getMessages()", host.callNativeMethod("RNMessageCenterModule", "getMessages"));

        ReactInstanceManager netPerform = ReactInstanceManager.builder().setApplication(RuntimeEnvironment.getApplication())
                .addPackage(new NetPerformPackage()).build();
        netPerform.createReactContextInBackground();
        netPerform.callNativeMethod("NetPerformContext", "addCustomDataToNextMessage", "journey", "example", promise("NetPerformContext.addCustomDataToNextMessage"));
        netPerform.callNativeMethod("Utils", "filterAndReturnInstalledPackages",
                Arrays.asList("com.example.absent", RuntimeEnvironment.getApplication().getPackageName()), promise("Utils.filterAndReturnInstalledPackages"));
    }

    private static PromiseImpl promise(String call) {
        return new PromiseImpl(args -> print(call + " resolved", args[0]), args -> print(call + " rejected", Arrays.toString(args)));
    }

    private static void print(String call, Object answer) {
        if (answer instanceof com.facebook.react.bridge.ReadableArray) {
            answer = ((com.facebook.react.bridge.ReadableArray) answer).toArrayList();
        } else if (answer instanceof com.facebook.react.bridge.ReadableMap) {
            answer = ((com.facebook.react.bridge.ReadableMap) answer).toHashMap();
        }
        System.out.println(call + " -> " + answer);
    }
}
