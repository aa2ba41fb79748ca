/*
 * Hosts a data-bound layout whose view state is a Mva10LayoutModel, and moves every other child
 * into an inner content container. The init block inflates the binding attached to this view, so
 * its root reaches addView and is added directly, while later children are redirected. setContent
 * resets the scroll view before passing a config to the model. The listener setters wire the back
 * and close buttons from the inflated layout.
 */
package com.lorvolix.mva10.foundation.ui.mva10layout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.databinding.BindingAdapter

import com.lorrania.foundation.ui.mva10layout.MVA10LayoutConfig
import com.lorrania.foundation.ui.mva10layout.Mva10LayoutModel
import com.lorrania.foundation.ui.mva10layout.Timing
import com.lorvolix.mva10.foundation.ViewIds
import com.lorvolix.mva10.foundation.databinding.Mva10LayoutBinding

class Mva10ScrollableLayout(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {

    /**
     * Created before init runs, so it is ready to become the binding's viewState.
     */
    internal val viewModel = Mva10LayoutModel()

    init {
        // Attaching to this view sends the inflated root through the addView override below, where
        // its layoutRoot id lets it be added directly.
        Mva10LayoutBinding.inflate(LayoutInflater.from(context), this, true)
            .apply {
                viewState = viewModel
            }
    }

    // Only the inflated root is added directly; other children go into the content container
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        when (child.id) {
            ViewIds.layoutRoot -> {
                super.addView(child, index, params)
            }

            else -> {
                // The !! throws if the container is missing, so children can only be added after
                // init has inflated the layout.
                findViewById<FrameLayout>(ViewIds.contentContainer)!!.addView(child, index, params)
            }
        }
    }

    fun setContent(config: MVA10LayoutConfig?, stateName: Timing?) {
        // Scroll resets to the top even when config is null; in that case the model is not
        // rebound.
        findViewById<NestedScrollView>(ViewIds.scrollView)!!.scrollTo(0, 0)
        config?.let {
            viewModel.bind(it, stateName)
        }
    }

    fun setOnBackButtonClickListener(listener: OnClickListener?) {
        findViewById<AppCompatImageView>(ViewIds.backButton)!!.setOnClickListener(listener)
    }

    fun setOnCloseButtonClickListener(listener: OnClickListener?) {
        findViewById<AppCompatImageView>(ViewIds.closeButton)!!.setOnClickListener(listener)
    }

    fun setOnBackButtonClickListener(l: ((View) -> Unit)?) {
        findViewById<AppCompatImageView>(ViewIds.backButton)!!.setOnClickListener(
            l?.let {
                OnClickListener {
                    l.invoke(it)
                }
            }
        )
    }

    fun setOnCloseButtonClickListener(l: ((View) -> Unit)?) {
        findViewById<AppCompatImageView>(ViewIds.closeButton)!!.setOnClickListener(
            l?.let {
                OnClickListener {
                    l.invoke(it)
                }
            }
        )
    }

    companion object {
        @JvmStatic
        @BindingAdapter("app:tint")
        fun setTint(imageView: AppCompatImageView, @ColorRes color: Int) {
            // color is a resource id, resolved against the view's context into a color int before
            // it is applied as the filter.
            val imageColor = ContextCompat.getColor(imageView.context, color)
            imageView.setColorFilter(imageColor)
        }
    }
}
