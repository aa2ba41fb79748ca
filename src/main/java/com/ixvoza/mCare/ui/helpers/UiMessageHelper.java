package com.ixvoza.mCare.ui.helpers;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.extensions.DialogExtensionsKt;
import com.ixvoza.mCare.extensions.FragmentLaunchKt;
import com.ixvoza.mCare.model.ScreenContent;
import com.ixvoza.mCare.model.responses.BaseResponse;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.fragments.AbstractOperationEndFragment;
import com.ixvoza.mCare.ui.fragments.OperationEndMenuFragment;
import com.ixvoza.mCare.ui.fragments.ExclamationMarkWhiteFragment;
import com.ixvoza.mCare.ui.fragments.ErrorPopupFragment;
import com.ixvoza.mCare.ui.fragments.ExclamationMarkGreyFragment;
import com.ixvoza.mCare.ui.fragments.ExclamationMarkWhiteAltFragment;
import com.ixvoza.mCare.ui.fragments.LoginErrorOverlayFragment;
import com.ixvoza.mCare.ui.fragments.OperationEndLightboxFragment;
import com.ixvoza.mCare.ui.fragments.OperationResultEndMenuFragment;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

/**
 * Static helpers that pack a Bundle of string keys and hand it to a dialog, a bottom sheet, a
 * flipper page or a new MenuActivity screen. The keys must match what the receiving fragment
 * reads.
 */
public final class UiMessageHelper {

    /**
     * Show an error Alert Dialog
     *
     * @param activity        Activity
     * @param session         Session
     * @param title           Title of the dialog
     * @param serverResponse Response from the server
     * @return Return true when the dialog gets shown and false if the response did succeed
     */

    public static boolean showErrorDialogIfFailed(@NonNull Activity activity,
                                                  @NonNull Session session,
                                                  @NonNull String title,
                                                  @NonNull BaseResponse serverResponse) {
        // Any non-success status returns true, whether or not showDialogSafely actually displays
        // the dialog. A successful response returns false and shows nothing.
        if (!serverResponse.getStatusCodeEnum().isSuccess()) {
            MCareDialog.MCareDialogBuilder builder = new MCareDialog.MCareDialogBuilder(activity);
            // A null or empty title leaves the dialog without a title line rather than showing a
            // blank one.
            if (!StringUtils.isNullOrEmpty(title)) {
                builder.setTitle(title);
            }
            // The text comes from the response for this session, so the user sees the server's
            // status message, not a fixed one.
            builder.setMessage(serverResponse.getUiStatusMessage(session));
            builder.setCancelable(true);
            // There is a single OK button with a null listener, so tapping it only dismisses the
            // dialog.
            builder.setNegativeButton(activity.getString(R.string.texts_inapp_ok), null);
            DialogExtensionsKt.showDialogSafely(builder.create(), activity);

            return true;
        }

        return false;
    }

    /**
     * Show an Alert Dialog
     *
     * @param activity        Activity
     * @param session         Session
     * @param message         Message to show
     * @return If success
     */
    public static boolean showAlertDialog(Activity activity,
                                          @NonNull Session session,
                                          @NonNull String title,
                                          @NonNull String message) {
        // A null activity is logged and reported as false instead of throwing. A non-null activity
        // is checked further in showAlertDialogWithButton.
        if (activity != null) {
            return UiMessageHelper.showAlertDialogWithButton(activity, session, title, message, activity.getString(R.string.texts_inapp_ok));
        } else {
            AppLogger.logError(AppLogger.LogCategory.UI, "Tried to showInAlertDialog but Activity was null!");
        }
        return false;
    }

