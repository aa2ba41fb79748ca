/*
 * Provides an abstract base fragment that wraps subclass content in a scrolling layout.
 * onCreateView inflates the scroll container, asks the subclass for its content through
 * createContentView and appends that view to the inner linear layout. Both fields are assigned on
 * each onCreateView call and stay null before it.
 */
package com.ixvoza.mCare.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.base.BaseFragment;

/**
 * A lightbox like fragment which has a content view in a scroll view.
 */
public abstract class LightboxFragment extends BaseFragment {

    protected ScrollView scrollView;
    protected LinearLayout contentLayout;

    @NonNull
    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        scrollView = (ScrollView) inflater.inflate(R.layout.fragment_lightbox, container, false);
        contentLayout = (LinearLayout) scrollView.findViewById(R.id.fragment_lightbox_content);

        // contentLayout is passed as the parent so the subclass can inflate with its layout
        // params. The result is added right after, and adding a view that already has a parent
        // throws, so the returned view must be unattached.
        View contentView = createContentView(inflater, contentLayout, savedInstanceState);
        contentLayout.addView(contentView);

        return scrollView;
    }
}
