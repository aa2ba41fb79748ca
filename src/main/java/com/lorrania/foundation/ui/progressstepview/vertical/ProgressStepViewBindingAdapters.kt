/*
 * Binds the vertical step list and keeps each step's content fragment in step with its status.
 * setSteps inflates one ProgressStepBinding per step and gives its content container the step's
 * stepId as view id. setStepComponentView then uses that id to place the step's fragment in the
 * container while the step is SELECTED and to remove it otherwise. setStepIndicatorSize and
 * setTitleStyle restyle the indicator and the title for the current status.
 */
package com.lorrania.foundation.ui.progressstepview.vertical

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.BindingAdapter
import androidx.fragment.app.FragmentManager
import com.lorrania.foundation.DimenRes
import com.lorrania.foundation.Ids
import com.lorrania.foundation.ViewIds
import com.lorrania.foundation.databinding.ProgressStepBinding

object ProgressStepViewBindingAdapters {
    @JvmStatic
    @BindingAdapter(value = ["app:createStepComponentView", "app:fragmentManager"], requireAll = true)
    fun setStepComponentView(componentViewContainer: ViewGroup, step: ProgressStep?, manager: FragmentManager?) {
        // Steps without a fragmentFactory have no content, so nothing is added or removed for
        // them.
        if (step?.fragmentFactory == null) return

        step.fragmentFactory?.invoke()?.apply {
            // This return leaves setStepComponentView itself, because apply is inline.
            if (manager == null) return
            val transaction = manager.beginTransaction()
            transaction?.run {
                // commitNow runs at once, so the container holds the new fragment, or none, before
                // the call returns.
                if (step.status == ProgressStepStatus.SELECTED) {
                    replace(componentViewContainer.id, this@apply)
                    commitNow()
                } else {
                    manager.findFragmentById(componentViewContainer.id)?.let { remove(it).commitNow() }
                }
            }
        }
    }

    @JvmStatic
    @BindingAdapter(
        value = ["app:createSteps", "app:stepsFragmentManager", "app:onStepClick"],
        requireAll = true
    )
    fun setSteps(
        stepsContainer: ViewGroup,
        steps: List<ProgressStep>?,
        manager: FragmentManager?,
        onStepClick: ((index: Int) -> Unit)?
    ) {
        if (steps == null) return
        stepsContainer.removeAllViews()
        steps.forEachIndexed { index, item ->
            ProgressStepBinding.inflate(
                LayoutInflater.from(stepsContainer.context), stepsContainer, true
            ).apply {
                this.fragmentManager = manager
                this.stepItem = item

                // Each container takes its step's stepId so it can be found apart from the others;
                // two steps with the same stepId would share one id.
                val stepComponentContainer = root.findViewById<FrameLayout>(Ids.stepComponentView)!!
                stepComponentContainer.id = item.stepId

                root.findViewById<ImageView>(Ids.stepIndicatorView)!!
                    .setOnClickListener {
                        // index is the step's position in steps, which
                        // ProgressStepsViewModel.onStepClick uses to look the step up.
                        onStepClick?.invoke(index)
                    }
            }
        }
    }

    @JvmStatic
    @BindingAdapter("app:stepIndicatorSize")
    fun setStepIndicatorSize(imageView: ImageView, status: ProgressStepStatus) {
        // The cast needs the indicator's parent to be a ConstraintLayout; getDimension returns
        // pixels as a float, truncated to Int.
        val params = (imageView.layoutParams as ConstraintLayout.LayoutParams)
        val context = imageView.context
        when (status) {
            ProgressStepStatus.SELECTED -> {
                val dimen = context.resources.getDimension(DimenRes.stepIndicatorSelectedSize).toInt()
                params.height = dimen
                params.width = dimen
                params.marginEnd = context.resources.getDimension(DimenRes.stepIndicatorSelectedMarginEnd).toInt()
                params.marginStart = context.resources.getDimension(DimenRes.stepIndicatorSelectedMarginStart).toInt()
            }
            else -> {
                val dimen = context.resources.getDimension(DimenRes.stepIndicatorSize).toInt()
                params.height = dimen
                params.width = dimen
                params.marginEnd = context.resources.getDimension(DimenRes.stepIndicatorMarginEnd).toInt()
                params.marginStart = context.resources.getDimension(DimenRes.stepIndicatorMarginStart).toInt()
            }
        }
        // Assigning layoutParams again requests a layout, so the new size takes effect.
        imageView.layoutParams = params
    }

    @JvmStatic
    @BindingAdapter("app:titleStyle")
    fun setTitleStyle(title: TextView, style: String) {
        // For example "bold" gives Typeface.BOLD, and "default" or any other string gives
        // Typeface.NORMAL.
        val textStyle = when (style) {
            "bold" -> Typeface.BOLD
            else -> Typeface.NORMAL
        }
        title.setTypeface(ResourcesCompat.getFont(title.context, ViewIds.titleFont), textStyle)
    }
}