    /**
     * Show an Alert Dialog
     *
     * @param activity        Activity
     * @param session         Session
     * @param title           Title of the dialog
     * @param message         Message to show
     * @param buttonText      Text that will be shown on the button
     * @return If success
     */
    public static boolean showAlertDialogWithButton(Activity activity,
                                                    @NonNull Session session,
                                                    @NonNull String title,
                                                    @NonNull String message,
                                                    @NonNull String buttonText) {
        // Only a live ActivityBase can show the dialog. A plain Activity, or one that is finishing
        // or destroyed, returns false and nothing is shown.
        if (activity == null || activity.isFinishing() || !(activity instanceof ActivityBase) || ((ActivityBase) activity).isDestroyed()) {
            AppLogger.logError(AppLogger.LogCategory.UI, "Tried to showInAlertDialog but Activity was null or finishing!");
            return false;
        }
        MCareDialog.MCareDialogBuilder builder = new MCareDialog.MCareDialogBuilder(activity);
        if (!StringUtils.isNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setNegativeButton(buttonText, null);
        DialogExtensionsKt.showDialogSafely(builder.create(), activity);
        // true means the dialog was handed to showDialogSafely, not that it is sure to be on
        // screen.
        return true;
    }

    /**
     * Show an error dialog as a floating bottom view
     *
     * @param activity activity in which the bottom view should be shown
     * @param screenContent typically given by the server
     * @param extras bundle of extras to pass in the fragment arguments
     */
    public static void showOperationEndBottomSheet(@NonNull ActivityBase activity, @NonNull ScreenContent screenContent, @Nullable Bundle extras) {
        // The title is added whenever it is non-null, even if empty. Description and
        // subdescription are added only when their text is non-empty.
        Bundle arguments = new Bundle();

        if (screenContent.getTitle() != null) {
            arguments.putString("title", screenContent.getTitle().toString());
        }
        if (screenContent.getDescription() != null && !StringUtils.isNullOrEmpty(screenContent.getDescription().toString())) {
            arguments.putString("description", screenContent.getDescription().toString());
        }
        if (screenContent.getSubDescription() != null && !TextUtils.isEmpty(screenContent.getSubDescription().toString())) {
            arguments.putString("subdescription", screenContent.getSubDescription().toString());
        }
        // An empty button list is treated like null and leaves the "buttons" key absent.
        if ((screenContent.getButtons() != null) && (screenContent.getButtons().size() > 0)) {
            arguments.putParcelableArrayList("buttons", screenContent.getButtons());
        }
        // extras are merged last, so any key they share with the ones above, such as "title",
        // replaces the screen content value.
        if (extras != null) {
            arguments.putAll(extras);
        }

        final ErrorPopupFragment errorPopupFragment = new ErrorPopupFragment();
        errorPopupFragment.setArguments(arguments);

        // The success bottom sheets use the same "OperationEndBottom" tag.
        FragmentLaunchKt.addDialogFragment(errorPopupFragment, activity, "OperationEndBottom");
    }

    /**
     * Show an error dialog as a floating bottom view
     *
     * @param activity activity in which the bottom view should be shown
     * @param title required title of the error
     * @param message optional message of the error
     * @param subMessage optional sub message of the error
     * @param extras bundle of extras to pass in the fragment arguments
     */
    public static void showSimpleOperationEndBottomSheet(@NonNull ActivityBase activity, @NonNull String title, @Nullable String message, @Nullable String subMessage, @Nullable Bundle extras) {
        Bundle arguments = new Bundle();

        // title is stored as given, even when empty; only message and subMessage are dropped when
        // empty.
        arguments.putString("title", title);
        if (!StringUtils.isNullOrEmpty(message)) {
            arguments.putString("description", message);
        }
        if (!TextUtils.isEmpty(subMessage)) {
            arguments.putString("subdescription", subMessage);
        }
        if (extras != null) {
            arguments.putAll(extras);
        }

        final ErrorPopupFragment errorPopupFragment = new ErrorPopupFragment();
        errorPopupFragment.setArguments(arguments);

        FragmentLaunchKt.addDialogFragment(errorPopupFragment, activity, "OperationEndBottom");
    }

    /**
     * Show an error page
     *
     * @param activityBase         Base Activity
     * @param viewFlipper       The ViewFlipper that our error page (fragment) will be added as a stub
     * @param title             Text for the title
     * @param message           Text for the message
     * @param buttonText1       Text for the first button. Nullable
     * @param buttonTarget1     Action for the first button click
     * @param buttonText2       Text for the second button. Nullable
     * @param buttonTarget2     Action for the second button click
     */
    public static void showErrorPage(@NonNull ActivityBase activityBase,
                                     @NonNull ViewFlipper viewFlipper,
                                     @NonNull String title,
                                     @Nullable String message,
                                     @Nullable String buttonText1,
                                     @Nullable OperationEndLightboxFragment.LightboxAction buttonTarget1,
                                     @Nullable String buttonText2,
                                     @Nullable OperationEndLightboxFragment.LightboxAction buttonTarget2,
                                     @Nullable String pegaName) {
        // Same as showErrorPageWithBundle with no extra bundle.
        showErrorPageWithBundle(activityBase, viewFlipper, title, message, buttonText1, buttonTarget1, buttonText2, buttonTarget2, pegaName, null);
    }

    public static void showErrorPageWithBundle(@NonNull ActivityBase activityBase,
                                     @NonNull ViewFlipper viewFlipper,
                                     @NonNull String title,
                                     @Nullable String message,
                                     @Nullable String buttonText1,
                                     @Nullable OperationEndLightboxFragment.LightboxAction buttonTarget1,
                                     @Nullable String buttonText2,
                                     @Nullable OperationEndLightboxFragment.LightboxAction buttonTarget2,
                                     @Nullable String pegaName,
                                     @Nullable Bundle bundle) {
        // Builds the arguments for an ExclamationMarkWhiteFragment attached into the flipper. isError
        // always carries the Error status name.
        Bundle arguments = new Bundle();
        arguments.putString("isError", AbstractOperationEndFragment.OverlayStatus.Error.name());
        if (!StringUtils.isNullOrEmpty(title)) {
            arguments.putString("title", title);
        }
        if (!StringUtils.isNullOrEmpty(message)) {
            arguments.putString("message", message);
        }
        if (!StringUtils.isNullOrEmpty(buttonText1)) {
            arguments.putString("primaryButtonText", buttonText1);
        }
        if (buttonTarget1 != null) {
            // Actions travel as enum ordinals, so reordering the LightboxAction constants changes
            // which action the fragment runs.
            arguments.putInt("primaryClickAction", buttonTarget1.ordinal());
        }
        if (!StringUtils.isNullOrEmpty(buttonText2)) {
            arguments.putString("secondaryButtonText", buttonText2);
        }
        if (buttonTarget2 != null) {
            // The secondary action goes under "secondaryButtonAction", while the primary uses
            // "primaryClickAction". Both names must stay in step with the fragment.
            arguments.putInt("secondaryButtonAction", buttonTarget2.ordinal());
        }
        // pegaName is stored under the key "pageName".
        if (!TextUtils.isEmpty(pegaName)) {
            arguments.putString("pageName", pegaName);
        }
        // The caller's bundle is merged last and overrides any key set above.
        if(bundle != null) {
            arguments.putAll(bundle);
        }
        ExclamationMarkWhiteFragment lightboxFragment = new ExclamationMarkWhiteFragment();
        activityBase.attachFragment(viewFlipper, lightboxFragment, arguments, R.anim.fade_and_zoom_in, R.anim.fade_out, false);
    }

    /**
     * Show an error dialog
     *
     * @param activityBase               activity in which the error dialog should be shown
     * @param title                   required title of the error
     * @param message                 optional message of the error
     * @param details                 optional details for more information of the error
     * @param positiveButtonText      optional text of the positive button. Defaults to "Try again" (from string resources)
     * @param positiveButtonAction    optional action when clicking on the positive button
     * @param positiveButtonBgResId   optional resourceId for the positive button background. Not passed when 0
     * @param pegaName                optional page name
     */
    public static void showErrorDialog(@NonNull ActivityBase activityBase,
                                       @NonNull String title,
                                       @Nullable String message,
                                       @Nullable String details,
                                       @Nullable String positiveButtonText,
                                       @Nullable OperationEndMenuFragment.OperationEndAction positiveButtonAction,
                                       int positiveButtonBgResId,
                                       @Nullable String pegaName) {

        // This does not show a dialog over the current screen. It starts a new MenuActivity screen
        // through showErrorDialogActivity, with no dynamic title, no secondary button and no
        // dynamic UDL replacer. The 0 for secondaryButtonBgResId leaves that key out.
        showErrorDialogActivity(activityBase, title, null, message, details, positiveButtonText,
                positiveButtonAction, null, positiveButtonBgResId,
                null, null, null,
                0, pegaName, null);
    }

    /**
     * Show an error dialog with a custom background for the primary button
     * @param activityBase               activity in which the error dialog should be shown
     * @param title                   required title of the error
     * @param message                 optional message of the error
     * @param details                 optional details for more information of the error
     * @param positiveButtonText      optional text of the positive button. Defaults to "Try again" (from string resources)
     * @param positiveButtonAction    optional action when clicking on the positive button
     * @param pegaName                optional page name
     * @param fragmentClass           fragmentClass: Class.class
     * @param positiveButtonBgResId   optional resourceId for the positive button background. Not passed when 0
     */
    public static void showErrorDialogWithBackground(@NonNull ActivityBase activityBase,
                                                     @NonNull String title,
                                                     @Nullable String message,
                                                     @Nullable String details,
                                                     @Nullable String positiveButtonText,
                                                     @Nullable OperationEndMenuFragment.OperationEndAction positiveButtonAction,
                                                     @Nullable Class fragmentClass,
                                                     @Nullable int positiveButtonBgResId,
                                                     @Nullable String pegaName) {

        showErrorDialog(activityBase, title, message, details, positiveButtonText, positiveButtonAction, positiveButtonBgResId, pegaName);
    }

    /**
     * Show an error dialog with the default background
     *
     * @param activityBase            activity in which the error dialog should be shown
     * @param title                   required title of the error
     * @param message                 optional message of the error
     * @param details                 optional details for more information of the error
     * @param positiveButtonText      optional text of the positive button. Defaults to "Try again" (from string resources)
     * @param positiveButtonAction    optional action when clicking on the positive button
     * @param fragmentClass           fragmentClass: Class.class
     * @param pegaName                optional page name
     */
    public static void showErrorDialogWithDefaultBackground(@NonNull ActivityBase activityBase,
                                                            @NonNull String title,
                                                            @Nullable String message,
                                                            @Nullable String details,
                                                            @Nullable String positiveButtonText,
                                                            @Nullable OperationEndMenuFragment.OperationEndAction positiveButtonAction,
                                                            @Nullable Class fragmentClass,
                                                            @Nullable String pegaName) {

        // Always uses btn_rect_solid_darker_grey as the primary button background.
        showErrorDialogWithBackground(activityBase, title, message, details, positiveButtonText, positiveButtonAction, fragmentClass, R.drawable.btn_rect_solid_darker_grey, pegaName);

    }

    public static void showErrorDialogWithDefaultBg(@NonNull ActivityBase activityBase,
                                             @NonNull String title,
                                             @Nullable String message,
                                             @Nullable String details,
                                             @Nullable String positiveButtonText,
                                             @Nullable OperationEndMenuFragment.OperationEndAction positiveButtonAction,
                                             @Nullable String pegaName) {

        showErrorDialog(activityBase, title, message, details, positiveButtonText, positiveButtonAction, R.drawable.btn_rect_solid_darker_grey, pegaName);
    }

    public static void showErrorDialogActivity(@NonNull ActivityBase activityBase,
                                               @NonNull String title,
                                               @Nullable String dynamicTitle,
                                               @Nullable String message,
                                               @Nullable String details,
                                               @Nullable String positiveButtonText,
                                               @Nullable OperationEndMenuFragment.OperationEndAction positiveButtonAction,
                                               @Nullable String positiveButtonDynamicUdl,
                                               int positiveButtonBgResId,
                                               @Nullable String secondaryButtonText,
                                               @Nullable OperationEndMenuFragment.OperationEndAction secondaryButtonAction,
                                               @Nullable String secondaryButtonDynamicUdl,
                                               int secondaryButtonBgResId,
                                               @Nullable String pegaName,
                                               @Nullable String dynamicUdlReplacer) {

        // Optional values are added only when non-empty, or non-zero for resource ids, so an empty
        // string or 0 leaves the key absent. The primary button text is the one exception.
        Bundle arguments = new Bundle();
        arguments.putString("isError", AbstractOperationEndFragment.OverlayStatus.Error.name());
        if (!StringUtils.isNullOrEmpty(title)) {
            arguments.putString("title", title);
        }
        if (!StringUtils.isNullOrEmpty(dynamicTitle)) {
            // dynamicTitle is stored under "dynamicUDLFromScreenContext", not under "title", so
            // both keys can be present.
            arguments.putString("dynamicUDLFromScreenContext", dynamicTitle);
        }
        if (!StringUtils.isNullOrEmpty(message)) {
            arguments.putString("message", message);
        }
        if (!StringUtils.isNullOrEmpty(details)) {
            arguments.putString("details", details);
        }
        if (!StringUtils.isNullOrEmpty(positiveButtonText)) {
            arguments.putString("primaryButtonText", positiveButtonText);
        } else {
            // With no primary text, the button falls back to the translated
            // "texts.inapp.try.again" string, with R.string.texts_inapp_try_again as the local
            // default. The primary button therefore always has a label.
            arguments.putString("primaryButtonText", activityBase.getTranslatedStringWithIndex("texts.inapp.try.again", R.string.texts_inapp_try_again));
        }
        if (!StringUtils.isNullOrEmpty(positiveButtonDynamicUdl)) {
            arguments.putString("dynamicUDLPrimaryButtonAction", positiveButtonDynamicUdl);
        }
        // 0 means no custom background and leaves the key out.
        if (positiveButtonBgResId != 0) {
            arguments.putInt("primaryButtonBgResId", positiveButtonBgResId);
        }
        if (positiveButtonAction != null) {
            // The action is stored as its ordinal, so the order of the OperationEndAction
            // constants is part of this contract.
            arguments.putInt("primaryClickAction", positiveButtonAction.ordinal());
        }
        if (!StringUtils.isNullOrEmpty(secondaryButtonText)) {
            arguments.putString("secondaryButtonText", secondaryButtonText);
        }
        if (!StringUtils.isNullOrEmpty(secondaryButtonDynamicUdl)) {
            arguments.putString("dynamicUDLSecondaryButtonAction", secondaryButtonDynamicUdl);
        }
        if (secondaryButtonBgResId != 0) {
            arguments.putInt("secondaryButtonBgResId", secondaryButtonBgResId);
        }
        if (secondaryButtonAction != null) {
            arguments.putInt("secondaryButtonAction", secondaryButtonAction.ordinal());
        }
        if (!TextUtils.isEmpty(pegaName)) {
            arguments.putString("pageName", pegaName);
        }
        if (!TextUtils.isEmpty(dynamicUdlReplacer)) {
            arguments.putString("dynamicUDLReplacer", dynamicUdlReplacer);
        }

        // Opens ExclamationMarkGreyFragment in a new MenuActivity for the current menu entry.
        MenuActivity.start(activityBase, activityBase.getMenuEntry(), ExclamationMarkGreyFragment.class, arguments);
    }

    public static void showErrorDialogActivityWithDefaultBg(@NonNull ActivityBase activityBase,
                                                            @NonNull String title,
                                                            @Nullable String dynamicTitle,
                                                            @Nullable String message,
                                                            @Nullable String details,
                                                            @Nullable String positiveButtonText,
                                                            @Nullable String positiveButtonDynamicUdl,
                                                            @Nullable OperationEndMenuFragment.OperationEndAction positiveButtonAction,
                                                            @Nullable Class fragmentClass,
                                                            @Nullable String pegaName,
                                                            @Nullable String dynamicUdlReplacer) {
        // This method takes the dynamic UDL before the action, while showErrorDialogActivity takes
        // the action first. The call passes them in the target's order.
        showErrorDialogActivity(activityBase, title, dynamicTitle, message, details, positiveButtonText, positiveButtonAction, positiveButtonDynamicUdl, R.drawable.btn_rect_solid_darker_grey,
                null, null, null, 0, pegaName, dynamicUdlReplacer);
    }

    public static void showOperationResultScreen(ActivityBase activityBase,
                                                 ScreenContent screenContent,
                                                 @Nullable String pegaName) {
        // A null screenContent or an empty pegaName simply leaves its key out;
        // OperationResultEndMenuFragment receives whatever is present.
        Bundle activityArgs = new Bundle();
        if (screenContent != null) {
            activityArgs.putParcelable("operationResultExtra", screenContent);
        }
        if (!TextUtils.isEmpty(pegaName)) {
            activityArgs.putString("pageName", pegaName);
        }

        MenuActivity.start(activityBase, activityBase.getMenuEntry(), OperationResultEndMenuFragment.class, activityArgs);
    }

    /**
     * Show an error dialog
     *
     * @param activityBase            activity in which the error dialog should be shown
     * @param viewFlipper          the Viewflipper used by the activity
     * @param title                   required title of the error
     * @param message                 optional message of the error
     * @param details                 optional details for more information of the error
     * @param primaryButtonText       optional text of the positive button. Defaults to "Try again" (from string resources)
     * @param primaryButtonAction     optional action when clicking on the positive button
     * @param fragmentClass           not used
     * @param pegaName                optional page name
     */
    public static void showErrorInFlipper(@NonNull ActivityBase activityBase,
                                          @NonNull ViewFlipper viewFlipper,
                                          @NonNull String title,
                                          @Nullable String message,
                                          @Nullable String details,
                                          @Nullable String primaryButtonText,
                                          @Nullable AbstractOperationEndFragment.ButtonAction primaryButtonAction,
                                          @Nullable Class fragmentClass,
                                          @Nullable String pegaName) {
        // Delegates with no extra bundle.
        showErrorInFlipperWithBundle(activityBase, viewFlipper, title, message, details, primaryButtonText, primaryButtonAction, pegaName, null);
    }

    public static void showErrorInFlipperWithBundle(@NonNull ActivityBase activityBase,
                                          @NonNull ViewFlipper viewFlipper,
                                          @NonNull String title,
                                          @Nullable String message,
                                          @Nullable String details,
                                          @Nullable String primaryButtonText,
                                          @Nullable AbstractOperationEndFragment.ButtonAction primaryButtonAction,
                                          @Nullable String pegaName,
                                          @Nullable Bundle bundle) {

        // Unlike showErrorPageWithBundle, the title is stored without an emptiness check, details
        // are supported, and the primary button always gets a label.
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("isError", AbstractOperationEndFragment.OverlayStatus.Error.name());
        if (!StringUtils.isNullOrEmpty(message)) {
            arguments.putString("message", message);
        }
        if (!StringUtils.isNullOrEmpty(details)) {
            arguments.putString("details", details);
        }
        if (!StringUtils.isNullOrEmpty(primaryButtonText)) {
            arguments.putString("primaryButtonText", primaryButtonText);
        } else {
            // Uses the same "texts.inapp.try.again" fallback as showErrorDialogActivity.
            arguments.putString("primaryButtonText", activityBase.getTranslatedStringWithIndex("texts.inapp.try.again", R.string.texts_inapp_try_again));
        }

        if (primaryButtonAction != null) {
            arguments.putInt("primaryClickAction", primaryButtonAction.ordinal());
        }
        if (!TextUtils.isEmpty(pegaName)) {
            arguments.putString("pageName", pegaName);
        }
        // The caller's bundle is merged last and overrides matching keys, including "isError" and
        // "title".
        if(bundle != null) {
            arguments.putAll(bundle);
        }
        ExclamationMarkWhiteAltFragment lightboxFragment = new ExclamationMarkWhiteAltFragment();
        activityBase.attachFragment(viewFlipper, lightboxFragment, arguments, R.anim.fade_and_zoom_in, R.anim.fade_out, false);
    }

    /**
     * Checks the response status and show the error page if the response did not succeed
     *
     * @param activityBase               Base Activity
     * @param session               Session
     * @param viewFlipper          The ViewFlipper that our error page (fragment) will be added as a stub
     * @param serverResponse          Response from the server
     * @return Return true when the dialog gets shown and false if the response did succeed
     */
    @Deprecated
    public static boolean showStatusErrorInFlipper(@NonNull ActivityBase activityBase,
                                            @NonNull ViewFlipper viewFlipper,
                                            @NonNull Session session,
                                            @NonNull BaseResponse serverResponse) {
        // Only the status text is passed, under "descriptionTop". No title, buttons or isError key
        // are set for LoginErrorOverlayFragment.
        if (!serverResponse.getStatusCodeEnum().isSuccess()) {
            LoginErrorOverlayFragment loginErrorOverlayFragment = new LoginErrorOverlayFragment();
            Bundle arguments = new Bundle();

            arguments.putString("descriptionTop", serverResponse.getUiStatusMessage(session));
            activityBase.attachFragment(viewFlipper, loginErrorOverlayFragment, arguments, R.anim.fade_and_zoom_in, R.anim.fade_out, false);
            return true;
        }

        return false;
    }
}
