/*
 * Creates an MCareDrawable from a class name. Outside edit mode, known names are matched
 * case-insensitively against a fixed chain of constructors. Every other name, and every name in
 * edit mode, is resolved by reflection on a class in this package that has a public Context
 * constructor. Reflection failures are swallowed and give null; outside edit mode a warning is
 * logged either for the failure or for the slower reflective success.
 */
package com.ixvoza.mCare.ui.drawables;

import android.content.Context;

import com.ixvoza.mCare.utils.debug.AppLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class MCareDrawableFactory {

    /**
     * Shorthand for a lookup outside edit mode.
     */
    public static MCareDrawable getDrawable(Context context, String className) {
        return getDrawable(context, className, false);
    }

    public static MCareDrawable getDrawable(Context context, String className, boolean isInEditMode) {
        // Stays null unless a branch or the reflective call succeeds; null is what callers get for
        // an unknown name.
        MCareDrawable returnDrawable = null;
        // Holds the reflection failure so it can be attached to the warning below.
        Exception drawableNotFoundException = null;

        // Every branch requires isInEditMode to be false, so in edit mode all names skip this
        // chain and go through reflection. Drawables built here keep isInEditMode at its default
        // false, which matches that mode. Names match ignoring case: "boxshadowwhitedrawable" is
        // found here, but in edit mode it would fail by reflection because Class.forName is
        // case-sensitive.
        if      ("EditTextHintArrowTopRightDrawable".equalsIgnoreCase(className) && isInEditMode == false)   { returnDrawable = new EditTextHintArrowTopRightDrawable(context); }
        else if ("EditTextHintArrowTopRightErrorDrawable".equalsIgnoreCase(className) && isInEditMode == false)   { returnDrawable = new EditTextHintArrowTopRightErrorDrawable(context); }
        else if ("EditTextHintArrowTopLeftDrawable".equalsIgnoreCase(className) && isInEditMode == false)    { returnDrawable = new EditTextHintArrowTopLeftDrawable(context); }
        else if ("EditTextHintArrowBottomLeftDrawable".equalsIgnoreCase(className) && isInEditMode == false) { returnDrawable = new EditTextHintArrowBottomLeftDrawable(context); }
        else if ("EditTextHintArrowBottomRightDrawable".equalsIgnoreCase(className) && isInEditMode == false){ returnDrawable = new EditTextHintArrowBottomRightDrawable(context); }
        else if ("TextViewClubVivaSubtitleDrawable".equalsIgnoreCase(className) && isInEditMode == false)   { returnDrawable = new TextViewClubVivaSubtitleDrawable(context); }
        else if ("ComboBoxHintArrowBottomRightDrawable".equalsIgnoreCase(className) && isInEditMode == false)   { returnDrawable = new ComboBoxHintArrowBottomRightDrawable(context); }
        else if ("ComboBoxHintArrowTopRightDrawable".equalsIgnoreCase(className) && isInEditMode == false)   { returnDrawable = new ComboBoxHintArrowTopRightDrawable(context); }
        else if ("PopupFragmentSearchAreaDrawable".equalsIgnoreCase(className) && isInEditMode == false)  { returnDrawable = new PopupFragmentSearchAreaDrawable(context); }
        else if ("MenuSectionBackgroundDrawable".equalsIgnoreCase(className) && isInEditMode == false) { returnDrawable = new MenuSectionBackgroundDrawable(context); }
        else if ("TurquoiseMenuButtonDrawable".equalsIgnoreCase(className) && isInEditMode == false)   { returnDrawable = new TurquoiseMenuButtonDrawable(context); }
        else if ("VioletMenuButtonDrawable".equalsIgnoreCase(className) && isInEditMode == false)    { returnDrawable = new VioletMenuButtonDrawable(context); }
        else if ("BoxShadowWhiteDrawable".equalsIgnoreCase(className) && isInEditMode == false)      { returnDrawable = new BoxShadowWhiteDrawable(context); }
        else if ("BoxShadowBlackDrawable".equalsIgnoreCase(className) && isInEditMode == false)      { returnDrawable = new BoxShadowBlackDrawable(context); }
        else if ("BoxShadowDarkGreyDrawable".equalsIgnoreCase(className) && isInEditMode == false)   { returnDrawable = new BoxShadowDarkGreyDrawable(context); }
        else if ("SwitchToggleTurqoiseSmallThumbDrawable".equalsIgnoreCase(className) && isInEditMode == false) { returnDrawable = new SwitchToggleTurqoiseSmallThumbDrawable(context); }
        else if ("SwitchToggleTurqoiseMediumThumbDrawable".equalsIgnoreCase(className) && isInEditMode == false) { returnDrawable = new SwitchToggleTurqoiseMediumThumbDrawable(context); }
        else if ("SwitchToggleTurqoiseLargeThumbDrawable".equalsIgnoreCase(className) && isInEditMode == false) { returnDrawable = new SwitchToggleTurqoiseLargeThumbDrawable(context); }
        else if ("SwitchToggleTurqoiseTrackDrawable".equalsIgnoreCase(className) && isInEditMode == false) { returnDrawable = new SwitchToggleTurqoiseTrackDrawable(context); }
        else if ("EditTextInnerShadowDrawable".equalsIgnoreCase(className) && isInEditMode == false) { returnDrawable = new EditTextInnerShadowDrawable(context); }
        else if ("ValidationErrorTextViewDarkDrawable".equalsIgnoreCase(className) && isInEditMode == false) { returnDrawable = new ValidationErrorTextViewDarkDrawable(context); }
        else if ("ValidationErrorTextViewLightDrawable".equalsIgnoreCase(className) && isInEditMode == false) { returnDrawable = new ValidationErrorTextViewLightDrawable(context); }
        else if ("ValidationErrorTextViewGreyDrawable".equalsIgnoreCase(className) && isInEditMode == false) { returnDrawable = new ValidationErrorTextViewGreyDrawable(context); }
        else if ("ValidationErrorTextViewDarkRightArrowDrawable".equalsIgnoreCase(className) && isInEditMode == false) { returnDrawable = new ValidationErrorTextViewDarkRightArrowDrawable(context); }
        else if ("MenuButtonDrawablePrivacyPolicy".equalsIgnoreCase(className) && isInEditMode == false)  { returnDrawable = new MenuButtonDrawablePrivacyPolicy(context); }
        else {
            // Note: This can get slow, so if it is used by default, it is better to add another "else if" to the
            // "else if" chain specifically for the current drawable, to avoid the slow reflective part of the code.
            try {
                // The name is appended to this package prefix, so it must be a simple class name
                // in exact case. A null name becomes the text "null" and ends in
                // ClassNotFoundException.
                Class clz = Class.forName("com.ixvoza.mCare.ui.drawables." + className);
                // getConstructor finds only a public constructor taking exactly one Context;
                // without one, NoSuchMethodException is raised and the result stays null.
                Constructor contructor = clz.getConstructor(Context.class);
                // An exception thrown inside the constructor arrives wrapped in
                // InvocationTargetException and is handled like a missing class.
                returnDrawable = (MCareDrawable) contructor.newInstance(context);
                // Only the reflective path sets the edit-mode flag, and only after construction,
                // so constructors themselves always see false.
                returnDrawable.isInEditMode = isInEditMode;
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | InstantiationException | ClassNotFoundException e) {
                // Caught exceptions are not rethrown; the method falls through with a null result.
                drawableNotFoundException = e;
            }

            // In edit mode both outcomes stay silent, including a null return.
            if (!isInEditMode) {
                if (returnDrawable == null) {
                    AppLogger.logWarningWithThrowable(AppLogger.LogCategory.UI, "Could not find the MCareDrawable for the specified class name [Class name: " + className + "]", drawableNotFoundException);
                } else {
                    // Logged on every reflective creation outside edit mode, not once per name.
                    AppLogger.logWarning(AppLogger.LogCategory.UI, "An MCareDrawable class was instantiated through reflection. Consider adding an \"else-if\" condition to this method instead for better performance [Class name: " + className + "]");
                }
            }
        }

        // Each call returns a new instance, or null when no matching class could be built.
        return returnDrawable;
    }
}
