/*
 * A container view that inflates a bound layout with a toolbar, back and close buttons and a
 * content area. It sends the children declared for it in XML into that content area. The binding
 * receives this view's Mva10LayoutModel, so toolbar state flows through data binding. Click
 * handlers are attached directly to the buttons by the setter methods.
 */
package com.lorrania.foundation.ui.mva10layout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.lorrania.foundation.Ids
import com.lorrania.foundation.databinding.LayoutViewBinding

class MVA10Layout constructor(
    context: Context,
    attr: AttributeSet
) : FrameLayout(context, attr) {

    internal val viewModel = Mva10LayoutModel()

    init {
        // Inflating with attachToRoot true sends the inflated root through the addView override
        // below, so that override must recognize the root by its id.
        LayoutViewBinding.inflate(LayoutInflater.from(context), this, true).apply {
            viewModel = this@MVA10Layout.viewModel
        }
    }

    // Only the layout's own root goes directly into this view; other children go into the content container
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (child.id == Ids.mva10LayoutRoot) {
            super.addView(child, index, params)
        } else {
            // Any other child goes into the content container. This lookup needs the root to be
            // added first, otherwise the !! throws.
            findViewById<FrameLayout>(Ids.contentContainer)!!.addView(child, index, params)
        }
    }

    fun setOnBackButtonClickListener(listener: View.OnClickListener?) {
        findViewById<AppCompatImageView>(Ids.backButton)!!.setOnClickListener(listener)
    }

    fun setOnCloseButtonClickListener(listener: View.OnClickListener?) {
        findViewById<AppCompatImageView>(Ids.closeButton)!!.setOnClickListener(listener)
    }

    /**
     * The lambda overloads wrap the function in ClickListenerAdapter, and passing null clears the
     * listener.
     */
    fun setOnBackButtonClickListener(listener: ((View) -> Unit)?) {
        findViewById<AppCompatImageView>(Ids.backButton)!!.setOnClickListener(listener?.let { ClickListenerAdapter(it) })
    }

    fun setOnCloseButtonClickListener(listener: ((View) -> Unit)?) {
        findViewById<AppCompatImageView>(Ids.closeButton)!!.setOnClickListener(listener?.let { ClickListenerAdapter(it) })
    }

    companion object {
        @JvmStatic
        @BindingAdapter(value = ["app:tint"])
        fun applyTint(imageView: AppCompatImageView, @ColorRes resId: Int) {
            // resId is resolved to a color int through the view's context and applied as a color
            // filter over the image.
            imageView.setColorFilter(ContextCompat.getColor(imageView.context, resId))
        }
    }
}
