/*
 * Shows an error layer with top and bottom description texts taken from the "descriptionTop" and
 * "descriptionBottom" arguments, plus a continue button that leaves it. The continue handler asks
 * the hosting ActivityBase to go back on the ViewFlipper that directly contains this fragment's
 * view, using a fade-and-zoom-in and fade-out animation pair.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.BaseFragment;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;

public class LoginErrorOverlayFragment extends BaseFragment {

    protected LinearLayout rootLayout;
    protected MCareTextView descriptionTopView;
    protected MCareTextView descriptionBottomView;
    protected MCareButton continueButton;

    @Override
    public String getScreenName() {
        // The simple class name serves as the screen name.
        return LoginErrorOverlayFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_loading_layer_error, container, false);
        MCareTextView titleView = (MCareTextView) rootLayout.findViewById(R.id.fragment_loading_layer_error_title);
        descriptionBottomView = (MCareTextView) rootLayout.findViewById(R.id.fragment_loading_layer_error_description_bottom);
        descriptionTopView = (MCareTextView) rootLayout.findViewById(R.id.fragment_loading_layer_error_description_top);
        continueButton = (MCareButton) rootLayout.findViewById(R.id.fragment_loading_layer_error_continue_button);
        // continueClickListener is a field initialiser, so it already exists here even though it
        // is declared further down.
        continueButton.setOnClickListener(continueClickListener);

        Bundle bundle = getArguments();
        // Without arguments both descriptions keep whatever text the layout gives them.
        if (bundle != null) {
            descriptionTopView.setText(bundle.getString("descriptionTop"));
            descriptionBottomView.setText(bundle.getString("descriptionBottom"));
        }


        return rootLayout;
    }


    protected View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActivityBase activity = (ActivityBase) getActivity();
            ViewParent parent = getView().getParent();
            // The fragment's view must sit directly in a ViewFlipper; otherwise, or with no
            // activity, the tap does nothing.
            if (activity != null && parent instanceof ViewFlipper) {
                activity.goBack((ViewFlipper) parent, R.anim.fade_and_zoom_in, R.anim.fade_out);
            }
        }
    };
}
