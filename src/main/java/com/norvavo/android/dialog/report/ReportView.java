/*
 * Report dialog menu with bug, feedback and settings entries, plus an update indicator.
 * onFinishInflate only finds the views; setListener then attaches click handling, injects the
 * launcher, session and configuration fields, and decides which entries show, so it must be called
 * before any click. Bug and feedback dismiss the dialog through the listener and start the
 * matching report, while settings asks the listener to show settings.
 */
package com.norvavo.android.dialog.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvavo.android.R;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.Injector;
import com.norvavo.android.report.ReportLauncher;
import com.norvavo.android.session.SessionManager;
import com.norvavo.android.session.update.UpdateInfo;

@SuppressWarnings("UnusedDeclaration") public class ReportView extends RelativeLayout implements View.OnClickListener {

    /**
     * Filled by Injector.inject in setListener, not at construction; null until then and in edit
     * mode.
     */
    ReportLauncher reportLauncher;
    SessionManager sessionManager;
    ReportDialogListener listener;
    @SuppressWarnings("WeakerAccess") View feedbackButton;
    View settingsButton;
    View bugButton;
    Configuration configuration;

    @SuppressWarnings("unused") View updateButton;

    public ReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        bugButton = findViewById(R.id.applause_report_dialog_bug);
        feedbackButton = findViewById(R.id.applause_report_dialog_feedback);
        settingsButton = findViewById(R.id.applause_report_action_settings);
        updateButton = findViewById(R.id.applause_report_action_update_available);
    }

    public void setListener(ReportDialogListener listener) {
        this.listener = listener;

        bugButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        if (!isInEditMode()) {
            Injector.get().inject(this);

            UpdateInfo feature = sessionManager.getSession().getAppStatus().getUpdateInfo();
            // The update entry shows only when the session reports an update, and the feedback
            // entry is hidden in restricted mode.
            updateButton.setVisibility(feature.isUpdateAvailable() ? VISIBLE : GONE);

            feedbackButton.setVisibility(!configuration.restrictedMode ? VISIBLE : GONE);
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.applause_report_action_settings) {
            listener.showSettings();
        }
        else if (id == R.id.applause_report_dialog_bug) {
            // Dismiss is called before the launch for bug and feedback, while settings keeps the
            // dialog open.
            listener.dismiss();
            reportLauncher.startBugReport();
        }
        else if (id == R.id.applause_report_dialog_feedback) {
            listener.dismiss();
            reportLauncher.startFeedback();
        }
    }

}
