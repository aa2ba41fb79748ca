/*
 * Shows an image-framing screen as the footer of a menu fragment and returns the framed picture to
 * the host activity. With an image URI argument it loads a fixed square, oval crop view;
 * otherwise, given an entry identifier, it shows that portfolio entry's placeholder image. Done
 * scales the crop to 256 by 256 and finishes the activity with result code 1008 and the bitmap
 * under "photoBitmap". Choosing another picture finishes without a result.
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.OmnitureEntry;
import com.ixvoza.mCare.model.PortfolioItem;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.custom.CircularImageView;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

public class PortfolioEntryEditPictureMenuFragment extends AbstractMenuFragment {

    /**
     * Kept from onAttach for the colour lookup in inflateFooter, so inflateFooter must run after
     * attach.
     */
    protected Context context;
    private CropImageView cropImageView;

    private CircularImageView defaultPhotoView;

    protected Bundle arguments;

    private String entryIdentifier;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final void inflateFooter(LayoutInflater inflater, RecyclerScrollView footerContainer, @Nullable Bundle savedInstanceState) {

        // Tracks the state each time the footer is inflated.
        trackingData.add(new Pair<>(OmnitureEntry.OmnitureKey.TRACK_STATE, "edit portfolio - frame image"));

        omnitureTracker.trackByList(getActivity(), Session.getInstance(), trackingData);

        // With attachToRoot true, LayoutInflater returns the root, so container is footerContainer
        // itself with the layout added inside it.
        RecyclerScrollView container = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_portfolio_item_edit_picture, footerContainer, true);
        container.setDefaultRowBackgroundColor(ContextCompat.getColor(context, R.color.PALETTE_Vodafone_Neutral_EB));
        LinearLayout headerContainer = (LinearLayout) container.findViewByRowViewId(R.id.fragment_menu_portfolio_item_edit_picture_header_container);

        defaultPhotoView = (CircularImageView) headerContainer.findViewById(R.id.fragment_menu_portfolio_item_edit_picture_header_photo_default);

        cropImageView = (CropImageView) headerContainer.findViewById(R.id.fragment_menu_portfolio_item_edit_picture_header_photo);

        // A 10 by 10 ratio with a fixed aspect keeps the crop window square, so the 256 by 256
        // scaling in doneClickListener does not distort it.
        cropImageView.setAspectRatio(10, 10);

        cropImageView.setFixedAspectRatio(true);
        cropImageView.setCropShape(CropImageView.CropShape.OVAL);

        Button done = (MCareButton) headerContainer.findViewById(R.id.fragment_menu_portfolio_item_edit_picture_button_done);
        Button chooseAnother = (MCareButton) headerContainer.findViewById(R.id.fragment_menu_portfolio_item_edit_picture_button_try_another_picture);

        arguments = getArguments();
        if (arguments != null){
            try {
                String imageUriString = arguments.getString("imageUriString");
                entryIdentifier = arguments.getString("entryIdentifier");

                // A non-empty image URI wins over the entry identifier; with neither, both image
                // views keep their layout visibility.
                if(!StringUtils.isEmpty(imageUriString)) {
                    cropImageView.setVisibility(View.VISIBLE);
                    defaultPhotoView.setVisibility(View.GONE);
                    // The image loads asynchronously, so a crop is only available once loading has
                    // finished.
                    cropImageView.setImageUriAsync(Uri.parse(imageUriString));
                } else if (!TextUtils.isEmpty(entryIdentifier)) {
                    cropImageView.setVisibility(View.GONE);
                    defaultPhotoView.setVisibility(View.VISIBLE);
                    PortfolioItem item = Session.getInstance().findServiceOrAccount(entryIdentifier);
                    defaultPhotoView.setImageResource(item.getPortfolioImagePlaceholderResId(false));
                }

            } catch (Exception e){
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Error handling image. ", e);
            }
        }

        done.setOnClickListener(doneClickListener);
        chooseAnother.setOnClickListener(chooseAnotherClickListener);
    }

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                eventTracker.trackScreenEvent(getAnalyticsPageName(), "done");

                Intent resultIntent = new Intent();
                // The scaled bitmap goes in the result intent as a Parcelable extra under
                // "photoBitmap".
                resultIntent.putExtra("photoBitmap", Bitmap.createScaledBitmap(cropImageView.getCroppedImage(), 256, 256, true));
                getActivity().setResult(1008, resultIntent);
                getActivity().finish();
            }
            catch (Exception e) {
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.MCARE, "Something went wrong while handling the cropped image", e);
            }

        }
    };

    private View.OnClickListener chooseAnotherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eventTracker.trackScreenEvent(getAnalyticsPageName(), "choose another image");

            // Finishes without calling setResult, so unless a result was set elsewhere the caller
            // gets the default cancelled result.
            getActivity().finish();
        }
    };
}
