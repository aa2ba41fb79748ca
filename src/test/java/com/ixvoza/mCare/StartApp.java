package com.ixvoza.mCare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvoza.mCare.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): Robolectric creates the application from the manifest and launches the launcher
 * activity, or the activity or intent that the system properties name, runs the main looper, prints the texts the
 * screen shows and saves a screenshot to target/start.png.
 * <p>
 * start.activity (class name), start.action, start.data (a URI such as mcare://page/Bill_Home),
 * start.extras (key=value pairs separated by commas), start.seconds (how long the looper runs, default 5). The backend
 * stand-in runs on 127.0.0.1 meanwhile. start.user and start.password: sign in with them through the login screen's
 * sign-in page, then print the screen (the dashboard, or the login error).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the backend stand-in on 127.0.0.1, where cfg_server_url points, with its account demo / demo123
        BackendServer backend = new BackendServer("demo", "demo123");
        backend.start(BackendServer.DEFAULT_PORT);
        try {
            run();
        } finally {
            backend.stop();
        }
    }

    private void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("application: " + context.getClass().getName());
        Intent intent = intent(context);
        System.out.println("intent: " + intent);
        Activity activity = null;
        // follows the activities that each one starts (the splash opens the home screen), three at the most
        for (int step = 0; step < 3 && intent != null; step++) {
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("start.seconds", 5)));
            } catch (Throwable e) {
                System.out.println("stopped at: " + e);
                for (StackTraceElement element : e.getStackTrace()) {
                    System.out.println("    at " + element);
                }
                if (activity == null) {
                    return;
                }
                break;
            }
            System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                System.out.println("started: " + intent);
            }
        }
        if (System.getProperty("start.user") != null && activity instanceof HomeActivity) {
            // signs in through the login screen's sign-in page with these credentials
            System.out.println("sign in: " + System.getProperty("start.user"));
            AppStart.signIn((HomeActivity) activity, System.getProperty("start.user"), System.getProperty("start.password", ""));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                // a first sign-in goes on to the onboarding
                System.out.println("started: " + next);
            }
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        screenshot(root, new File("target/start.png"));
    }

    private static Intent intent(Context context) {
        Intent intent;
        String activity = System.getProperty("start.activity");
        String data = System.getProperty("start.data");
        if (activity != null && !activity.isEmpty()) {
            intent = new Intent().setComponent(new ComponentName(context, activity));
        } else if (data != null && !data.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data)).setPackage(context.getPackageName());
            intent.setComponent(context.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (System.getProperty("start.action") != null) {
            intent.setAction(System.getProperty("start.action"));
        }
        if (data != null && !data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(",")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                String value = pair.substring(equals + 1);
                if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(pair.substring(0, equals), Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(pair.substring(0, equals), value);
                }
            }
        }
        return intent;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            System.out.println("web: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
