// Stand-in for the feedback SDK's sign-in form watcher (the SDK is not served): the sign-in button
// is enabled while both fields hold text.
package com.norvavo.android.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class LoginTextWatcher implements TextWatcher {
    final EditText email;
    final EditText password;
    final View button;

    public LoginTextWatcher(EditText email, EditText password, View button) {
        this.email = email;
        this.password = password;
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        button.setEnabled(!TextUtils.isEmpty(email.getText()) && !TextUtils.isEmpty(password.getText()));
    }
}
