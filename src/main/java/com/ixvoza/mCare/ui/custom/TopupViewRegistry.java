/*
 * Keeps one popup content object, one image view and two buttons in static fields so that any code
 * in the process can reach them through paired getters and setters. Nothing here creates these
 * objects: a caller must set each one before another reads it, or the getter returns null. Each
 * setter replaces the previous value without checks, so the last caller wins.
 */
package com.ixvoza.mCare.ui.custom;

import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareImageView;
import com.ixvoza.mCare.ui.base.MCareTextView;

/**
 * Static holder for shared views and popup content.
 */
public final class TopupViewRegistry {

    // The binding methods below currently do nothing.

    public static final void bindCaption(MCareTextView caption) {
    }

    public static final void bindIcon(MCareImageView icon) {
    }

    public static final void bindLabel(MCareTextView label) {
    }

    public static final void bindHint(MCareTextView hint) {
    }

    public static final void bindSubtitle(MCareTextView subtitle) {
    }

    public static final void bindTitle(MCareTextView title) {
    }

    /**
     * These are shared by every caller, start out null, and hold their reference until it is
     * replaced.
     */
    private static PopupContent controller;
    private static MCareImageView image;
    private static MCareButton primaryButton, secondaryButton;

    public static final PopupContent getController() {
        return controller;
    }

    public static final MCareImageView getImage() {
        return image;
    }

    public static final MCareButton getPrimaryButton() {
        return primaryButton;
    }

    public static final MCareButton getSecondaryButton() {
        return secondaryButton;
    }

    /**
     * Passing null clears the stored controller.
     */
    public static final void setController(PopupContent controller) {
        TopupViewRegistry.controller = controller;
    }

    public static final void setImage(MCareImageView image) {
        TopupViewRegistry.image = image;
    }

    public static final void setPrimaryButton(MCareButton primaryButton) {
        TopupViewRegistry.primaryButton = primaryButton;
    }

    public static final void setSecondaryButton(MCareButton secondaryButton) {
        TopupViewRegistry.secondaryButton = secondaryButton;
    }
}
