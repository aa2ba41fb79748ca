/*
 * Shows a frameless loading layer as a dialog fragment and swallows back key presses while it is
 * visible. The dialog style is set in onCreate, the layer is inflated in onCreateView, and focus
 * and the key listener are attached in onStart, when the view already exists.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ixvoza.mCare.R;

public class LoadingDialogFragment extends DialogFragment {

    protected FrameLayout layerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MCare_Dialog_Loading);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layerView = (FrameLayout) inflater.inflate(R.layout.fragment_loading_layer, container, false);
        return layerView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The view has to be focusable in touch mode and hold focus, or its key listener gets no
        // key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Consume the back key so the loading layer cannot be dismissed
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's down event is consumed; its up event and every other key
                // pass through.
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }
}
