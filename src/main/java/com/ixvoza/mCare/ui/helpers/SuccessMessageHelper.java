package com.ixvoza.mCare.ui.helpers;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.extensions.FragmentLaunchKt;
import com.ixvoza.mCare.model.ScreenContent;
import com.ixvoza.mCare.ui.MenuActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.fragments.AbstractOperationEndFragment;
import com.ixvoza.mCare.ui.fragments.AbstractOverlayFragment;
import com.ixvoza.mCare.ui.fragments.OperationEndMenuFragment;
import com.ixvoza.mCare.ui.fragments.GreySmileyOverlayFragment;
import com.ixvoza.mCare.ui.fragments.OperationResultFragment2;
import com.ixvoza.mCare.ui.fragments.SmileyFaceFragment;
import com.ixvoza.mCare.ui.fragments.SuccessOperationEndFragment;
import com.ixvoza.mCare.utils.StringUtils;

import java.util.HashMap;

/**
 * Success counterparts of UiMessageHelper. They use the same argument keys, with isError set to
 * the Success status name where it is given.
 */
public final class SuccessMessageHelper {

    /**
     * Show an success bottom view
     *
     * @param activity        activity in which the bottom view should be shown
     * @param screenContent   typically given by the server
     * @param extras          bundle of extras to pass in the fragment arguments
     */
    public static void showSuccessBottomSheet(@NonNull ActivityBase activity, @NonNull ScreenContent screenContent, @Nullable Bundle extras) {
        // Unlike the error bottom sheet, the screen content buttons are not copied here. The title
        // goes in whenever it is non-null; description and subdescription go in only when
        // non-empty.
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
        // extras are merged last and override matching keys taken from screenContent.
        if (extras != null) {
            arguments.putAll(extras);
        }

        final SuccessOperationEndFragment successOperationEndFragment = new SuccessOperationEndFragment();
        successOperationEndFragment.setArguments(arguments);

        // Uses the same "OperationEndBottom" tag as the error bottom sheets.
        FragmentLaunchKt.addDialogFragment(successOperationEndFragment, activity, "OperationEndBottom");
    }

    /**
     * Show a success dialog as a floating bottom view
     *
     * @param activity        activity in which the bottom view should be shown
     * @param title           required title of the success
     * @param message         optional message for more information of the success
     * @param details         optional details for more information of the success
     * @param extras          bundle of extras to pass in the fragment arguments
     */
    public static void showSimpleSuccessBottomSheet(@NonNull ActivityBase activity, @NonNull String title, @Nullable String message, @Nullable String details, @Nullable Bundle extras) {
        Bundle arguments = new Bundle();

        // title is stored even when empty, and details goes under the "subdescription" key.
        arguments.putString("title", title);
        if (!StringUtils.isNullOrEmpty(message)) {
            arguments.putString("description", message);
        }
        if (!TextUtils.isEmpty(details)) {
            arguments.putString("subdescription", details);
        }
        if (extras != null) {
            arguments.putAll(extras);
        }

        final SuccessOperationEndFragment successOperationEndFragment = new SuccessOperationEndFragment();
        successOperationEndFragment.setArguments(arguments);

        FragmentLaunchKt.addDialogFragment(successOperationEndFragment, activity, "OperationEndBottom");
    }

    /**
     * Show an success dialog
     *
     * @param activity           activity in which the success dialog should be shown
     * @param title              required title of the success
     * @param message            optional message for more information of the success
     * @param primaryButtonText  optional text of the positive button. Defaults to "OK" (from string resources)
     * @param primaryButtonAction optional action when clicking on the positive button
     * @param pegaName           optional page name
     */
    public static void showSuccessDialog(@NonNull ActivityBase activity,
                                         @NonNull String title,
                                         @Nullable String message,
                                         @Nullable String primaryButtonText,
                                         @Nullable OperationEndMenuFragment.OperationEndAction primaryButtonAction,
                                         @Nullable String primaryClickActionValue,
                                         @Nullable String pegaName) {

        // Delegates with no serviceSwitchIdOnClose.
        showSuccessDialogActivity(activity, title, message, primaryButtonText, primaryButtonAction, primaryClickActionValue, pegaName, null);
    }

