// Stand-in for the feedback SDK's report dialog (the SDK is not served; the SDK opens it when the
// user shakes the device): the report page (ReportView) and its settings page (SettingsView) in one
// dialog over the given screen. open() asks for the sign-in first (LoginDialog) while nobody is
// signed in.
package com.norvavo.android.dialog.report;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.norvavo.android.R;
import com.norvavo.android.dialog.LoginDialog;
import com.norvavo.android.inject.Injector;

public class ReportDialog extends Dialog implements ReportDialogListener {
    public static Activity lastActivity;

    final ReportView reportView;
    final SettingsView settingsView;

    public ReportDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.applause_report_dialog);
        reportView = (ReportView) findViewById(R.id.applause_report_view);
        settingsView = (SettingsView) findViewById(R.id.applause_report_settings_view);
        reportView.setListener(this);
        settingsView.setListener(this);
    }

    /** Opens the report dialog over the activity, or the sign-in first. */
    public static Dialog open(Activity activity) {
        lastActivity = activity;
        Dialog dialog = Injector.get().getLoginController().isLoggedIn()
                ? new ReportDialog(activity) : new LoginDialog(activity);
        dialog.show();
        return dialog;
    }

    @Override
    public void showSettings() {
        reportView.setVisibility(View.GONE);
        settingsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void goBack() {
        settingsView.setVisibility(View.GONE);
        reportView.setVisibility(View.VISIBLE);
    }
}
