/*
 * Email and password login form that, once inflated, wires its fields to text watchers, prefills
 * them from configuration and stored credentials, and forwards either a typed login or an
 * anonymous login to the LoginInterface set on it. The host must call setLoginInterface to receive
 * logins. It can carry the fields' text and focus across recreation with saveState and
 * restoreState.
 */
package com.norvavo.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvavo.android.R;
import com.norvavo.android.auth.Credentials;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.Injector;
import com.norvavo.android.ui.MagicLabel;

@SuppressWarnings("UnusedDeclaration") public class LoginDialogPasswordAuthView extends LinearLayout implements View.OnClickListener {

    EditText emailEdit;
    MagicLabel emailLabel;
    EditText passwordEdit;
    MagicLabel passwordLabel;
    Button loginButton;
    View anonLoginButton;

    /**
     * Starts as LoginInterface.EMPTY until setLoginInterface replaces it; onClick hands every
     * login to whatever is held here.
     */
    LoginInterface loginInterface = LoginInterface.EMPTY;

    LoginTextWatcher textWatcher;

    public LoginDialogPasswordAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginDialogPasswordAuthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        emailEdit = (EditText) findViewById(R.id.applause_login_email_edit);
        emailLabel = (MagicLabel) findViewById(R.id.applause_login_email_label);

        passwordEdit = (EditText) findViewById(R.id.applause_login_password_edit);
        passwordLabel = (MagicLabel) findViewById(R.id.applause_login_password_label);

        loginButton = (Button) findViewById(R.id.applause_login_btn_login);

        anonLoginButton = findViewById(R.id.applause_login_btn_anon_login);

        // The layout editor preview skips setup, since setupViews reaches the Injector.
        if (!isInEditMode()) {
            setupViews();
        }
    }

    void setupViews() {
        // The button starts disabled; the same LoginTextWatcher instance is attached to both
        // fields and is given the button.
        loginButton.setEnabled(false);

        textWatcher = new LoginTextWatcher(emailEdit, passwordEdit, loginButton);

        emailEdit.addTextChangedListener(textWatcher);
        emailEdit.addTextChangedListener(new LabelTextWatcher(emailLabel));

        passwordEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(new LabelTextWatcher(passwordLabel));

        Configuration settings = Injector.get().getConfiguration();
        if (!TextUtils.isEmpty(settings.defaultEmail)) {
            emailEdit.setText(settings.defaultEmail);
        }

        loginButton.setOnClickListener(this);

        anonLoginButton.setOnClickListener(this);

        if (settings.restrictedMode) {
            anonLoginButton.setVisibility(GONE);
        }

        // Stored credentials are applied after the configured default email, so a non-empty stored
        // email replaces it.
        Credentials credentials = Injector.get().getCredentials();
        if (!TextUtils.isEmpty(credentials.getEmail())) {
            emailEdit.setText(credentials.getEmail());
        }
        if (!TextUtils.isEmpty(credentials.getPassword())) {
            passwordEdit.setText(credentials.getPassword());
        }
    }

    /**
     * Compares by identity with the two buttons; any other view does nothing.
     */
    @Override public void onClick(View v) {
        if (v == loginButton) {
            loginInterface.login(emailEdit.getText(), passwordEdit.getText());
        }
        if (v == anonLoginButton) {
            // The anonymous login sends a fixed address and a null password.
            loginInterface.login("anonymous@mail.example", null);
        }
    }

    /**
     * Runs the anonymous branch of onClick directly, so it works even when restrictedMode has
     * hidden that button.
     */
    public void loginAnonymously() {
        onClick(anonLoginButton);
    }

    public void setLoginInterface(LoginInterface loginInterface) {
        this.loginInterface = loginInterface;
    }

    /**
     * Each field's own instance state goes under its key, along with whether it had focus;
     * restoreState reads the same keys.
     */
    public Bundle saveState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable("email", emailEdit.onSaveInstanceState());
        bundle.putParcelable("password", passwordEdit.onSaveInstanceState());

        bundle.putBoolean("email_focus", emailEdit.hasFocus());
        bundle.putBoolean("password_focus", passwordEdit.hasFocus());

        return bundle;
    }

    public void restoreState(Bundle bundle) {
        emailEdit.onRestoreInstanceState(bundle.getParcelable("email"));
        passwordEdit.onRestoreInstanceState(bundle.getParcelable("password"));

        if (bundle.getBoolean("email_focus")) {
            emailEdit.requestFocus();
        }

        // If both focus flags are set, the password field asks last and so ends up focused.
        if (bundle.getBoolean("password_focus")) {
            passwordEdit.requestFocus();
        }
    }

}
