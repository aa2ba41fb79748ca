package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.OffersArea;
import stubs.backend.PaymentsArea;
import stubs.backend.ScreensArea;
import stubs.backend.SectionsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Notification detail: the campaigns the backend lists, opened from their deep link: the legacy campaign answered with
 * a comment and a product; the next-best-action offers' options: the 5 GB offer's add-on on a choice or its refusal,
 * the plan offer's call, page, call me and change of plan.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class NotificationDetailFragmentTest {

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
    public void offersTheirOptionsAndTheAddOnIsTakenOnTheChoicePicked() throws Exception {
        // an answer that is no image shows none, as on a phone (the host's default decodes any bytes)
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        Activity activity = openThePlanOffer();
        View window = activity.getWindow().getDecorView();
        // the call's confirmation in words; No closes it
        Dialog call = confirmTheCall(window);
        ScreenFlow.tapShown(call.getWindow().getDecorView(), "No");
        assertFalse(call.isShowing());
        ScreenFlow.tap(ScreenFlow.scrollToShown(window, "Switch to Red L"));
        Activity plan = AppStart.follow(Shadows.shadowOf(activity).getNextStartedActivity());
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(plan.getWindow().getDecorView(), "Red L") != null, 10));
        plan.finish();

        // back on the 5 GB offer, which shows its image: its positive option with no choice picked shows the group's sign
        // and sends nothing
        showOffer(window, 0);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(window, view -> view.getId()
                == R.id.fragment_notificationscenter_nba_detail_image && ScreenFlow.showsPicture(view)) != null, 10));
        SectionsArea sections = backend.area(SectionsArea.class);
        OffersArea offers = backend.area(OffersArea.class);
        int balance = offers.balance();
        ScreenFlow.tap(ScreenFlow.scrollToShown(window, "Get 5 GB"));
        AppStart.runFor(1);
        View sign = ScreenFlow.shownView(window, R.id.view_validated_radio_group_text_view);
        assertNotNull(sign);
        assertEquals("Choose an option\n", ScreenFlow.texts(sign));
        assertFalse(sections.events().toString(), sections.events().contains("accepted C100 CC100"));
        ScreenFlow.tap(ScreenFlow.scrollToShown(window, "Start on the 1st"));
        ScreenFlow.tap(ScreenFlow.scrollToShown(window, "Get 5 GB"));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(window, "Your add-on is now active.") != null, 10));
        assertTrue(sections.events().toString(), sections.events().contains("accepted C100 CC100"));
        assertEquals(java.util.List.of("ADDON-5GB Start on the 1st"), offers.pegaProducts);
        assertEquals(balance - 300, offers.balance());
    }

    @Test
    public void aRefusedAddOnShowsItsFailurePageAndCloseLeavesIt() throws Exception {
        PaymentsArea payments = backend.area(PaymentsArea.class);
        int balance = payments.balance();
        payments.setBalance(100);  // under the 5 GB add-on's 3 euros
        try {
            Activity activity = openThePlanOffer();
            View window = activity.getWindow().getDecorView();
            showOffer(window, 0);
            ScreenFlow.tap(ScreenFlow.scrollToShown(window, "Start on the 1st"));
            ScreenFlow.tap(ScreenFlow.scrollToShown(window, "Get 5 GB"));
            // the refusal's failure page shows over the offer, in words
            assertTrue(ScreenFlow.allTexts(window), AppStart.runUntil(() -> ScreenFlow.shownView(window, "The product could not be activated") != null, 10));
            assertNull(ScreenFlow.shownKey(window));
            assertNull(ScreenFlow.shownView(window, "Get 5 GB"));
            assertEquals(100, payments.balance());
            // its Close leaves it: the 5 GB offer shows again
            ScreenFlow.tapShown(window, "Close");
            AppStart.runFor(1);
            assertNull(ScreenFlow.shownView(window, "The product could not be activated"));
            assertNotNull(ScreenFlow.texts(window), ScreenFlow.scrollToShown(window, "Get 5 GB"));
        } finally {
            payments.setBalance(balance);
        }
    }

    @Test
    public void theNegativeOptionClosesTheDetailAndYesDialsTheNumber() throws Exception {
        Activity activity = openThePlanOffer();
        showOffer(activity.getWindow().getDecorView(), 0);
        ScreenFlow.tap(ScreenFlow.scrollToShown(activity.getWindow().getDecorView(), "No, thanks"));
        AppStart.runFor(2);
        assertTrue(backend.area(SectionsArea.class).events().contains("rejected C100 CC100"));
        assertTrue(activity.isFinishing());
        // the plan offer is left
        Activity plan = ScreenFlow.open("mcare://page/NotificationsCenter_Detail");
        View window = plan.getWindow().getDecorView();
        Shadows.shadowOf(plan.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALL_LOG);
        AppStart.runFor(2);
        showOffer(window, 0);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(window, "Call us") != null, 10));
        ScreenFlow.tapShown(confirmTheCall(window).getWindow().getDecorView(), "Yes");
        AppStart.runFor(1);
        Intent dialer = Shadows.shadowOf(plan).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:16912", dialer.getAction() + " " + dialer.getData());
    }

    @Test
    public void addressOptionOpensItsPage() throws Exception {
        Activity activity = openThePlanOffer();
        ScreenFlow.tap(ScreenFlow.scrollToShown(activity.getWindow().getDecorView(), "More about Red L"));
        AppStart.runFor(1);
        assertEquals("https://www.example.com/red-l", Shadows.shadowOf(activity).getNextStartedActivity()
                .getStringExtra(com.ixvoza.mCare.ui.BrowserActivity.urlKey));
    }

    @Test
    public void callMeOptionAsksForTheCall() throws Exception {
        Activity activity = openThePlanOffer();
        ScreenFlow.tap(ScreenFlow.scrollToShown(activity.getWindow().getDecorView(), "Call me"));
        AppStart.runFor(1);
        View sheet = ScreenFlow.fragment(activity, CallMeMsisdnDialogFragment.class).requireDialog().getWindow().getDecorView();
        com.ixvoza.mCare.ui.custom.ValidatedEditText number = sheet.findViewById(R.id.phoneNumberEditText);
        ScreenFlow.tap(number.getEditText());
        number.getEditText().setText("912345678");
        ScreenFlow.tapShown(sheet, R.id.callMeButton);
        ScreensArea area = backend.area(ScreensArea.class);
        assertTrue(area.requestedCalls.toString(), AppStart.runUntil(() -> area.requestedCalls.contains("912345678 now"), 10));
    }

    @Test
    public void callMeSheetShownWhenTheScreenIsRecreatedCloses() {
        org.robolectric.android.controller.ActivityController<androidx.appcompat.app.AppCompatActivity> screen =
                org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup();
        new CallMeMsisdnDialogFragment("912345678", number -> { }).show(screen.get().getSupportFragmentManager(), "callMe");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.recreate();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("callMe"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp")  // a phone's screen
    public void legacyCampaignIsAnsweredWithACommentAndAProduct() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/NotificationsCenter_Detail");
        AppStart.runFor(2);
        View screen = ScreenFlow.fragment(activity, NotificationDetailFragment.class).requireView();
        // the legacy campaign comes first: answered with a comment and one of its products
        assertNotNull(ScreenFlow.allTexts(screen), ScreenFlow.shownView(screen, "Roaming pass"));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(screen, "Roaming pass")));
        // the page's top title reads on its bar
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(screen, "For you")));
        // its answers show whole on its first screen, under its image
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(screen, ScreenFlow::showsPicture) != null, 10));
        for (String answer : new String[] {"Yes, I want it", "No, thanks"}) {
            View button = ScreenFlow.shownView(screen, answer);
            android.graphics.Rect shown = new android.graphics.Rect();
            assertTrue(answer, button != null && button.getGlobalVisibleRect(shown) && shown.height() == button.getHeight());
        }
        android.widget.EditText comment = (android.widget.EditText) ScreenFlow.scrollToShown(screen, R.id.fragment_notificationscenter_nba_detail_comment);
        ScreenFlow.tap(comment);
        comment.setText("From Monday");
        ScreenFlow.tap(ScreenFlow.scrollToShown(screen, "World 500 MB"));
        ScreenFlow.tap(ScreenFlow.scrollToShown(screen, "Yes, I want it"));
        View answered = ScreenFlow.await(activity, GreySmileyOverlayFragment.class).requireView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(answered, "We got your answer.") != null, 10));
        assertTrue(backend.area(ScreensArea.class).legacyAnswers.contains("L200 ACCEPTED From Monday World 500 MB"));
        // the next-best-action offers are left
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(screen, "5 GB extra this month") != null, 10));
    }

    /** An offer's call option, kept in a parcel (an intent's extras, a saved state), comes back with its type, behaviour and text. */
    @Test
    public void aCallOptionKeepsItsTypeThroughAParcel() {
        com.ixvoza.mCare.model.ActivationValue call = new com.ixvoza.mCare.model.ActivationValue("16912");
        call.setActivationType(com.ixvoza.mCare.model.ActivationAction.ActivationType.CALL);
        call.setBehaviour(com.ixvoza.mCare.model.ActivationAction.Behaviour.POSITIVE);
        call.setText("Call us");
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeParcelable(call, 0);
        parcel.setDataPosition(0);
        com.ixvoza.mCare.model.ActivationValue back = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();
        assertEquals("16912 NUMBER_2_CALL positive Call us",
                back.getValue() + " " + back.getActivationType() + " " + back.getBehaviour() + " " + back.getText());
    }

    /** Signs in, opens the offers' detail on the 5 GB offer, then taps the plan offer's tab; returns the detail's activity. */
    private static Activity openThePlanOffer() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/NotificationsCenter_Detail");
        View window = activity.getWindow().getDecorView();
        AppStart.runFor(2);
        showOffer(window, 0);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(window, "Get 5 GB for 3 euros") != null, 10));
        for (String words : new String[] {"5 GB extra this month", "Start today", "Get 5 GB", "No, thanks"}) {
            assertNotNull(words, ScreenFlow.scrollToShown(window, words));
        }
        showOffer(window, 1);
        for (String words : new String[] {"Red L for you", "Call us", "More about Red L", "Call me", "Switch to Red L"}) {
            assertNotNull(words, ScreenFlow.scrollToShown(window, words));
        }
        return activity;
    }

    /** Taps the plan offer's call option; returns its confirmation, which shows its words. */
    private static Dialog confirmTheCall(View window) {
        ScreenFlow.tap(ScreenFlow.scrollToShown(window, "Call us"));
        AppStart.runFor(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Warning\nDo you want to call 16912?\nYes\nNo\n", ScreenFlow.texts(dialog.getWindow().getDecorView()));
        return dialog;
    }

    /** Shows the next-best-action offer at this place (0, 1): the legacy campaigns not yet answered come before them. */
    private static void showOffer(View window, int offer) {
        TabLayout tabs = (TabLayout) ScreenFlow.scrollToShown(window, R.id.fragment_menu_notificationscenter_tablayout);
        if (tabs != null) {
            ScreenFlow.tap(tabs.getTabAt(backend.area(ScreensArea.class).legacyCampaigns.size() + offer).view);
            ScreenFlow.frames(window);
        }
    }
}
