/*
 * Lets the user edit one portfolio entry, either a service or an account: its display name, its
 * photo, and whether it becomes the favourite. inflateFooter builds the screen from the fragment
 * arguments and looks the entry up in the session by its number; the click listeners then drive
 * three flows. Picking or resetting a photo only updates the view and the photoChanged and
 * photoRemoved flags. Submitting sends one edit request with just the changed name and/or encoded
 * photo, refreshes the portfolio, reports back to the activity and finishes it. Marking a
 * favourite sends its own edit request and, on success, moves on to SMS validation.
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.analytics.TealiumTrackName;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.bindings.ServiceCallTask;
import com.ixvoza.mCare.model.Account;
import com.ixvoza.mCare.model.LoginMode;
import com.ixvoza.mCare.model.PortfolioItem;
import com.ixvoza.mCare.model.ServiceDetails;
import com.ixvoza.mCare.model.UserProfile;
import com.ixvoza.mCare.model.requests.EditRegistryRequest;
import com.ixvoza.mCare.model.requests.PortfolioRequest;
import com.ixvoza.mCare.model.responses.PortfolioEditResponse;
import com.ixvoza.mCare.model.responses.PortfolioResponse;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.base.MCareEditText;
import com.ixvoza.mCare.ui.base.MCareLinearLayout;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.custom.CircularImageView;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter;
import com.ixvoza.mCare.ui.helpers.ImageLoader;
import com.ixvoza.mCare.ui.helpers.SuccessMessageHelper;
import com.ixvoza.mCare.ui.helpers.UiMessageHelper;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Menu fragment for editing portfolio entries
 */
public class PortfolioEntryEditFragment extends AbstractMenuFragment
{
    /**
     * View elements: header container
     */
    protected CircularImageView photoView;
    /**
     * Only wired up for the default entry; inflateFooter hides it for every other entry.
     */
    protected MCareButton changeImageButton;

    /**
     * View elements: body container
     */
    protected MCareEditText nameInput;
    /**
     * Its hint or text is set in inflateFooter, and submit compares its text against entryName to
     * decide whether a rename is sent.
     */
    protected MCareTextView favouriteLabel;
    protected LinearLayout favouriteContainer;
    /**
     * Its visibility doubles as the favourite state: visible means the entry is already the
     * default, and favouriteClickListener does nothing in that case.
     */
    protected ImageView favouriteCheckmark;

    /**
     * Kept so the same bundle can be handed on to the image picker overlay and to the SMS
     * validation fragment.
     */
    protected Bundle arguments;
    /**
     * Null when there are no arguments or when no session entry matches entryNumber;
     * isDefaultEntry then returns false.
     */
    protected PortfolioItem entry;
    /**
     * The name the screen opened with, read from the arguments; submit treats an unchanged input
     * equal to it as "no rename".
     */
    protected String entryName;
    protected String entryNumber;
    /**
     * Identifies the entry in both the rename/photo edit request and the favourite edit request.
     */
    protected String serviceId;

    /**
     * Set when the photo was replaced or reset; photoRemoved marks a reset to the placeholder.
     */
    protected boolean photoChanged = false;
    /**
     * Only meaningful while photoChanged is true. A reset sets it and a later pick clears it, so
     * the last action wins: pick then reset sends an empty photo, and reset then pick sends the
     * new image.
     */
    protected boolean photoRemoved = false;

    /**
     * Captured in onAttach; inflateFooter and the remove dialog read it, so they rely on the
     * fragment being attached first.
     */
    protected Context context;

