/*
 * Process-wide static slots for one dialog content object, an image view and primary and secondary
 * buttons. Each setter overwrites its slot and each getter returns the last value stored, so
 * getters return null until the matching setter has run.
 */
package com.ixvoza.mCare.ui.custom;

import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareCheckBox;
import com.ixvoza.mCare.ui.base.MCareImageView;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;

/**
 * Static holder for views and dialog content shared between layouts.
 */
final public class SharedViewRefs {

    /**
     * All slots start null and keep their value for the life of the process until replaced;
     * passing null to a setter clears a slot.
     */
    private static ConfirmationDialogContent sheetHolder = null;
    private static MCareImageView imageView              = null;
    private static MCareButton    primaryButton          = null;
    private static MCareButton    secondaryButton        = null;

    public static final MCareImageView getImageView() {
        return imageView;
    }

    public static final ConfirmationDialogContent getSheetHolder() {
        return sheetHolder;
    }

    public static final MCareButton getPrimaryButton() {
        return primaryButton;
    }

    public static final MCareButton getSecondaryButton() {
        return secondaryButton;
    }

    /**
     * Setters replace rather than merge, so when several layouts register views, the last caller
     * wins.
     */
    public static final void setImageView(final MCareImageView view) {
        imageView = view;
    }

    public static final void setSheetHolder(final ConfirmationDialogContent sheet) {
        sheetHolder = sheet;
    }

    public static final void setPrimaryButton(final MCareButton button) {
        primaryButton = button;
    }

    public static final void setSecondaryButton(final MCareButton button) {
        secondaryButton = button;
    }

    // Binding hooks without behaviour

    final public static void bindLabel(final MCareTextView label) { }
    final public static void bindTitle(final MCareTextView title) { }
    final public static void bindIcon(final MCareImageView icon)  { }
    final public static void bindContainer(final MCareLinearLayout container) { }
    final public static void bindBody(final MCareTextView body) { }
    final public static void bindHint(final MCareTextView hint) { }
    final public static void bindSubtitle(final MCareTextView subtitle) { }
    final public static void bindLayout(final MCareLinearLayout layout) { }
    final public static void bindCheckBox(final MCareCheckBox checkBox) { }
}
