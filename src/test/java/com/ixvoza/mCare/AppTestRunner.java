package com.ixvoza.mCare;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric with the app's own MCareApplication: each test's application starts Koin in
 * onCreate and still uses it in onTerminate, so Koin is stopped only after the application's
 * teardown, in the test's own class loader. The host's key store (HostKeyStore) stands in for AndroidKeyStore.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /** The process's own crash handler: each test's application installs itself over the one it finds. */
    private static final Thread.UncaughtExceptionHandler HOST_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        HostKeyStore.install();
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
        // one application a process: the next test's application must not find this one as the handler it wraps
        Thread.setDefaultUncaughtExceptionHandler(HOST_HANDLER);
        try {
            Class<?> context = Class.forName("org.koin.core.context.GlobalContext", true,
                    bootstrappedMethod.getDeclaringClass().getClassLoader());
            Object instance = context.getField("INSTANCE").get(null);
            context.getMethod("stopKoin").invoke(instance);
            // the app's preferences are cached in a static field: the next test starts with its own
            Field preferences = Class.forName("com.ixvoza.mCare.storage.AppPreferences", true,
                    bootstrappedMethod.getDeclaringClass().getClassLoader()).getDeclaredField("preferences");
            preferences.setAccessible(true);
            preferences.set(null, null);
            // so is the push messages' database, which would hand the next test this one's messages
            Field notifications = Class.forName("com.ixvoza.mbe.sdk.NotificationDatabase", true,
                    bootstrappedMethod.getDeclaringClass().getClassLoader()).getDeclaredField("instance");
            notifications.setAccessible(true);
            notifications.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
