/*
 * Builds a bottom-sheet shell with a header (title, status icon, close button) and places content
 * supplied by a subclass beneath it. The onCreateView method is final, so every subclass gets the
 * same order of steps: inflate the shell, wire the close button, ask the subclass for its content
 * view, then its title, then its status. The status picks which header icon is shown. Subclasses
 * only implement getTitle, getStatus and createContentView.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.BaseBottomSheetFragment;
import com.ixvoza.mCare.ui.base.MCareTextView;

/**
 * Base abstract class for bottom overlay popups.
 */

public abstract class BottomOverlayFragment extends BaseBottomSheetFragment {

    /**
     * These four fields are assigned only in onCreateView, so they are null before the view is
     * created.
     */
    protected LinearLayout rootLayout;
    protected MCareTextView titleText;
    protected ImageButton closeButton;
    protected LinearLayout contentContainer;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_bottom_overlay, container, false);

        titleText = rootLayout.findViewById(R.id.fragment_bottom_overlay_header_title);
        ImageView successIcon = rootLayout.findViewById(R.id.fragment_bottom_overlay_header_success_icon);
        ImageView errorIcon = rootLayout.findViewById(R.id.fragment_bottom_overlay_header_error_icon);
        closeButton = rootLayout.findViewById(R.id.fragment_bottom_overlay_header_close_button);
        contentContainer = rootLayout.findViewById(R.id.fragment_bottom_overlay_content_main);

        closeButton.setOnClickListener(closeClickListener);
        // contentContainer is passed only as the parent for layout parameters. The returned view
        // is added on the next line, so the subclass must not attach it itself; adding a view that
        // already has a parent throws IllegalStateException.
        View contentView = createContentView(inflater, contentContainer, savedInstanceState);
        contentContainer.addView(contentView);
        titleText.setText(getTitle());

        // A null status fails both equals checks and falls into the last branch, which hides both
        // icons.
        if (OverlayStatus.Error.equals(getStatus())) {
            successIcon.setVisibility(View.GONE);
            errorIcon.setVisibility(View.VISIBLE);
        } else if (OverlayStatus.Success.equals(getStatus())) {
            successIcon.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.GONE);
        } else { //OverlayStatus.Simple - just hide both
            successIcon.setVisibility(View.GONE);
            errorIcon.setVisibility(View.GONE);
        }

        return rootLayout;
    }

    /**
     * Called after createContentView has run, so the title may depend on state set while building
     * the content.
     */
    public abstract String getTitle();

    public abstract OverlayStatus getStatus();

    @NonNull
    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * The keyboard is hidden before dismissing so it does not stay open over the screen left
     * behind. dismissAllowingStateLoss lets the close go ahead even after the activity has saved
     * its state.
     */
    protected View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            dismissAllowingStateLoss();
        }
    };

    public enum OverlayStatus {
        Error,
        Success,
        Simple
    }
}
