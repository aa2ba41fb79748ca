/*
 * Shows a loading layout as a fragment's view and, once started, takes focus so it can swallow
 * back presses while it is on screen. The view is inflated in onCreateView, and onStart then makes
 * it focusable, focuses it and attaches the key listener.
 */
package com.ixvoza.mCare.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.BaseFragment;

/**
 * A fragment that represents a loading layer. While it is shown, it
 * consumes back key presses.
 */
public class LoadingLayerFragment extends BaseFragment {

    /**
     * Root of the inflated layout, assigned in onCreateView and returned as the fragment's view.
     */
    protected FrameLayout loadingLayer;

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);

        // Don't retain actual loading layer
        setRetainInstance(false);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        loadingLayer = (FrameLayout) inflater.inflate(R.layout.fragment_loading_layer,
                container, false);

        return loadingLayer;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A view only gets key events while it has focus, so the view must be focusable in touch
        // mode before requestFocus can succeed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new LoadingLayerKeyListener());
    }

    /**
     * Removes the loading layer from its flipper.
     */
    public void dismissLayer() {
        onPopped();
    }

    /*
     * Key listener
     */
    class LoadingLayerKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Only the down event of the back key is consumed, and the up event returns false and
            // passes on; an example is a back press, where the down event is swallowed and the up
            // event is not.
            return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK;
        }
    }
}
