package com.ixvoza.react.netperform;

import android.app.Application;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The NetPerform Utils module answers JavaScript from the package manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsModuleTest {

    @Test
    public void filtersTheInstalledPackages() {
        Application application = RuntimeEnvironment.getApplication();
        UtilsModule module = new UtilsModule(new ReactApplicationContext(application));
        List<Object> resolved = new ArrayList<>();

        module.filterAndReturnInstalledPackages(
                Arguments.fromList(Arrays.asList("com.example.not.installed", application.getPackageName())),
                new PromiseImpl(args -> resolved.add(args[0]), args -> resolved.add("rejected")));

        assertEquals(1, resolved.size());
        assertEquals(Arrays.asList(application.getPackageName()),
                ((ReadableArray) resolved.get(0)).toArrayList());
    }
}
