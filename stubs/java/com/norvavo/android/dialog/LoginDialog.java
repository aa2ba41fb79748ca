// Stand-in for the feedback SDK's sign-in dialog (the SDK is not served): the sign-in form
// (LoginDialogPasswordAuthView) hands the e-mail and password to the sign-in service stand-in
// (LoginController); a refusal shows the error box, a sign-in opens the report dialog.
package com.norvavo.android.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.norvavo.android.R;
import com.norvavo.android.dialog.report.ReportDialog;
import com.norvavo.android.inject.Injector;

public class LoginDialog extends Dialog implements LoginInterface {
    final Activity activity;
    final LoginErrorBox errorBox;

    public LoginDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(R.layout.applause_login_dialog);
        errorBox = (LoginErrorBox) findViewById(R.id.applause_login_error_box);
        ((LoginDialogPasswordAuthView) findViewById(R.id.applause_login_password_auth)).setLoginInterface(this);
    }

    @Override
    public void login(CharSequence email, CharSequence password) {
        if (Injector.get().getLoginController().login(email, password)) {
            dismiss();
            ReportDialog.open(activity);
        } else {
            errorBox.showError(R.string.applause_login_error);
        }
    }
}
