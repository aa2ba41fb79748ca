package com.norvavo.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.norvavo.android.R;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.dialog.report.ReportDialog;
import com.norvavo.android.inject.Injector;
import com.norvavo.android.model.Feedback;
import com.norvavo.android.report.Report;
import com.norvavo.android.ui.ApplauseRatingBar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback SDK's report dialogs over the app's screens: sign-in, the report menu and the feedback screen. */
@RunWith(AppTestRunner.class)
public class ReportDialogsTest {
    static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void signedInTesterSendsFeedbackFromTheDashboard() throws Exception {
        Activity home = ScreenFlow.signIn();
        Injector sdk = Injector.start(home, new Configuration());
        Dialog login = ReportDialog.open(home);
        signIn(login, "tester@mail.example", "secret");
        assertEquals("tester@mail.example", sdk.getCredentials().getEmail());

        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof ReportDialog && report.isShowing());
        report.findViewById(R.id.applause_report_dialog_feedback).performClick();
        assertFalse(report.isShowing());

        Activity feedback = AppStart.follow(started("com.ibm.mqa.ui.FeedbackActivity"));
        ((ApplauseRatingBar) feedback.findViewById(R.id.applause_rating_bar)).setRating(4);
        ((EditText) feedback.findViewById(R.id.applause_report_message_edit)).setText("Top-up was quick");
        feedback.findViewById(R.id.applause_feedback_send).performClick();

        Feedback sent = (Feedback) sdk.getSession().sent.get(0);
        assertEquals(4, sent.rating);
        assertEquals("Top-up was quick", sent.description);
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void restrictedModeRefusesABadSignInAndHidesFeedback() {
        Activity home = AppStart.launch();
        Configuration restricted = new Configuration();
        restricted.restrictedMode = true;
        Injector.start(home, restricted);
        Dialog login = ReportDialog.open(home);
        assertEquals(View.GONE, login.findViewById(R.id.applause_login_btn_anon_login).getVisibility());

        signIn(login, "tester", "secret");
        View error = login.findViewById(R.id.applause_login_error_box);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(home.getString(R.string.applause_login_error),
                ((TextView) error.findViewById(R.id.applause_login_error_text)).getText().toString());
        assertTrue(login.isShowing());

        signIn(login, "tester@mail.example", "secret");
        Dialog report = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, report.findViewById(R.id.applause_report_dialog_feedback).getVisibility());
        report.findViewById(R.id.applause_report_action_settings).performClick();
        assertEquals("tester@mail.example",
                ((TextView) report.findViewById(R.id.applause_report_settings_login_user)).getText().toString());
    }

    @Test
    public void anonymousTesterReportsABugInTwoSteps() {
        Activity home = AppStart.launch();
        Injector sdk = Injector.start(home, new Configuration());
        ReportDialog.open(home).findViewById(R.id.applause_login_btn_anon_login).performClick();
        assertEquals("anonymous@mail.example", sdk.getCredentials().getEmail());
        ShadowDialog.getLatestDialog().findViewById(R.id.applause_report_dialog_bug).performClick();

        Activity problem = AppStart.follow(started("com.ibm.mqa.ui.ProblemActivity"));
        ((EditText) problem.findViewById(R.id.applause_problem_title_edittext)).setText("Balance not refreshed");
        ViewGroup steps = problem.findViewById(R.id.applause_steps_container);
        ((EditText) steps.getChildAt(0).findViewById(R.id.applause_problem_action_performed_edittext)).setText("Pulled down");
        steps.getChildAt(0).findViewById(R.id.applause_problem_action_performed_add_after).performClick();
        ((EditText) steps.getChildAt(1).findViewById(R.id.applause_problem_action_performed_edittext)).setText("Nothing changed");
        problem.findViewById(R.id.applause_problem_send).performClick();

        Report sent = (Report) sdk.getSession().sent.get(0);
        assertEquals("Balance not refreshed", sent.title);
        assertEquals(Arrays.asList("Pulled down", "Nothing changed"), sent.steps);
    }

    static Intent started(String activity) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!activity.equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    static void signIn(Dialog login, String email, String password) {
        ((EditText) login.findViewById(R.id.applause_login_email_edit)).setText(email);
        ((EditText) login.findViewById(R.id.applause_login_password_edit)).setText(password);
        shadowOf((View) login.findViewById(R.id.applause_login_btn_login)).checkedPerformClick();
    }
}
