/*
 * Settings page of the report dialog: shows the logged-in email, a wifi-only toggle, current and
 * available versions when an update exists, and entries for the tutorial, switching accounts,
 * downloading the update and going back. Its collaborators are injected in onFinishInflate, and
 * setListener then registers the click and check listeners and fills the views from preferences,
 * credentials and session, so setListener must follow inflation. The wifi row and the checkbox
 * both end in onCheckedChanged, which writes the choice to preferences.
 */
package com.norvavo.android.dialog.report;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvavo.android.R;
import com.norvavo.android.app.AppInfo;
import com.norvavo.android.auth.Credentials;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.dialog.tutorial.Tutorial;
import com.norvavo.android.inject.Injector;
import com.norvavo.android.session.SessionManager;
import com.norvavo.android.session.update.UpdateInfo;
import com.norvavo.android.ui.prefs.Preferences;
import com.norvavo.android.util.UriUtils;

public class SettingsView extends ScrollView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    View updateBar;

    View updateButton;

    TextView currentVersionText;

    TextView availableVersionText;

    View wifiButton;
    ReportDialogListener listener;

    CheckBox wifiCheckBox;

    View backButton;

    View showTutorialButton;

    TextView loginUserText;

    View switchAccountsButton;
    /**
     * Together with the other collaborator fields, set by Injector.inject in onFinishInflate; they
     * stay null in edit mode.
     */
    Preferences preferences;

    AppInfo versionInfo;

    SessionManager sessionInfo;
    Credentials account;

    Configuration settings;

    Tutorial tutorial;

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        loginUserText = (TextView) findViewById(R.id.applause_report_settings_login_user);

        updateButton = findViewById(R.id.applause_report_settings_update);
        updateBar = findViewById(R.id.applause_report_settings_update_bar);

        currentVersionText = (TextView) findViewById(R.id.applause_report_settings_current_version);
        availableVersionText = (TextView) findViewById(R.id.applause_report_settings_available_version);

        backButton = findViewById(R.id.applause_report_settings_back);

        switchAccountsButton = findViewById(R.id.applause_report_settings_switch_accounts);
        showTutorialButton = findViewById(R.id.applause_report_settings_show_tutorial);
        wifiButton = findViewById(R.id.applause_report_settings_wifi);
        wifiCheckBox = (CheckBox) findViewById(R.id.applause_report_settings_checkbox);

        if (!isInEditMode()) {
            Injector.get().inject(this);
        }
    }

    public void setListener(ReportDialogListener listener) {
        this.listener = listener;

        registerClickListeners();

        if (!isInEditMode()) {
            // The checked-change listener is already registered, so a stored value that differs
            // from the checkbox's state fires onCheckedChanged and writes that same value back.
            wifiCheckBox.setChecked(preferences.isWifiOnly());

            loginUserText.setText(account.getEmail());

            UpdateInfo feature = sessionInfo.getSession().getAppStatus().getUpdateInfo();
            // Without an update, both the update button and its bar are hidden and the version
            // texts are left as inflated.
            if (feature.isUpdateAvailable()) {
                showAvailableVersion(feature);
                showCurrentVersion();
            } else {
                updateButton.setVisibility(GONE);
                updateBar.setVisibility(GONE);
            }
        }
    }

    void showCurrentVersion() {
        String versionName = versionInfo.getVersion().getName();
        int versionCode = versionInfo.getVersion().getCode();

        // Passes the version name, then the version code, as format arguments to the string
        // resource.
        String text = getContext().getString(R.string.applause_settings_current_version, versionName, versionCode);

        currentVersionText.setText(text);
    }

    void showAvailableVersion(UpdateInfo feature) {
        String versionName = feature.version.getName();
        int versionCode = feature.version.getCode();

        // Same formatting as showCurrentVersion, but with the version carried by the update info.
        String text = getContext().getString(R.string.applause_settings_available_version, versionName, versionCode);

        availableVersionText.setText(text);
    }

    void registerClickListeners() {
        wifiCheckBox.setOnCheckedChangeListener(this);

        updateButton.setOnClickListener(this);

        switchAccountsButton.setOnClickListener(this);
        showTutorialButton.setOnClickListener(this);
        wifiButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        // Tutorial and account switching dismiss the dialog first; back only asks the listener to
        // go back.
        if (id == R.id.applause_report_settings_show_tutorial) {
            listener.dismiss();

            tutorial.show();
        } else if (id == R.id.applause_report_settings_switch_accounts) {
            listener.dismiss();

            Injector.get().getLoginController().switchAccount(sessionInfo.getSession());
        } else if (id == R.id.applause_report_settings_wifi) {
            // Tapping the row flips the checkbox, which reaches onCheckedChanged and so updates
            // the preference.
            wifiCheckBox.setChecked(!wifiCheckBox.isChecked());
        } else if (id == R.id.applause_report_settings_update) {
            // The download URL is read from the session at click time, not from the value seen in
            // setListener.
            Intent intent = new Intent(Intent.ACTION_VIEW, UriUtils.parse(sessionInfo.getSession().getAppStatus().getUpdateInfo().downloadUrl));
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called on a Context
            // that is not an Activity, and this Context comes from the Injector.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Injector.get().getContext().startActivity(intent);
        } else if (id == R.id.applause_report_settings_back) {
            listener.goBack();
        }
    }

    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        preferences.setWifiOnly(isChecked);
    }

}