    /**
     * Passed to the picker overlay as its default-image handler. It shows the placeholder and
     * flags the photo as changed and removed, so encodePhoto later returns an empty string instead
     * of encoding the placeholder.
     */
    private PhotoResetListener photoResetListener = new PhotoResetListener() {
        @Override
        public void onPhotoReset() {
            photoView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_profile_image_placeholder));
            photoChanged = true;
            photoRemoved = true;
        }
    };


    private View.OnClickListener favouriteClickListener = v -> {
        eventTracker.trackScreenEvent(getScreenName(), "toggle favorite");

        // Already the favourite, so no dialog is shown.
        if (favouriteCheckmark.getVisibility() != View.VISIBLE) {
            String messageTemplate = getText("texts.portfolio.entry.edit.favourite.message");
            // The session MSISDN is only a fallback; it is replaced below when the current default
            // is a service or an account.
            String msisdn = Session.getInstance().getMsisdn();

            PortfolioItem defaultAccountOrService = Session.getInstance().getDefaultAccountOrService();

            if (defaultAccountOrService instanceof ServiceDetails) {
                msisdn = ((ServiceDetails) defaultAccountOrService).getServiceIdentifier();
            } else if (defaultAccountOrService instanceof Account) {
                msisdn = ((Account) defaultAccountOrService).getAccountIdentifier();
            }
            // Example: with a default service identified as A and this entry numbered B, the
            // message names A as the current favourite and B as the new one.
            messageTemplate = messageTemplate.replace("{{actualfavourite}}", msisdn).replace("{{newfavourite}}", entryNumber);

            // Cancelling just dismisses; only the positive button goes on to
            // favouriteConfirmListener.
            MCareDialog dialog = new MCareDialog.MCareDialogBuilder(getActivity())
                    .setMessage(messageTemplate)
                    .setCancelable(true)
                    .setPositiveButton(getText("texts.portfolio.entry.edit.favourite.confirm"), this.favouriteConfirmListener)
                    .setNegativeButton(getText("texts.portfolio.entry.edit.favourite.no"), (dialog1, which) -> dialog1.dismiss()).create();

            dialog.show();
        }
    };

    private View.OnClickListener changeImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eventTracker.trackScreenEvent(getScreenName(), "change image");

            // The overlay reports through two callbacks: imageLoadedCallback for a picked bitmap
            // and photoResetListener for going back to the placeholder.
            ImagePickerOptionOverlayFragment fragment = new ImagePickerOptionOverlayFragment();
            fragment.setPickerCallback(imageLoadedCallback);
            fragment.setDefaultImageManager(photoResetListener);
            ((ActivityBase) getActivity()).attachFragment(overlayFlipper, fragment, arguments, R.anim.fade_in, R.anim.fade_out, true);

            // Registers the overlay as a child of this menu fragment once it has been attached to
            // the overlay flipper.
            onChildFragmentAdded(fragment);
        }
    };

    /**
     * Sends an edit request that only sets the favourite flag; name and photo are left untouched
     * here.
     */
    private DialogInterface.OnClickListener favouriteConfirmListener = (dialog, which) -> {
        dialog.dismiss();

        EditRegistryRequest registryRequest = new EditRegistryRequest(this);
        registryRequest.setServiceId(serviceId);
        registryRequest.setFavorite(true);
        showLoader();

        // The listeners are attached after submission, so the outcome is handled by
        // favouriteSuccessCallback or favouriteErrorCallback.
        ServiceCallTask<PortfolioEditResponse> editFavourite = TaskExecutor.getDefault().submitRequest(registryRequest);
        editFavourite.setResultListener(this.favouriteSuccessCallback);
        editFavourite.setErrorListener(this.favouriteErrorCallback);
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eventTracker.trackScreenEvent(getScreenName(), "next");

            // The input is prefilled with the saved name, or left empty when a default name is
            // only shown as the hint, so leaving it untouched matches entryName in the usual case.
            final boolean nameNotChanged = entryName.equals(nameInput.getText().toString());

            // Nothing to send, so only an information dialog is shown and no request is made.
            if (nameNotChanged && !photoChanged) {
                final String answer = getText("texts.portfolio.entry.edit.popup.nochanges.message");

                MCareDialog dialog = new MCareDialog.MCareDialogBuilder(getActivity())
                        .setCancelable(true)
                        .setMessage(answer)
                        .setPositiveButton(getText("texts.inapp.ok"), (dialog1, which) -> dialog1.dismiss()).create();

                dialog.show();
                return;
            }

            EditRegistryRequest editRegistryRequest = new EditRegistryRequest(PortfolioEntryEditFragment.this);
            editRegistryRequest.setServiceId(serviceId);
            // Name and photo are optional parts of the request; each is set only when it changed,
            // so a photo-only edit leaves the name alone and the reverse.
            if (!nameNotChanged) {
                editRegistryRequest.setName(nameInput.getText().toString());
            }

            if (photoChanged) {
                // When the photo was reset this sends an empty string, which encodePhoto uses to
                // mean removal.
                editRegistryRequest.setPhoto(encodePhoto());
            }

            ServiceCallTask<PortfolioEditResponse> task = TaskExecutor.getDefault().submitRequest(editRegistryRequest);
            task.setResultListener(submitSuccessCallback);
            task.setErrorListener(submitErrorCallback);

            showLoader();
        }
    };

    /**
     * The favourite change is finished by SMS validation, which gets the same arguments bundle so
     * it knows the entry.
     */
    private ServiceCallTask.ServiceCallListener<PortfolioEditResponse> favouriteSuccessCallback = new ServiceCallTask.ServiceCallListener<PortfolioEditResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<PortfolioEditResponse> task, PortfolioEditResponse response) {
            PortfolioFavouriteSmsValidationFragment validationFragment = new PortfolioFavouriteSmsValidationFragment();
            validationFragment.setArguments(arguments);

            hideLoading();
            showFragment(validationFragment);
        }
    };

    private ServiceCallTask.ServiceCallListener<PortfolioEditResponse> favouriteErrorCallback = new ServiceCallTask.ServiceCallListener<PortfolioEditResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<PortfolioEditResponse> task, PortfolioEditResponse response) {
            hideLoading();

            List<Pair<OmnitureEntry.OmnitureKey, String>> params = new ArrayList<>(1);
            params.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "edit portfolio \u2013 favourite - error"));

            final String buttonText = getText("texts.portfolio.entry.edit.error.button.action");

            final String message;
            // The server's operation description is preferred; the response's generic UI status
            // message is only the fallback.
            if (response.getOperationResult() != null && response.getOperationResult().getDescription() != null) {
                message = response.getOperationResult().getDescription().toString();
            } else {
                message = response.getUiStatusMessage(Session.getInstance());
            }

            UiMessageHelper.showErrorDialogWithDefaultBg((ActivityBase) getActivity(), getText("texts.error.title"), message, null, buttonText, OperationEndMenuFragment.defaultBackAction, omnitureTracker.getPageName(params));
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), params);
        }
    };

    /**
     * After a successful edit the portfolio is fetched again so the session reflects the new name
     * or photo before the screen closes.
     */
    private ServiceCallTask.ServiceCallListener<PortfolioEditResponse> submitSuccessCallback = new ServiceCallTask.ServiceCallListener<PortfolioEditResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<PortfolioEditResponse> task, PortfolioEditResponse response) {
            String title = getText("texts.portfolio.entry.edit.title");
            // Shared with the nested listener, which fills it with the success tracking state once
            // the refresh returns.
            final List<Pair<OmnitureEntry.OmnitureKey, String>> params = new ArrayList<>(1);
            // Registered below as both the result and the error listener, so the success dialog
            // and activity result follow even when the refresh fails; only a successful refresh
            // updates the session and analytics data.
            ServiceCallTask.ServiceCallListener<PortfolioResponse> completeListener = new ServiceCallTask.ServiceCallListener<PortfolioResponse>() {
                @Override
                public void onServiceCallResult(ServiceCallTask<PortfolioResponse> task, PortfolioResponse response) {
                    hideLoading();

                    if (response.getStatusCodeEnum().isSuccess()) {
                        Session.getInstance().updatePortfolio(response);
                        analyticsTracker.updatePersistentDataAndTrack(response, TealiumTrackName.EVENT_GET_PORTFOLIO.getValue());
                    }

                    // Tracking state depends on whether the edited entry is the default one.
                    if (isDefaultEntry()) {
                        params.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "edit portfolio \u2013 favourite - success"));
                    } else {
                        params.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "edit portfolio - success"));
                    }

                    final String message = getText("texts.portfolio.entry.edit.success.message");
                    final String buttonText = getText("texts.portfolio.entry.edit.success.button.action");
                    SuccessMessageHelper.showSuccessDialog((ActivityBase) getActivity(), title, message, buttonText, OperationEndMenuFragment.OperationEndAction.GO_TO_HOME_ACTIVITY, null, omnitureTracker.getPageName(params));
                    omnitureTracker.trackByList(getActivity(), Session.getInstance(), params);

                    // Tells the calling activity that the entry changed and, when the photo was
                    // touched, how it changed.
                    Intent retData = new Intent();
                    retData.putExtra("wasPortfolioItemChanged", true);

                    if (photoChanged) {
                        final int REMOVED = 1;
                        final int CHANGED = 2;
                        // Example: reset to the placeholder gives 1, a newly picked image gives 2;
                        // without a photo change the extra is left out entirely.
                        retData.putExtra("WasPhotoChanged", photoRemoved ? REMOVED : CHANGED);
                    }
                    getActivity().setResult(1009, retData);
                    getActivity().finish();
                }
            };

            // The portfolio request is sent from inside the edit success callback, so it always
            // follows a completed edit.
            ServiceCallTask<PortfolioResponse> task2 = TaskExecutor.getDefault().submitRequest(new PortfolioRequest(PortfolioEntryEditFragment.this));
            task2.setResultListener(completeListener);
            task2.setErrorListener(completeListener);
        }
    };

    /**
     * Same message choice as the favourite error path, but the tracking state and dialog title
     * reflect the name/photo edit flow.
     */
    private ServiceCallTask.ServiceCallListener<PortfolioEditResponse> submitErrorCallback = new ServiceCallTask.ServiceCallListener<PortfolioEditResponse>() {
        @Override
        public void onServiceCallResult(ServiceCallTask<PortfolioEditResponse> task, PortfolioEditResponse response) {
            hideLoading();

            final String title = getText("texts.portfolio.entry.edit.title");
            final List<Pair<OmnitureEntry.OmnitureKey, String>> params = new ArrayList<>(1);
            if (isDefaultEntry()) {
                params.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "edit portfolio \u2013 favourite - error"));
            } else {
                params.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "edit portfolio \u2013 error"));
            }
            final String buttonText = getText("texts.portfolio.entry.edit.error.button.action");
            final String message;
            if (response.getOperationResult() != null && response.getOperationResult().getDescription() != null) {
                message = response.getOperationResult().getDescription().toString();
            } else {
                message = response.getUiStatusMessage(Session.getInstance());
            }

            UiMessageHelper.showErrorDialogWithDefaultBackground((ActivityBase) getActivity(), title, message, null, buttonText, OperationEndMenuFragment.defaultBackAction, PortfolioEntryEditFragment.class, omnitureTracker.getPageName(params));
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), params);
        }
    };

    /**
     * A null bitmap is ignored and the picker overlay stays open; a real bitmap replaces the
     * photo, clears photoRemoved and closes the overlay.
     */
    private ExternalActivityRequestAdapter.BitmapListener imageLoadedCallback = new ExternalActivityRequestAdapter.BitmapListener() {
        @Override
        public void onBitmapReceived(int requestCode, Bitmap bitmap) {
            if (bitmap != null) {
                // encodePhoto later reads the image back from this view's drawable.
                photoView.setImageBitmap(bitmap);
                photoChanged = true;
                photoRemoved = false;
                ((ActivityBase) getActivity()).resetFlipper(overlayFlipper, -1);
            }
        }
    };

    private View.OnClickListener removeServiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MCareDialog dialog = new MCareDialog.MCareDialogBuilder(context)
                    .setCancelable(false)
                    .setMessage("Not implemented yet")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

            dialog.show();
        }
    };

    @Override
    public final void inflateFooter(LayoutInflater inflater, RecyclerScrollView scroller, final @Nullable Bundle justUsedForPreservingParams) {
        final RecyclerScrollView view = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_portfolio_item_edit, scroller, true);
        // Rows without their own background get this neutral colour.
        view.setDefaultRowBackgroundColor(ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_EB));

        /**
         * Header container
         */
        LinearLayout headerView = (LinearLayout) view.findViewByRowViewId(R.id.fragment_menu_portfolio_item_edit_header_container);

        photoView = (CircularImageView)headerView.findViewById(R.id.fragment_menu_portfolio_item_edit_header_photo);
        MCareTextView topText = (MCareTextView) headerView.findViewById(R.id.fragment_menu_portfolio_item_edit_header_top_text);
        MCareTextView bottomText = (MCareTextView) headerView.findViewById(R.id.fragment_menu_portfolio_item_edit_header_bottom_text);
        changeImageButton = (MCareButton) headerView.findViewById(R.id.fragment_menu_portfolio_item_edit_header_bottom_change_image);

        /**
         * Body container
         */
        LinearLayout body = (LinearLayout) view.findViewByRowViewId(R.id.fragment_menu_portfolio_item_edit_body_container);

        MCareTextView nameSublabel = (MCareTextView)body.findViewById(R.id.fragment_menu_portfolio_item_edit_name_sublabel);
        nameInput = (MCareEditText)body.findViewById(R.id.fragment_menu_portfolio_item_edit_name);
        MCareTextView emailLabel = (MCareTextView)body.findViewById(R.id.fragment_menu_portfolio_item_edit_email_label);
        MCareTextView email = (MCareTextView)body.findViewById(R.id.fragment_menu_portfolio_item_edit_email);
        favouriteLabel = (MCareTextView)body.findViewById(R.id.fragment_menu_portfolio_item_edit_favourite_container_label);
        favouriteContainer = (LinearLayout)body.findViewById(R.id.fragment_menu_portfolio_item_edit_favourite_container);
        favouriteCheckmark = (ImageView) body.findViewById(R.id.fragment_menu_portfolio_item_edit_favourite_icon_checkmark);
        MCareButton submit = (MCareButton)body.findViewById(R.id.fragment_menu_portfolio_item_edit_button_submit);
        MCareButton remove = (MCareButton)body.findViewById(R.id.fragment_menu_portfolio_item_edit_button_remove_service);
        MCareLinearLayout infoContainer = (MCareLinearLayout)body.findViewById(R.id.fragment_menu_portfolio_item_edit_info_container);

        /**
         * Params handling
         */
        arguments = getArguments();

        // Without arguments the entry fields stay null, and the screen falls back to the
        // non-default layout with empty header text.
        if (arguments != null) {
            arguments.getString("entryIdentifier");
            this.entryName = arguments.getString("entryName");
            entryNumber = arguments.getString("entryNumber");
            serviceId = arguments.getString("serviceId");
            arguments.getString("serviceIdentifier");

            // The entry is found by its number; the edit requests use serviceId instead.
            entry = Session.getInstance().findServiceOrAccount(entryNumber);
        }

        /**
         Header section contains:
         - photo (circled),
         - label (e.g.custom name or some default value),
         - number.

         For the default entry the stored photo is loaded
         */
        if (entry != null) {
            // A placeholder is shown first; for the default entry the stored photo then replaces
            // it once loaded.
            photoView.setImageResource(entry.getPortfolioImagePlaceholderResId(false));

            if (isDefaultEntry()) {
                // The stored photo is fetched only for the default entry and scaled to 80 by 80
                // before being set on photoView.
                ImageLoader.with(context, Session.getInstance())
                        .loadDeprecated("PortfolioPhoto.get")
                        .resize(80.0F, 80.0F)
                        .into(photoView);
            }

            if (entry instanceof ServiceDetails) {
                ServiceDetails service = (ServiceDetails) entry;
                final String savedName = service.getServiceName();
                if (!TextUtils.isEmpty(savedName)) {
                    topText.setText(savedName);
                    nameInput.setText(savedName);
                } else {
                    // Example: a service whose type enum prints as X looks up the text key
                    // "texts.inapp.portfolio.service.X".
                    String defaultName = Session.getInstance().getLocalizedString("texts.inapp.portfolio.service." + service.getServiceTypeEnum().toString());
                    topText.setText(defaultName);
                    // The input stays empty with the default name as its hint, so an untouched
                    // field submits an empty string rather than the default.
                    nameInput.setText("");
                    nameInput.setHint(defaultName);
                }
            } else if (entry instanceof Account) {
                Account account = (Account) entry;
                // Accounts hide the info container.
                infoContainer.setVisibility(View.GONE);

                final String savedName = account.getAccountName();
                if (!TextUtils.isEmpty(savedName)) {
                    topText.setText(savedName);
                    nameInput.setText(savedName);
                } else {
                    String defaultName = getText("texts.inapp.portfolio.account");
                    topText.setText(defaultName);
                    nameInput.setText("");
                    nameInput.setHint(defaultName);
                }
            } else {
                AppLogger.logError(AppLogger.LogCategory.MCARE, "Unknown entry type");
            }
        }

        // The number fills the header's second line and prefixes the length hint under the name
        // field.
        if (!TextUtils.isEmpty(entryNumber)) {
            bottomText.setText(entryNumber);

            nameSublabel.setText(entryNumber + " " + getText("texts.portfolio.entry.edit.name.maxlength"));
        }

        // The default entry shows the logged-in username as e-mail when one exists, shows the
        // checkmark and allows photo changes; other entries hide the photo button and may offer
        // the favourite toggle.
        if (isDefaultEntry()) {
            UserProfile userProfile = Session.getInstance().getLoginDetails();
            if (userProfile != null && !TextUtils.isEmpty(userProfile.getUsername())) {
                emailLabel.setVisibility(View.VISIBLE);
                email.setText(userProfile.getUsername());
                email.setVisibility(View.VISIBLE);
            }

            // Adds the screen state to the tracking list and sends it straight away.
            trackingData.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "edit portfolio - favourite"));
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);

            favouriteCheckmark.setVisibility(View.VISIBLE);

            changeImageButton.setOnClickListener(changeImageClickListener);
        } else {
            trackingData.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "edit portfolio"));
            omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);

            favouriteCheckmark.setVisibility(View.INVISIBLE);
            changeImageButton.setVisibility(View.GONE);

            /**
             * Favourite service isn't available for OTP users
             */

            if (entry instanceof ServiceDetails && Session.getInstance().getAuthMethod() != LoginMode.LOGIN_MODE_OTP) {
                favouriteContainer.setOnClickListener(favouriteClickListener);
            } else {
                favouriteLabel.setVisibility(View.GONE);
                favouriteContainer.setVisibility(View.GONE);
            }
        }

        submit.setOnClickListener(submitClickListener);
        remove.setOnClickListener(removeServiceClickListener);
    }

    /**
     * Encodes the current photo as Base64 PNG, or returns an empty string if it was removed
     */
    private String encodePhoto() {
        // An empty string stands for a removed photo in the edit request.
        if (photoRemoved) {
            return "";
        }

        // Relies on the drawable being a BitmapDrawable, as set through setImageBitmap in
        // imageLoadedCallback; a reset never reaches this line because of the check above.
        Bitmap bitmap = ((BitmapDrawable)photoView.getDrawable()).getBitmap();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
        // Example: the compressed PNG bytes are turned into Base64 text with the default flags,
        // which break the output into lines.
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Implemented by photoResetListener and handed to the image picker overlay, which calls
     * onPhotoReset when the user goes back to the default image.
     */
    interface PhotoResetListener {
        void onPhotoReset();
    }

    private boolean isDefaultEntry() {
        // False when no entry was found; otherwise it follows the entry's own default flag, which
        // sets the layout, tracking states and allowed actions.
        return entry != null && entry.getDefault();
    }
}
