/*
 * Inflates a shared banner layout and hands its header views and content container to subclasses
 * through abstract hooks, while the close icon always calls closeFragment. onCreateView runs
 * setupHeader, then setTitle, then setupContent, in that order. showLoading and hideLoading rely
 * on rootView, which is only assigned in onCreateView, so calling them earlier throws.
 */
package com.ixvoza.mCare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ixvoza.mCare.R
import com.ixvoza.mCare.ui.base.BaseFragment

abstract class BannerFragment:BaseFragment() {
    abstract fun setupContent(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
    abstract fun setupHeader(imageView: ImageView, titleView: TextView, closeView: ImageView)
    abstract fun setTitle(title:TextView)
    private lateinit var rootView: ViewGroup
    override fun showLoading() {
        showLoadingOn(rootView)
    }

    override fun hideLoading() {
        hideLoadingOn(rootView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.banner_fragment_base, container, false) as ViewGroup
        // header
        setupHeader(rootView.findViewById(R.id.banner_fragment_base_image), rootView.findViewById(R.id.banner_fragment_base_title), rootView.findViewById(R.id.banner_fragment_base_close))
        // setTitle gets the same title view already passed to setupHeader, and because it runs
        // second, any text it sets overrides the header setup.
        setTitle(rootView.findViewById(R.id.banner_fragment_base_title))
        // close button
        rootView.findViewById<ImageView>(R.id.banner_fragment_base_close).setOnClickListener {
            closeFragment()
        }
        // content
        setupContent(inflater, rootView.findViewById(R.id.banner_fragment_base_content),savedInstanceState)
        return rootView
    }
}
