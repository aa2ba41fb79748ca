package com.ixvoza.mCare;

import android.os.Looper;

import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskGroup;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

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
        try {
            // while this test's application still runs, in its class loader
            Class.forName("com.ixvoza.mCare.AppTestRunner$LeftoverWork", true, bootstrappedMethod.getDeclaringClass().getClassLoader())
                    .getMethod("end").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
            // and the trackers it registered with the UI libraries' analytics, which a library's own test would reach
            Field trackers = Class.forName("com.lorrania.foundation.analytics.AnalyticsDispatcher", true,
                    bootstrappedMethod.getDeclaringClass().getClassLoader()).getDeclaredField("listeners");
            trackers.setAccessible(true);
            ((List<?>) trackers.get(null)).clear();
            // and the file provider's roots, which name this test's storage folders: the next test's files lie in others
            Field roots = Class.forName("androidx.core.content.FileProvider", true,
                    bootstrappedMethod.getDeclaringClass().getClassLoader()).getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's background work outlives a test: its executor's tasks, and its static task groups, which keep the
     * tasks no listener consumed and the listeners of the test's home screen. The next test's home screen would be
     * handed those tasks (a finished login, reference data or language load) as its own. So each test ends with
     * its tasks done and their results handed on, then the groups empty and without listeners.
     */
    public static final class LeftoverWork {

        private LeftoverWork() {
        }

        @SuppressWarnings("unchecked")
        public static void end() throws Exception {
            Field instance = TaskExecutor.class.getDeclaredField("defaultInstance");
            Field poolField = TaskExecutor.class.getDeclaredField("pool");
            instance.setAccessible(true);
            poolField.setAccessible(true);
            TaskExecutor executor = (TaskExecutor) instance.get(null);
            ThreadPoolExecutor pool = executor == null ? null : (ThreadPoolExecutor) poolField.get(executor);
            long end = System.currentTimeMillis() + 20000;
            while (pool != null && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
                    && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (Field field : TaskGroup.class.getFields()) {
                if (field.getType() != TaskGroup.class) {
                    continue;
                }
                TaskGroup group = (TaskGroup) field.get(null);
                if (group != TaskGroup.DEFAULT_GROUP) {
                    group.cancelAll();
                    group.setOnTaskAddedListener(null);
                    group.setOnTaskFinishedListener(null);
                    group.setOnTaskConsumedListener(null);
                }
                for (String list : new String[]{"pendingTasks", "finishedTasks"}) {
                    Field tasks = TaskGroup.class.getDeclaredField(list);
                    tasks.setAccessible(true);
                    ((List<?>) tasks.get(group)).clear();
                }
            }
            // the app's event bus is an object: this test's repositories, view models and screens stay subscribed to
            // it and would take the next test's events (a sign-in, a push message) on this test's home screen
            Field publisher = com.ixvoza.mCare.events.EventBus.class.getDeclaredField("publisher");
            Field subscribers = com.jakewharton.rxrelay2.PublishRelay.class.getDeclaredField("subscribers");
            Field none = com.jakewharton.rxrelay2.PublishRelay.class.getDeclaredField("EMPTY");
            publisher.setAccessible(true);
            subscribers.setAccessible(true);
            none.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicReference<Object>) subscribers.get(publisher.get(null))).set(none.get(null));
        }
    }
}
