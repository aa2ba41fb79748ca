package com.lorrania.commonui;

/**
 * Drawable resources of the library.
 */
public final class DrawableIds {

    /**
     * Constant id; callers pass it as it stands, for example to setIconResource.
     */
    public static final int drawableDialogIcon = 2131231993;
}
