/*
 * Offers three ways to set a portfolio picture: take one with the camera, pick one from storage,
 * or reset to the default. Camera and picker requests go through the host activity's external
 * request adapter, so the host must be an ActivityBase. Both result listeners put the chosen image
 * URI under "imageUriString" in the shared arguments bundle. They then open the profile menu with
 * pickerCallback, which must be set beforehand through setPickerCallback. The camera path keeps
 * its target URI in imageUri between the click and the result. The default option needs
 * setDefaultImageManager to have been called first.
 */
package com.ixvoza.mCare.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.MCareApplication;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry.OmnitureKey;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareDialog;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter.BitmapListener;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter.CameraListener;
import com.ixvoza.mCare.ui.helpers.ExternalActivityRequestAdapter.ImagePickListener;
import com.ixvoza.mCare.utils.AppInfo;
import com.ixvoza.mCare.utils.BitmapUtils;
import com.ixvoza.mCare.utils.FileUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.koin.java.KoinJavaComponent;

import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.MCARE;
import static com.ixvoza.mCare.utils.debug.AppLogger.LogCategory.UI;

public class ImagePickerOptionOverlayFragment extends BaseFragment {

    /**
     * Assigned in onCreateView, from getArguments or a fresh Bundle, so it is non-null once the
     * view exists. Both listeners add "imageUriString" and forward the whole bundle, so any other
     * keys travel along.
     */
    protected Bundle arguments;
    private PortfolioEntryEditFragment.PhotoResetListener defaultImageManager;
    private BitmapListener pickerCallback;
    /**
     * Written by the take-picture click just before the capture request and read back by the
     * camera listener. The camera result Intent is not used for the location.
     */
    private Uri imageUri;
    private final AppInfo appInfo = KoinJavaComponent.get(AppInfo.class);

