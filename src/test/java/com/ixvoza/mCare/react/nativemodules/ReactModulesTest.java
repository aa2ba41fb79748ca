package com.ixvoza.mCare.react.nativemodules;

import android.app.Activity;
import android.app.Application;
import android.telephony.TelephonyManager;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.DialogFragment;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableMap;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.cloud.messaging.CloudMessagingService;
import com.ixvoza.mCare.cloud.messaging.PushDelivery;
import com.ixvoza.mCare.model.types.NotificationStatus;
import com.ixvoza.mCare.ui.fragments.NotificationDetailFragment;
import com.ixvoza.mbe.sdk.NotificationBuilder;
import com.ixvoza.mbe.sdk.NotificationDatabase;
import com.tealium.library.Tealium;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.netperform.NetPerformContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.DocumentsArea;
import stubs.backend.NetPerformArea;
import stubs.backend.PaymentsArea;
import stubs.backend.PushArea;

import static com.ixvoza.mCare.react.ReactActivityTest.openJourney;
import static com.ixvoza.mCare.react.ReactActivityTest.rootView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's native modules, as the journeys' JavaScript calls them through the host ReactActivity built. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class ReactModulesTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = com.ixvoza.mCare.ui.ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static ReactInstanceManager host(ReactActivity activity) {
        return rootView(activity).getReactInstanceManager();
    }

    @Test
    public void commonModuleAnswersTextsAndHeadersAndNavigates() throws Exception {
        ReactActivity activity = openJourney("ESim");
        ReactInstanceManager host = host(activity);
        List<Object> answers = new ArrayList<>();

        assertEquals("Hello", host.callNativeMethod("RNCommonModule", "getTextKey", "texts.mva10.dashboard.greeting"));
        assertEquals("<br>", host.callNativeMethod("RNCommonModule", "getRefDataKey", "SHORT_DESCRIPTION_CARRIAGE_RETURN_TAG"));
        host.callNativeMethod("RNCommonModule", "renewSession", new PromiseImpl(a -> answers.add(a[0]), a -> answers.add("rejected")));
        assertTrue(String.valueOf(answers), answers.get(0).toString().contains("Authorization"));

        host.callNativeMethod("RNCommonModule", "navigateTo", "mcare://page/NotificationsCenter_Home", true);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("mcare://page/NotificationsCenter_Home", home.getStringExtra("deeplink"));
        // without ending the journey the link opens over it
        host.callNativeMethod("RNCommonModule", "navigateTo", "mcare://page/NotificationsCenter_Home", false);
        assertEquals("MessageCenter", shadowOf(activity).getNextStartedActivity().getStringExtra("JourneyModuleName"));

        // a session the server ended: no headers, the promise is rejected, the user is sent to sign in again
        backend.endSessions();
        host.callNativeMethod("RNCommonModule", "renewSession", new PromiseImpl(a -> answers.add(a[0]), a -> answers.add("rejected")));
        assertEquals(2, answers.size());
        assertEquals("rejected", answers.get(1));
        assertEquals("login", shadowOf(activity).getNextStartedActivity().getStringExtra("login"));

        host.callNativeMethod("RNCommonModule", "goBack");
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commonModuleShowsLoadingTracksTellsRoamingAndGoesHome() throws Exception {
        ReactActivity activity = openJourney("Settings");
        ReactInstanceManager host = host(activity);

        host.callNativeMethod("RNCommonModule", "showLoading");
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment") != null);
        host.callNativeMethod("RNCommonModule", "hideLoading");
        ShadowLooper.idleMainLooper();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment"));

        WritableMap data = Arguments.createMap();
        data.putDouble("step", 2);
        data.putNull("card");
        host.callNativeMethod("RNCommonModule", "trackView", "settings - pin", data);
        host.callNativeMethod("RNCommonModule", "trackEvent", "settings - pin saved", data);
        // the view waits in the UDL queue until Adobe's visitor id is known (this host has none); a click the UDL
        // doesn't list (the bundled UDL is empty) is not tracked
        List<com.tealium.internal.data.Dispatch> tracked = Tealium.getInstance("UDL").getQueuedDispatches();
        assertTrue(tracked.stream().anyMatch(d -> "settings - pin".equals(d.get("screen_title")) && "2.0".equals(d.get("step")) && "".equals(d.get("card"))));
        assertFalse(tracked.stream().anyMatch(d -> "settings - pin saved".equals(d.get("tealium_event"))));
        // the journey's log lines (this build writes no log: logcat, queue and file logging are off)
        host.callNativeMethod("RNCommonModule", "logDebug", "Settings", "pin saved");
        host.callNativeMethod("RNCommonModule", "logError", "Settings", "pin refused");

        // roaming: mobile data with a SIM from abroad; at home ("pt") or without a SIM country it is not
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        assertEquals(false, host.callNativeMethod("RNCommonModule", "getRoamingHeader"));
        shadowOf(telephony).setSimCountryIso("es");
        assertEquals(true, host.callNativeMethod("RNCommonModule", "getRoamingHeader"));
        shadowOf(telephony).setSimCountryIso("pt");
        assertEquals(false, host.callNativeMethod("RNCommonModule", "getRoamingHeader"));

        host.callNativeMethod("RNCommonModule", "goToHome");
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("goToHomeScreen", home.getStringExtra("goToHomeScreen"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
    }

    @Test
    public void messageCenterMarksAllReadDeletesOneAndOpensAnOffersDetails() throws Exception {
        com.ixvoza.mCare.ui.ScreenFlow.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> bill = backend.area(PushArea.class).send("912345678", "Bill ready", "Your bill is ready", "mcare://page/NotificationsCenter_Home");
        PushDelivery.message(CloudMessagingService.class, app.getString(R.string.gcm_defaultSenderId), bill);
        ReactActivity center = (ReactActivity) com.ixvoza.mCare.ui.ScreenFlow.open("mcare://page/NotificationsCenter_Home");
        ReactInstanceManager js = host(center);
        assertTrue(AppStart.runUntil(() -> messages(js).contains("Bill ready") && messages(js).contains("5 GB extra this month"), 10));

        js.callNativeMethod("RNMessageCenterModule", "markAllMessagesAsRead");
        assertTrue(AppStart.runUntil(() -> !messages(js).contains("\"read\":false"), 10));
        assertTrue(AppStart.runUntil(() -> js.getCurrentReactContext().getJSCalls().stream().anyMatch(call -> call.startsWith(
                "RCTDeviceEventEmitter.emit[updateMessages") && call.contains("\"read\":true") && !call.contains("\"read\":false")), 10));
        assertTrue(AppStart.runUntil(() -> !NotificationDatabase.getInstance(app).searchNotifications(new NotificationBuilder()
                .withId(bill.get("pnId")).withStatus(NotificationStatus.READ.getValue()), null, true).isEmpty(), 10));

        js.callNativeMethod("RNMessageCenterModule", "deleteMessage", bill.get("pnId"));
        assertTrue(AppStart.runUntil(() -> !messages(js).contains("Bill ready"), 10));
        assertTrue(NotificationDatabase.getInstance(app).searchNotifications(new NotificationBuilder().withId(bill.get("pnId")), null, true).isEmpty());

        String offer = new org.json.JSONObject(messages(js)).getJSONArray("messages").getJSONObject(0).getString("id");
        js.callNativeMethod("RNMessageCenterModule", "navigateToMessageDetails", offer);
        NotificationDetailFragment detail = com.ixvoza.mCare.ui.ScreenFlow.await(center, NotificationDetailFragment.class);
        AppStart.runFor(1);
        assertTrue(com.ixvoza.mCare.ui.ScreenFlow.allTexts(detail.requireView()).contains("5 GB extra this month"));
    }

    private static String messages(ReactInstanceManager js) {
        return (String) js.callNativeMethod("RNMessageCenterModule", "getMessages");
    }

    @Test
    public void settingsModuleKeepsBiometricsTrafficAndLanguage() throws Exception {
        ReactInstanceManager host = host(openJourney("Settings"));

        host.callNativeMethod("RNSettingsModule", "setBiometrics", "2468");
        assertEquals(true, host.callNativeMethod("RNSettingsModule", "hasBiometricsPin"));
        host.callNativeMethod("RNSettingsModule", "setBiometrics", (Object) null);
        assertEquals(false, host.callNativeMethod("RNSettingsModule", "hasBiometricsPin"));

        host.callNativeMethod("RNSettingsModule", "setNetworkAndTrafficStatus", true);
        assertEquals(true, host.callNativeMethod("RNSettingsModule", "getNetworkAndTrafficStatus"));

        host.callNativeMethod("RNSettingsModule", "setLanguage", "pt");
        assertEquals("pt", AppPreferences.localePref.get());
    }

    @Test
    public void itemAddedToPortfolioClosesWithResultOk() throws Exception {
        ReactActivity activity = openJourney("Portfolio_AddItem");

        host(activity).callNativeMethod("RNPortfolioModule", "onItemAddedToPortfolio");

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertFalse(activity.isDestroyed());
    }

    @Test
    public void completedOnboardingSavesWalkthroughAndTermsAndTheHomeGoesOn() throws Exception {
        // a first sign-in: the home screen opens the onboarding journey
        HomeActivity home = AppStart.launchAndSignIn("demo", "demo123");
        Intent started = shadowOf(home).getNextStartedActivity();
        ReactActivity onboarding = (ReactActivity) AppStart.follow(started);
        assertEquals("Onboarding", rootView(onboarding).getJSModuleName());

        host(onboarding).callNativeMethod("RNOnboardingModule", "onboardingCompleted", true);

        assertTrue(AppPreferences.walkthroughViewedPref.get());
        assertEquals(2, (int) AppPreferences.tcVersionLocalPref.get());
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).getResultCode());
        assertTrue(onboarding.isFinishing());
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(AppStart.runUntil(() -> home.getStateMachine().getCurrentState() == 11, 10));
    }

    @Test
    @Config(instrumentedPackages = "com.ixvoza.mCare.react.nativemodules.own")  // a sandbox of its own: the SDK keeps static state
    public void settingsModuleSwitchesNetPerform() throws Exception {
        // the SDK runs on the app's own configuration, whose report URL is the backend stand-in's NetPerformArea
        ReactInstanceManager host = host(openJourney("Settings"));
        List<String> messages = backend.area(NetPerformArea.class).messages;

        host.callNativeMethod("RNSettingsModule", "setNetperformEnabled", true);
        assertTrue(AppStart.runUntil(() -> NetPerformContext.isActive(), 10));
        assertEquals(true, host.callNativeMethod("RNSettingsModule", "getNetperformEnabled"));
        host.callNativeMethod("RNSettingsModule", "setNetperformPersonalized", true);
        assertTrue(AppStart.runUntil(() -> (Boolean) host.callNativeMethod("RNSettingsModule", "getNetperformPersonalized"), 10));
        // the opt-in and the personalised (no longer anonymous) consent reach the report URL
        assertTrue(messages.toString(), AppStart.runUntil(() -> messages.toString().matches("(?s).*msg\\{t\\{OPT_IN}.*msg\\{t\\{ANONYMISATION_OFF}.*"), 10));
        host.callNativeMethod("RNSettingsModule", "clearNetperformData");

        host.callNativeMethod("RNSettingsModule", "setNetperformEnabled", false);
        assertTrue(AppStart.runUntil(() -> !NetPerformContext.isActive(), 10));
        assertEquals(false, host.callNativeMethod("RNSettingsModule", "getNetperformEnabled"));
        assertTrue(messages.toString(), AppStart.runUntil(() -> messages.toString().contains("msg{t{OPT_OUT}"), 10));
    }

    @Test
    public void newCardThatTheShopperDoesNotPayShowsTheFailureAndResolvesFalse() throws Exception {
        ReactActivity activity = openJourney("Settings");
        int cards = backend.area(PaymentsArea.class).cardCount();
        List<Object> answers = new ArrayList<>();

        host(activity).callNativeMethod("RNAdyenModule", "createNewCard", new PromiseImpl(a -> answers.add(a[0]), a -> answers.add("rejected")));
        assertTrue(AppStart.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("OperationResultOverlay") != null, 15));
        DialogFragment result = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OperationResultOverlay");
        assertTrue(answers.isEmpty());
        result.dismiss();
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.singletonList(false), answers);
        assertEquals(cards, backend.area(PaymentsArea.class).cardCount());
    }

    @Test
    public void pdfFromTheBackendOpensInAViewerAndAMissingOneShowsTheError() throws Exception {
        ReactActivity activity = openJourney("Settings");

        // the device's public Download folder lies in its external storage, as on a phone
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        host(activity).callNativeMethod("RNCommonModule", "openPdf", "fis/PLAN_M", "Plan sheet", null);
        assertTrue(AppStart.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 15));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content://com.ixvoza.mCare.provider/downloads/Download/Plan_sheet.pdf", viewer.getData().toString());
        String pdf = new String(java.nio.file.Files.readAllBytes(new java.io.File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Plan_sheet.pdf").toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Information sheet PLAN_M for 912345678"));

        host(activity).callNativeMethod("RNCommonModule", "openPdf", "fis/PLAN_X", "Other sheet", null);
        assertTrue(AppStart.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("OperationResultOverlay") != null, 15));
        assertEquals(Collections.singletonList("PLAN_M"), backend.area(DocumentsArea.class).served);
    }
}
