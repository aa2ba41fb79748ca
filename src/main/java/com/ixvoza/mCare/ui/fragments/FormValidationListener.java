/*
 * Keeps the submit button, terms checkbox and five validated input fields of one form together, so
 * that every keyboard action on a field can recheck the whole form. It holds no state besides
 * these references, set once in the constructor, and delegates all checking to
 * InviteMemberFragment.updateSubmitEnabled.
 */
package com.ixvoza.mCare.ui.fragments;

import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareCheckBox;
import com.ixvoza.mCare.ui.base.MCareEditText;
import com.ixvoza.mCare.ui.custom.ValidatedEditText;

public final class FormValidationListener implements MCareEditText.KeyboardListener {

    public final MCareButton submitButton;
    public final MCareCheckBox termsCheckBox;
    public final ValidatedEditText firstInputField;
    public final ValidatedEditText secondInputField;
    public final ValidatedEditText thirdInputField;
    public final ValidatedEditText fourthInputField;
    public final ValidatedEditText fifthInputField;

    /**
     * The references are stored as given, without checks.
     */
    public FormValidationListener(MCareButton submitButton,
                           MCareCheckBox termsCheckBox,
                           ValidatedEditText firstInputField,
                           ValidatedEditText secondInputField,
                           ValidatedEditText thirdInputField,
                           ValidatedEditText fourthInputField,
                           ValidatedEditText fifthInputField) {
        this.submitButton = submitButton;
        this.termsCheckBox = termsCheckBox;
        this.firstInputField = firstInputField;
        this.secondInputField = secondInputField;
        this.thirdInputField = thirdInputField;
        this.fourthInputField = fourthInputField;
        this.fifthInputField = fifthInputField;
    }

    @Override
    public final void onKeyboardAction(MCareEditText editText, boolean doneButton) {
        // Passes every stored view, plus the field that raised the action and whether the action
        // came from the done key, so the helper sees the whole form at once.
        InviteMemberFragment.updateSubmitEnabled(
                submitButton, termsCheckBox,
                firstInputField, secondInputField, thirdInputField, fourthInputField, fifthInputField,
                editText, doneButton
        );
    }
}
