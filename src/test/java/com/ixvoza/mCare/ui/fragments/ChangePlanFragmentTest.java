package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.fragments.myplan.PlanDetailsFragment;
import com.lorrania.foundation.ui.mva10layout.MVA10PinView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.backend.OffersArea;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The change of plan from its deep link, on the backend: the returning (postpaid) user follows Change_Plan with the
 * plan asked for, ticks the summary's terms and confirms it, types the SMS code (a wrong one first), orders the plan
 * and sees its result; the plan's details then name the new plan.
 */
@RunWith(AppTestRunner.class)
public class ChangePlanFragmentTest {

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
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theCodeSentBySmsOrdersThePlanAskedFor() throws Exception {
        OffersArea offers = backend.area(OffersArea.class);
        ScreenFlow.signIn();
        // the link names the campaign that offers the plan: the change starts once the campaign is found
        Activity screen = ScreenFlow.await(ScreenFlow.open("mcare://page/Change_Plan?planId=PLAN_L&campaign=UPGRADE26"),
                ChangePlanFragment.class).requireActivity();
        View root = screen.getWindow().getDecorView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(root).contains("Red L"), 20));
        assertTrue(backend.area(stubs.backend.ScreensArea.class).received.contains("mva/pega/campaign/UPGRADE26"));
        assertTrue(ScreenFlow.texts(root).contains("Red M"));
        // the first step reads: its stepper lies below the action bar, the Next button's word and both steps' titles read
        assertTrue(stepperBelowBar(screen));
        assertTrue(ScreenFlow.readable((TextView) ScreenFlow.shownView(root, "Next")));
        for (String step : new String[] {"Check", "Confirm"}) {
            assertTrue(step, ScreenFlow.readable((TextView) ScreenFlow.shownView(root, step)));
        }

        click(root, "Next");
        // the summary's Confirm change is enabled once the user ticks both terms boxes (each beside its words)
        assertTrue(AppStart.runUntil(() -> ScreenFlow.scrollToShown(root, "Confirm change") != null, 20));
        // the summary's stepper lies below the action bar too
        assertTrue(stepperBelowBar(screen));
        // and each of its step titles shows whole in the window (the active one is drawn bold)
        for (String step : new String[] {"Check", "Confirm"}) {
            assertTrue(step, shownWhole((TextView) ScreenFlow.shownView(root, step)));
        }
        assertFalse(ScreenFlow.scrollToShown(root, "Confirm change").isEnabled());
        assertTrue(ScreenFlow.readable((TextView) ScreenFlow.scrollToShown(root, "I accept the terms of the new plan")));
        for (String terms : new String[] {"I accept the terms of the new plan", "I accept the new plan's price from my next bill"}) {
            ScreenFlow.tap(ScreenFlow.scrollToShown(root, view -> view instanceof CompoundButton
                    && ScreenFlow.texts((View) view.getParent()).contains(terms)));
        }
        ScreenFlow.tap(ScreenFlow.scrollToShown(root, "Confirm change"));
        assertTrue(AppStart.runUntil(() -> offers.lastSms() != null && root.findViewById(R.id.pinView) != null, 20));
        // and the SMS code's step
        assertTrue(stepperBelowBar(screen));

        MVA10PinView pin = root.findViewById(R.id.pinView);
        String code = offers.lastSms().replaceAll("\\D", "");
        pin.setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(root).contains("Wrong code. 2 attempts left."), 20));

        pin.setText(code);
        assertTrue(AppStart.runUntil(() -> find(root, "Change plan") != null, 20));
        click(root, "Change plan");
        assertTrue(AppStart.runUntil(() -> "PLAN_L".equals(offers.plan()), 20));
        // the order's result shows over the journey
        assertTrue(AppStart.runUntil(() -> ShadowDialog.getLatestDialog() != null && ScreenFlow.texts(
                ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Your plan is now Red L\n"), 20));

        // the user closes the result, which goes home, and opens the plan's details: they name the account's new plan
        ScreenFlow.tapShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Close");
        AppStart.follow(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());
        PlanDetailsFragment details = ScreenFlow.await(ScreenFlow.open("mcare://page/My_Plan_Details"), PlanDetailsFragment.class);
        assertNotNull(details);
        assertTrue(AppStart.runUntil(() -> details.getView() != null && "Red L".equals(((TextView) details.requireView()
                .findViewById(R.id.planDetailsMainTitle)).getText().toString()), 10));

        // a campaign that doesn't exist shows its error
        String error = ScreenFlow.resultOverlay((androidx.fragment.app.FragmentActivity) ScreenFlow.open("mcare://page/Change_Plan?campaign=SPRING25"));
        assertTrue(error, error.contains("There is no campaign SPRING25."));
    }

    /** A third wrong code, with new codes still to ask for, tells the user the checks are used up (the screen waited). */
    @Test
    public void aThirdWrongCodeShowsTheLimitOfChecks() throws Exception {
        OffersArea offers = backend.area(OffersArea.class);
        ScreenFlow.signIn();
        Activity screen = ScreenFlow.await(ScreenFlow.open("mcare://page/Change_Plan?planId=PLAN_L&campaign=UPGRADE26"),
                ChangePlanFragment.class).requireActivity();
        View root = screen.getWindow().getDecorView();
        click(root, "Next");
        assertTrue(AppStart.runUntil(() -> ScreenFlow.scrollToShown(root, "Confirm change") != null, 20));
        for (String terms : new String[] {"I accept the terms of the new plan", "I accept the new plan's price from my next bill"}) {
            ScreenFlow.tap(ScreenFlow.scrollToShown(root, view -> view instanceof CompoundButton
                    && ScreenFlow.texts((View) view.getParent()).contains(terms)));
        }
        ScreenFlow.tap(ScreenFlow.scrollToShown(root, "Confirm change"));
        assertTrue(AppStart.runUntil(() -> offers.lastSms() != null && root.findViewById(R.id.pinView) != null, 20));

        MVA10PinView pin = root.findViewById(R.id.pinView);
        String code = offers.lastSms().replaceAll("\\D", "");
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        pin.setText(wrong);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(root).contains("Wrong code. 2 attempts left."), 20));
        pin.setText(wrong);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(root).contains("Wrong code. 1 attempts left."), 20));
        pin.setText(wrong);
        assertNotNull(ScreenFlow.resultOverlay((androidx.fragment.app.FragmentActivity) screen));
    }

    @Test
    public void aPrepaidUserWhoMayChangeGetsTheChangeOfPlanJourney() throws Exception {
        OffersArea offers = backend.area(OffersArea.class);
        offers.setPrepaid(true);
        try {
            ScreenFlow.signIn();
            Activity from = ScreenFlow.open("mcare://page/Change_Plan?planId=PLAN_L");
            android.content.Intent[] react = {from instanceof com.ixvoza.mCare.react.ReactActivity ? from.getIntent() : null};
            assertTrue(AppStart.runUntil(() -> react[0] != null
                    || (react[0] = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity()) != null, 20));
            org.junit.Assert.assertEquals(com.ixvoza.mCare.react.ReactActivity.class.getName(), react[0].getComponent().getClassName());
            org.junit.Assert.assertEquals("PLAN_L", react[0].getStringExtra("targetPlanId"));
        } finally {
            offers.setPrepaid(false);
        }
    }

    /** Whether the step's stepper (its first step's title, Check) lies below the action bar. */
    private static boolean stepperBelowBar(Activity screen) {
        int[] check = new int[2];
        ScreenFlow.shownView(screen.getWindow().getDecorView(), "Check").getLocationInWindow(check);
        return check[1] >= screen.findViewById(R.id.action_bar_container).getBottom();
    }

    /** Whether the text's words show whole: the part of it that the window shows, not clipped by its parents, is as wide as they are. */
    private static boolean shownWhole(TextView text) {
        android.graphics.Rect shown = new android.graphics.Rect();
        return text.getGlobalVisibleRect(shown) && shown.intersect(0, 0, text.getRootView().getWidth(), text.getRootView().getHeight())
                && shown.width() >= text.getPaint().measureText(text.getText().toString());
    }

    private static void click(View root, String text) {
        assertTrue(text, AppStart.runUntil(() -> find(root, text) != null, 20));
        find(root, text).performClick();
        AppStart.runFor(1);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