    /**
     * Show an success dialog
     *
     * @param activity           activity in which the success dialog should be shown
     * @param title              required title of the success
     * @param message            optional message for more information of the success
     * @param primaryButtonText  optional text of the positive button. Defaults to "OK" (from string resources)
     * @param primaryButtonAction optional action when clicking on the positive button
     * @param pegaName           optional page name
     */
    public static void showSuccessDialogActivity(@NonNull ActivityBase activity,
                                                 @NonNull String title,
                                                 @Nullable String message,
                                                 @Nullable String primaryButtonText,
                                                 @Nullable OperationEndMenuFragment.OperationEndAction primaryButtonAction,
                                                 @Nullable String primaryClickActionValue,
                                                 @Nullable String pegaName,
                                                 @Nullable String serviceSwitchIdOnClose) {

        // Opens GreySmileyOverlayFragment in a new MenuActivity rather than a dialog over the
        // current screen.
        Bundle arguments = new Bundle();
        arguments.putString("isError", AbstractOperationEndFragment.OverlayStatus.Success.name());
        if (!StringUtils.isNullOrEmpty(title)) {
            arguments.putString("title", title);
        }
        if (!StringUtils.isNullOrEmpty(message)) {
            arguments.putString("message", message);
        }
        if (!StringUtils.isNullOrEmpty(primaryButtonText)) {
            arguments.putString("primaryButtonText", primaryButtonText);
        } else {
            // With no primary text, the button falls back to the translated "texts.inapp.ok"
            // string, so it always has a label.
            arguments.putString("primaryButtonText", activity.getTranslatedStringWithIndex("texts.inapp.ok", R.string.texts_inapp_ok));
        }
        if (primaryButtonAction != null) {
            // The action is stored as its ordinal, so reordering the OperationEndAction constants
            // changes its meaning.
            arguments.putInt("primaryClickAction", primaryButtonAction.ordinal());
        }
        // Only a null check is made here, so an empty primaryClickActionValue is still passed on,
        // unlike the other optional strings.
        if(primaryClickActionValue != null) {
            arguments.putString("primaryClickActionValue", primaryClickActionValue);
        }

        if (!TextUtils.isEmpty(pegaName)) {
            arguments.putString("pageName", pegaName);
        }
        if (!TextUtils.isEmpty(serviceSwitchIdOnClose)) {
            arguments.putString("serviceSwitchIdOnClose", serviceSwitchIdOnClose);
        }

        MenuActivity.start(activity, activity.getMenuEntry(), GreySmileyOverlayFragment.class, arguments);

    }

    public static void showFragmentDialog(@NonNull BaseFragment fragment,
                                          @NonNull String title,
                                          @Nullable String message,
                                          @Nullable String primaryButtonText,
                                          @Nullable String secondaryButtonText,
                                          @Nullable String tertiaryButtonText,
                                          @Nullable OperationResultFragment2.ButtonAction buttonAction,
                                          @Nullable AbstractOverlayFragment.CloseMode closeMode,
                                          @Nullable HashMap<String, String> dynamicStringReplacements,
                                          @Nullable String pegaName) {

        // Always builds a success-type result. The argument order follows
        // createFragmentFromDetails, where the result type sits between the secondary and tertiary
        // button texts.
        OperationResultFragment2 operationResultFragment = OperationResultFragment2.createFragmentFromDetails(title,
                message,
                primaryButtonText,
                secondaryButtonText,
                OperationResultFragment2.resultTypeSuccess,
                tertiaryButtonText,
                buttonAction,
                closeMode,
                dynamicStringReplacements,
                pegaName);
        fragment.showFragment(operationResultFragment);

    }

    public static void showSuccessInFlipper(@NonNull ActivityBase activityBase,
                                            @NonNull ViewFlipper viewFlipper,
                                            @NonNull String title,
                                            @Nullable String message,
                                            @Nullable String buttonText,
                                            @Nullable AbstractOperationEndFragment.ButtonAction primaryButtonAction,
                                            @Nullable Class fragmentClass,
                                            @Nullable String pegaName) {
        // Delegates with no extra bundle.
        showSuccessInFlipperWithBundle(activityBase, viewFlipper, title, message, buttonText, primaryButtonAction, pegaName, null);
    }

    public static void showSuccessInFlipperWithBundle(@NonNull ActivityBase activityBase,
                                            @NonNull ViewFlipper viewFlipper,
                                            @NonNull String title,
                                            @Nullable String message,
                                            @Nullable String primaryButtonText,
                                            @Nullable AbstractOperationEndFragment.ButtonAction primaryButtonAction,
                                            @Nullable String pegaName,
                                            @Nullable Bundle bundle) {

        // The title is stored without an emptiness check, and the primary text falls back to
        // "texts.inapp.ok".
        Bundle arguments = new Bundle();
        arguments.putString("isError", AbstractOperationEndFragment.OverlayStatus.Success.name());
        arguments.putString("title", title);

        if (!StringUtils.isNullOrEmpty(message)) {
            arguments.putString("message", message);
        }
        if (!StringUtils.isNullOrEmpty(primaryButtonText)) {
            arguments.putString("primaryButtonText", primaryButtonText);
        } else {
            arguments.putString("primaryButtonText", activityBase.getTranslatedStringWithIndex("texts.inapp.ok", R.string.texts_inapp_ok));
        }

        if (primaryButtonAction != null) {
            arguments.putInt("primaryClickAction", primaryButtonAction.ordinal());
        }
        if (!TextUtils.isEmpty(pegaName)) {
            arguments.putString("pageName", pegaName);
        }
        // The caller's bundle is merged last and overrides any key set above.
        if(bundle != null) {
            arguments.putAll(bundle);
        }
        SmileyFaceFragment lightboxFragment = new SmileyFaceFragment();
        activityBase.attachFragment(viewFlipper, lightboxFragment, arguments, R.anim.fade_and_zoom_in, R.anim.fade_out, false);
    }

}
