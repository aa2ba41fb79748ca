package com.ixvoza.mCare;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.react.ReactScreen;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): Robolectric creates the application from the manifest and launches the launcher
 * activity, or the activity or intent that the system properties name, runs the main looper, prints the texts the
 * screen shows (the activity's window, then each dialog or sheet it shows over it) and saves a screenshot to
 * target/start.png.
 * <p>
 * start.activity (class name), start.action, start.data (a URI such as mcare://page/Bill_Home),
 * start.extras (key=value pairs separated by commas), start.seconds (how long the looper runs, default 5). The backend
 * stand-in runs on 127.0.0.1 meanwhile. start.user and start.password: sign in with them through the login screen's
 * sign-in page (a first sign-in's onboarding journey is ended as its JavaScript side ends it), follow what the app
 * opens then (the link it holds), and print the screen (the dashboard, the linked page, or the login error).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp")  // a phone's screen, so the screenshot shows a screen's content whole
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

    /** The activities that the start follows, at the most (each one that an activity starts until none starts). */
    private static final int MAX_ACTIVITIES = 12;

    /** The home screen among the activities followed, and the last one that is not finishing (what the screen shows). */
    private HomeActivity home;
    private Activity top;
    private final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    private void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("application: " + context.getClass().getName());
        Intent intent = intent(context);
        System.out.println("intent: " + intent);
        // follows the activities that each one starts (the splash opens the home screen, a link's receiver the
        // home screen, which has the splash load the reference data) until none starts
        if (!follow(intent)) {
            return;
        }
        if (System.getProperty("start.user") != null && home != null) {
            if (shows(home, LoginFragment.class)) {
                // signs in through the login screen's sign-in page with these credentials
                System.out.println("sign in: " + System.getProperty("start.user"));
                AppStart.signIn(home, System.getProperty("start.user"), System.getProperty("start.password", ""));
                top = home;
            }
            // a first sign-in goes on to the onboarding, then the terms and the dashboard; a link the app holds
            // opens once the dashboard is ready
            follow(started());
            if (top == home && Session.getInstance().isLoggedIn()) {
                AppStart.runUntil(() -> home.getStateMachine().getCurrentState() == 11, 10);
                AppStart.runFor(Long.getLong("start.seconds", 5));
                follow(started());
            }
        }
        if (top == null) {
            return;
        }
        System.out.println("shown: " + top.getClass().getName());
        View root = top.getWindow().getDecorView();
        print(root);
        // the windows that the activity shows over it (dialogs, bottom sheets, dialog fragments), in the order they opened
        java.util.List<Dialog> over = new java.util.ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && owner(dialog) == top) {
                System.out.println("shown: " + dialog.getClass().getName());
                print(dialog.getWindow().getDecorView());
                over.add(dialog);
            }
        }
        screenshot(root, over, new File("target/start.png"));
    }

    /** The activity whose window a dialog belongs to (the one its context wraps). */
    private static Activity owner(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : dialog.getOwnerActivity();
    }

    /** Starts the intent's activity and each one started after it, until none starts; false where one fails. */
    private boolean follow(Intent intent) {
        for (int step = 0; step < MAX_ACTIVITIES && intent != null; step++) {
            try {
                if (home != null && ReactScreen.ONBOARDING.toString().equals(intent.getStringExtra("JourneyModuleName"))) {
                    endOnboarding(intent);
                } else {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    Activity activity = show(Robolectric.buildActivity(type, intent));
                    System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
                    home = activity instanceof HomeActivity ? (HomeActivity) activity : home;
                }
            } catch (Throwable e) {
                System.out.println("stopped at: " + e);
                for (StackTraceElement element : e.getStackTrace()) {
                    System.out.println("    at " + element);
                }
                return top != null;
            }
            intent = started();
        }
        return true;
    }

    /**
     * Shows the activity over the one on top, as the system does: the one under it stops, and comes back (restarts
     * and resumes) when the new one finishes at once (as the splash does that the home screen starts).
     */
    private Activity show(ActivityController<? extends Activity> controller) {
        ActivityController<? extends Activity> under = top == null ? null : controllers.get(top);
        if (under != null) {
            under.pause().stop();
        }
        Activity activity = controller.setup().get();
        AppStart.runFor(Long.getLong("start.seconds", 5));
        if (!activity.isFinishing()) {
            controllers.put(activity, controller);
            top = activity;
        } else if (under != null) {
            under.restart().resume();
            AppStart.runFor(2);
        }
        return activity;
    }

    /** The next activity that the app started, printed, or null. */
    private static Intent started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) {
            System.out.println("started: " + intent);
        }
        return intent;
    }

    /**
     * The onboarding's React journey, ended as its JavaScript side ends it: the host stand-in plays
     * RNOnboardingModule.onboardingCompleted(true), which stores the walkthrough and the terms and closes the journey
     * with RESULT_OK; the result goes back to the home screen that asked for it.
     */
    private void endOnboarding(Intent intent) {
        ActivityController<ReactActivity> controller = Robolectric.buildActivity(ReactActivity.class, intent);
        ReactActivity journey = (ReactActivity) show(controller);
        ReactRootView view = (ReactRootView) ((ViewGroup) journey.findViewById(R.id.react_root_view_container)).getChildAt(0);
        System.out.println("activity: " + journey.getClass().getName() + " (" + view.getJSModuleName() + ")");
        view.getReactInstanceManager().callNativeMethod("RNOnboardingModule", "onboardingCompleted", true);
        System.out.println("onboarding completed" + (journey.isFinishing() ? ", journey closed" : ""));
        shadowOf(home).receiveResult(intent, shadowOf(journey).getResultCode(), shadowOf(journey).getResultIntent());
        controller.pause().stop().destroy();
        top = home;
        controllers.get(home).restart().resume();
        AppStart.runUntil(() -> home.getStateMachine().getCurrentState() == 11, 10);
        AppStart.runFor(2);
    }

    private static boolean shows(HomeActivity activity, Class<?> type) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return true;
            }
        }
        return false;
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

    /** The activity's window, then each window over it at its place on the screen (by its gravity), dimming behind it where it asks. */
    private static void screenshot(View root, java.util.List<Dialog> over, File file) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : over) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            View decor = dialog.getWindow().getDecorView();
            // placed by the window's gravity, as the window manager places it (a dialog in the middle)
            android.graphics.Rect at = new android.graphics.Rect();
            android.view.Gravity.apply(params.gravity, decor.getWidth(), decor.getHeight(), new android.graphics.Rect(0, 0, width, height), at);
            canvas.save();
            canvas.translate(at.left, at.top);
            decor.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