    private View.OnClickListener takePictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eventTracker.trackScreenEvent(getScreenName(), "take picture");
            try {
                // SimpleDateFormat uses the device's default time zone, so the prefix is "JPEG_",
                // the local time to the second, and "_".
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                File photoFile = FileUtils.createTempImageFile(getActivity(), imageFileName);
                // The file is created before the camera starts, and its URI is the capture target.
                // Any exception from file creation, URI lookup, the ActivityBase cast or the
                // capture call is logged, and nothing is captured.
                imageUri = FileUtils.getUriForFile(getActivity(), photoFile);
                ((ActivityBase) getActivity()).getExternalRequestAdapter().capturePhoto(cameraResultListener, imageUri);
            } catch (Exception e) {
                AppLogger.logErrorWithThrowable(UI, "mOnTakePictureButtonClickListener", e);
            }
        }
    };

    private View.OnClickListener choosePictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The outcome arrives later in pickResultListener.
            eventTracker.trackScreenEvent(getScreenName(), "select image");
            ((ActivityBase) getActivity()).getExternalRequestAdapter().pickImage(pickResultListener);
        }
    };

    private View.OnClickListener defaultPictureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eventTracker.trackScreenEvent(getScreenName(), "default image");
            // Resets the photo through the listener and then closes this overlay. No picker or
            // camera is started.
            defaultImageManager.onPhotoReset();
            closeFragment();
        }
    };


    public void setDefaultImageManager(PortfolioEntryEditFragment.PhotoResetListener defaultImageManager) {
        this.defaultImageManager = defaultImageManager;
    }

    public void setPickerCallback(BitmapListener pickerCallback) {
        this.pickerCallback = pickerCallback;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The tracking state is set first so that trackPageState reports "edit portfolio - select
        // image".
        setTrackingData(new Pair<>(OmnitureKey.TRACK_STATE, "edit portfolio - select image"));
        trackPageState();

        // The root layout swallows every touch so taps fall through neither to the screen below
        // nor to empty overlay space.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_overlay_image_picker_option, container, false);

        MCareButton btnTakePicture = ((MCareButton) view.findViewById(R.id.fragment_overlay_image_picker_option_button_take_picture));
        MCareButton btnChoosePicture = ((MCareButton) view.findViewById(R.id.fragment_overlay_image_picker_option_button_choose_picture));
        MCareButton btnDefaultPicture = ((MCareButton) view.findViewById(R.id.fragment_overlay_image_picker_option_button_default_picture));

        // Consume touches so they do not reach the views below the overlay.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        btnTakePicture.setOnClickListener(takePictureClickListener);
        btnChoosePicture.setOnClickListener(choosePictureClickListener);
        btnDefaultPicture.setOnClickListener(defaultPictureClickListener);
        // The empty-Bundle fallback lets both result listeners call putString without a null
        // check.
        arguments = (getArguments() != null) ? getArguments() : new Bundle();
        return view;
    }


    private CameraListener cameraResultListener = new CameraListener() {
        @Override
        public void onCameraResult(int resultCode, Intent data) {
            // Only result code 0 forwards the image, and code 2 shows the permission dialog. Any
            // other code is dropped without a message.
            if (resultCode == 0) {
                AppLogger.logDebug(UI, "Image received");
                // Sends the URI saved at click time, because the camera was told to write to that
                // location.
                arguments.putString("imageUriString", imageUri.toString());
                ((ActivityBase) getActivity()).getExternalRequestAdapter().openProfileMenu(pickerCallback, getActivity(), arguments);
            } else {
                if (resultCode == 2) {
                    // Each dialog text is looked up in Session by key, with the named string
                    // resource as fallback.
                    new AlertDialog.Builder(getContext())
                            .setTitle(Session.getInstance().getStringOrResource("texts.permissions.dialog.title",R.string.texts_permissions_dialog_title))
                            .setMessage(Session.getInstance().getStringOrResource("texts.permissions.dialog.message", R.string.texts_permissions_dialog_message))
                            .setCancelable(true)
                            .setPositiveButton(Session.getInstance().getStringOrResource("texts.permissions.dialog.positive.button", R.string.texts_permissions_dialog_positive_button), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Opens the system app-details settings page for this package,
                                    // taken from AppInfo, where the user can change its
                                    // permissions.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", appInfo.getPackageName(), null);
                                    intent.setData(uri);
                                    // A request code for startActivityForResult. The result comes
                                    // back to this fragment's onActivityResult.
                                    int APP_INFO_REQUEST = 678;
                                    startActivityForResult(intent, APP_INFO_REQUEST);
                                }
                            })
                            .setNegativeButton(Session.getInstance().getStringOrResource("texts.permissions.dialog.negative.button", R.string.texts_permissions_dialog_negative_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            }
        }
    };

    private ImagePickListener pickResultListener = new ImagePickListener() {
        @Override
        public void onImagePicked(int resultCode, Intent data) {
            // Non-zero codes are ignored. A zero code with no Intent is only logged.
            if (resultCode == 0) {
                if(data == null){
                    AppLogger.logDebug(UI, "Image not received");
                    return;
                }
                AppLogger.logDebug(UI, "Image received");
                try {
                    // String.matches needs the whole type to match, so "image/png" and
                    // "image/jpeg" pass while "image/gif" or "image/webp" reach the error dialog.
                    // A null type throws and is logged by the catch below.
                    if(BitmapUtils.getMimeType(getActivity(), data.getData()).matches("image\\/(jpeg|jpg|png)")){
                        // getDataString is the string form of the same URI that was checked above.
                        arguments.putString("imageUriString", data.getDataString());
                        ((ActivityBase) getActivity()).getExternalRequestAdapter().openProfileMenu(pickerCallback, getActivity(), arguments);
                    }else{
                        // The dialog is attached to the application's current activity rather than
                        // to getActivity().
                        new MCareDialog.MCareDialogBuilder(MCareApplication.getInstance().getCurrentActivity())
                                .setScreenName(getScreenName())
                                .setMessage(getText("texts.screen.portfolio.edit.photo.invalid.format"))
                                .setCancelable(true)
                                .setNegativeButton(getText("texts.inapp.ok"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .create()
                                .show();
                    }
                } catch (Exception e) {
                    AppLogger.logErrorWithThrowable(MCARE, "Could not load image", e);
                }
            }
        }
    };

    @Override
    public String getScreenName() {
        // Returns null, so every trackScreenEvent call in this class passes a null screen name.
        return null;
    }
}
