/*
 * Adapts the static InviteMemberFragment.updateInviteEnabled to the CompoundButton listener
 * interface, so one checkbox can re-run the invite form's enable check whenever it toggles.
 * Widgets that a bare method reference could not carry are captured once in the constructor. Each
 * callback then adds the toggled button and its new state to them.
 */
package com.ixvoza.mCare.ui.fragments;

import android.widget.CompoundButton;

import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareCheckBox;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.ValidatedEditText;

/**
 * Check-change listener that keeps no state of its own. It hands the button, checkbox, five fields
 * and message view, fixed at construction, to InviteMemberFragment.updateInviteEnabled on every
 * change.
 */
public final class FormCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Every field is final and set only in the constructor, so each callback refers to the same
     * widgets. Being public, they can also be read from outside the listener.
     */
    public final MCareButton button;
    public final MCareCheckBox checkBox;
    public final ValidatedEditText firstValidatedField;
    public final ValidatedEditText secondValidatedField;
    public final ValidatedEditText thirdValidatedField;
    public final ValidatedEditText fourthValidatedField;
    public final ValidatedEditText fifthValidatedField;
    public final MCareTextView messageView;

    public FormCheckedChangeListener(MCareButton button, MCareCheckBox checkBox, ValidatedEditText firstValidatedField, ValidatedEditText secondValidatedField, ValidatedEditText thirdValidatedField, ValidatedEditText fourthValidatedField, ValidatedEditText fifthValidatedField, MCareTextView messageView) {
        this.button = button;
        this.checkBox = checkBox;
        this.firstValidatedField = firstValidatedField;
        this.secondValidatedField = secondValidatedField;
        this.thirdValidatedField = thirdValidatedField;
        this.fourthValidatedField = fourthValidatedField;
        this.fifthValidatedField = fifthValidatedField;
        this.messageView = messageView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The argument order must match updateInviteEnabled's parameter list: the eight captured
        // widgets first, then the view that fired and its new checked state last.
        InviteMemberFragment.updateInviteEnabled(this.button, this.checkBox, this.firstValidatedField, this.secondValidatedField, this.thirdValidatedField, this.fourthValidatedField, this.fifthValidatedField, this.messageView, buttonView, isChecked);
    }
}
