package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.lorrania.foundation.ui.mva10layout.MVA10PinView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.SwapArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The change of plan from its deep link: the plans the backend offers, the summary, the texted code, the order. */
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
    public void theTextedCodeConfirmsTheChangeAndTheOrderChangesThePlan() throws Exception {
        View root = codeScreen();
        SwapArea swap = backend.area(SwapArea.class);

        ((MVA10PinView) root.findViewById(R.id.pinView)).setText(swap.lastCode());
        AppStart.runFor(2);
        click(root, "Change plan");

        assertTrue(AppStart.runUntil(() -> "RED-L".equals(swap.plan()), 10));
    }

    @Test
    public void aWrongCodeTellsTheAttemptsLeftAndChangesNothing() throws Exception {
        View root = codeScreen();
        SwapArea swap = backend.area(SwapArea.class);
        String wrong = swap.lastCode().equals("0000") ? "1111" : "0000";

        ((MVA10PinView) root.findViewById(R.id.pinView)).setText(wrong);

        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(root).contains("Wrong code. 2 attempts left."), 10));
        assertEquals("RED-S", swap.plan());
    }

    /** Signs in, follows the change of plan's link to the plan RED-L, picks it and confirms: the code's page. */
    private static View codeScreen() throws Exception {
        ScreenFlow.signIn();
        Activity screen = ScreenFlow.open("mcare://page/Change_Plan?planId=RED-L");
        View root = screen.getWindow().getDecorView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(root).contains("Unlimited calls"), 10));
        click(root, "Next");
        click(root, "Confirm change");
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(root).contains("Enter the code sent to 91XXXX678"), 10));
        return root;
    }

    private static void click(View root, String text) {
        assertTrue(text + " in " + ScreenFlow.texts(root), AppStart.runUntil(() -> find(root, text) != null, 10));
        find(root, text).performClick();
        AppStart.runFor(1);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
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
