package com.ixvoza.mCare.ui.fragments;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.huawei.hms.support.api.client.Status;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OTP login: the code of the SMS that the retriever service hands over is typed into the sign-in page. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class LoginFragmentTest {

    private static final String SMS_RETRIEVED = "com.huawei.hms.auth.api.phone.SMS_RETRIEVED";
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void smsCodeReachesTheSignInPage() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        hms.applicationInfo = new ApplicationInfo();
        hms.applicationInfo.packageName = hms.packageName;
        shadowOf(app.getPackageManager()).installPackage(hms);

        LoginFragment login = ScreenFlow.fragment(AppStart.launch(), LoginFragment.class);
        WebView page = login.requireView().findViewById(R.id.fragment_login_web_view);
        assertTrue(AppStart.runUntil(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(SMS_RETRIEVED)), 10));
        app.sendBroadcast(new Intent(SMS_RETRIEVED).putExtra("com.huawei.hms.auth.api.phone.EXTRA_STATUS", new Status(0))
                .putExtra("com.huawei.hms.auth.api.phone.EXTRA_SMS_MESSAGE", "Your access code is 482913."));
        assertTrue(AppStart.runUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript())
                .contains("onOtpReceived('482913')"), 10));
    }
}
