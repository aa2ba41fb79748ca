/*
 * Data-binding adapters that build and animate the tray UI. They split tray items across two
 * LinearLayouts, fill horizontal RecyclerViews with sub-tray adapters, and play show/hide
 * animators on tray parts. Each animator-driven adapter goes through runTrayAnimation, which keeps
 * the latest Animator for a view in the TrayViewIds.animatorTag tag. The first binding for a view
 * only applies its resting state; each later binding cancels the stored animator and starts a
 * fresh one, with visibility or selection changes delivered through AnimationCallbackListener.
 */
package com.lorvolix.mva10.framework.tray

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LayoutAnimationController
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.AnimatorRes
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvolix.mva10.framework.tray.databinding.TrayItemBinding2
import com.lorvolix.mva10.framework.tray.utils.Interpolators
import com.lorvolix.mva10.framework.tray.utils.ViewBindingAdapters

object TrayBindingAdapters {

    /**
     * Rebuilds the layout with one half of the list. START_OF_TRAY takes indices [0, size/2) and
     * any other edge takes [size/2, size). With 5 items, the start gets 0 and 1 and the other edge
     * gets 2, 3 and 4, so an odd item goes to the second half.
     */
    @JvmStatic
    @BindingAdapter(
        value = [
            "app:addTrayItems",
            "app:trayPosition"],
        requireAll = true
    )
    fun addTrayItems(
        viewGroup: LinearLayout,
        trayItemsObservables: ArrayList<TrayItemUIModel>,
        position: TrayEdge
    ) {
        viewGroup.removeAllViews()
        val offset = if (position == TrayEdge.START_OF_TRAY) 0 else trayItemsObservables.size / 2
        val limit = if (position == TrayEdge.START_OF_TRAY) trayItemsObservables.size / 2 else trayItemsObservables.size
        // An empty list gives the range 0..-1, so nothing is added after the clear.
        for (i in offset..limit - 1) {
            val item = trayItemsObservables[i]
            val binding = TrayItemBinding2.inflate(LayoutInflater.from(viewGroup.context), null, false)
            binding.item = item
            // Zero width with weight 1 gives every item an equal share of the row. The params are
            // set by hand because the item was inflated without a parent.
            val layoutParams = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            )
            binding.root.layoutParams = layoutParams
            viewGroup.addView(binding.root)
        }
    }

    /**
     * The stored tag decides the mode. With no previous animator, onCancel sets the resting state
     * and the new animator is stored but never started, so listener is not called. Otherwise the
     * previous animator is cancelled, and the new one is started against the view with listener
     * attached.
     */
    private fun runTrayAnimation(
        view: View, @AnimatorRes animatorRes: Int,
        interpolator: Interpolator?,
        listener: ((animating: Boolean) -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        val tag = TrayViewIds.animatorTag
        val currentAnimator = view.getTag(tag) as Animator?
        currentAnimator?.cancel()

        val rawAnimator = AnimatorInflater.loadAnimator(view.context, animatorRes)

        val callback = AnimationCallbackListener(listener)
        rawAnimator.setTarget(view)
        if (currentAnimator == null) {
            // No animator stored yet: apply the initial state without animating
            onCancel?.invoke()
            view.setTag(tag, rawAnimator)
        } else {
            view.setTag(tag, rawAnimator)
            // A null interpolator keeps whatever interpolator the animator resource defines.
            interpolator?.let { rawAnimator.interpolator = interpolator }
            rawAnimator.addListener(callback)
            rawAnimator.start()
        }
    }

    /**
     * Fades the sub-tray with the same animator in both directions. The view becomes VISIBLE when
     * a showing fade starts and GONE when a hiding fade ends, and the first binding hides it
     * outright.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:animateSubTrayView"])
    fun setSubTrayViewVisible(view: View, subTrayGroupVisible: Boolean) {
        val fadeAnim = TrayAnimIds.fadeAnim
        val resource = fadeAnim
        val async = null
        val listener = { animating: Boolean ->
            if (animating && subTrayGroupVisible) {
                view.visibility = View.VISIBLE
            } else if (!animating && !subTrayGroupVisible) {
                view.visibility = View.GONE
            }
        }
        val finishListener = {
            view.visibility = View.GONE
        }
        runTrayAnimation(view, resource, async, listener, finishListener)
    }

    /**
     * Picks the show or hide animator from endOfTray. With no callbacks, the first binding leaves
     * the view as inflated.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:animateTobiTray"], requireAll = true)
    fun animateTobiTray(view: View, endOfTray: Boolean) {
        val resource =
            if (endOfTray) TrayAnimIds.tobiShow else TrayAnimIds.tobiHide
        runTrayAnimation(view, resource, Interpolators.easeInterpolator(), null, null)
    }

    /**
     * The first binding leaves the button GONE and fully transparent. Later changes show it when
     * the animation starts or hide it when the animation ends.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:animateTrayCollapseButton"], requireAll = true)
    fun animateTrayCollapseButton(view: View, visible: Boolean) {
        val resource =
            if (visible) TrayAnimIds.collapseButtonShow else TrayAnimIds.collapseButtonHide
        val interpolator = Interpolators.easeOutInterpolator()
        val starterListener = { animating: Boolean ->
            if (animating && visible) {
                view.visibility = View.VISIBLE
            } else if (!animating && !visible) {
                view.visibility = View.GONE
            }
        }
        val finishListener = {
            view.visibility = View.GONE
            view.alpha = 0f
        }
        runTrayAnimation(view, resource, interpolator, starterListener, finishListener)
    }

    /**
     * Footers only get alpha 0 on the first binding, and their visibility is never changed here.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:animateTrayFooters"], requireAll = true)
    fun animateTrayFooters(view: View, visible: Boolean) {
        val resource = if (visible) TrayAnimIds.footersShow else TrayAnimIds.footersHide
        val finishListener = { view.alpha = 0f }
        runTrayAnimation(view, resource, Interpolators.easeInterpolator(), null, finishListener)
    }

    /**
     * Same flow as the footers, using the header animators.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:animateTrayHeaders"], requireAll = true)
    fun animateTrayHeaders(view: View, visible: Boolean) {
        val resource = if (visible) TrayAnimIds.headersShow else TrayAnimIds.headersHide
        val finishListener = { view.alpha = 0f }
        runTrayAnimation(view, resource, Interpolators.easeInterpolator(), null, finishListener)
    }

    /**
     * Works like the collapse button, but the first-binding state also passes the view to
     * ViewBindingAdapters.setFullScreenHeight with true before hiding it.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:animateTrayOverlay"], requireAll = true)
    fun animateTrayOverlay(view: View, visible: Boolean) {
        val resource = if (visible) TrayAnimIds.overlayShow else TrayAnimIds.overlayHide
        val interpolator = Interpolators.easeOutInterpolator()
        val starterListener = { animating: Boolean ->
            if (animating && visible) {
                view.visibility = View.VISIBLE
            } else if (!animating && !visible) {
                view.visibility = View.GONE
            }
        }
        val finishListener = {
            ViewBindingAdapters.setFullScreenHeight(view, true)
            view.visibility = View.GONE
            view.alpha = 0f
        }
        runTrayAnimation(view, resource, interpolator, starterListener, finishListener)
    }

    /**
     * Acts only on true, and skips text that is already empty so no redundant setText is made.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:clearSearchText"])
    fun clearSearchText(view: EditText, value: Boolean) {
        if (value && view.text?.isNotEmpty() == true) {
            view.setText("")
        }
    }


    /**
     * Target position 0 makes the scroll return to the first item, with the timing from
     * FastSmoothScroller.
     */
    private fun createSmoothScroller(context: Context) =
        FastSmoothScroller(context).also { smoothScroller ->
            smoothScroller.targetPosition = 0
        }

    /**
     * Loads the controller from TrayAttrs.layoutAnimation and replaces its interpolator with the
     * ease interpolator. createItemAnimation does the same for a single Animation.
     */
    private fun createLayoutAnimation(context: Context): LayoutAnimationController {
        return AnimationUtils.loadLayoutAnimation(
            context,
            TrayAttrs.layoutAnimation
        ).also { animationController ->
            animationController.interpolator = Interpolators.easeInterpolator()
        }
    }

    private fun createItemAnimation(context: Context): Animation {
        return AnimationUtils.loadAnimation(
            context,
            TrayAttrs.itemAnimation
        ).also { animation ->
            animation.interpolator = Interpolators.easeInterpolator()
        }
    }

    private fun startViewAnimation(view: View, animation: Animation) {
        view.animation?.cancel()
        view.startAnimation(animation)
    }

    /**
     * Does nothing when there is no adapter. Otherwise it installs the controller and calls
     * notifyDataSetChanged, so the children are laid out again, which is when a layout animation
     * runs.
     */
    private fun applyLayoutAnimation(
        recyclerView: RecyclerView, animationController: LayoutAnimationController
    ) {
        recyclerView.adapter?.also { adapter ->
            recyclerView.clearAnimation()
            recyclerView.layoutAnimation = animationController
            adapter.notifyDataSetChanged()
            recyclerView.layoutAnimation
        }
    }

    /**
     * Ignores a null state or null items. The first call creates the adapter and a horizontal
     * LinearLayoutManager. Later calls reuse the existing adapter, which must be a
     * SubSubTrayAdapter, give it the new state, and make the list VISIBLE again after
     * animateSubSubTrayItems may have hidden it, then refresh it and jump to the first item.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:recyclerSubSubTrayItems"], requireAll = true)
    fun setSubSubTrayItems(recyclerView: RecyclerView, subSubTrayState: TrayViewModel.SubSubTrayState?) {

        subSubTrayState?.let { state ->
            if (state.items != null) {
                if (recyclerView.adapter == null) {
                    recyclerView.adapter = SubSubTrayAdapter(state)
                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
                } else {
                    val adapter = recyclerView.adapter as SubSubTrayAdapter
                    adapter.setCallbacks(state)
                    recyclerView.visibility = View.VISIBLE
                    adapter.notifyDataSetChanged()
                    recyclerView.scrollToPosition(0)
                }
            }
        }
    }

    /**
     * Same as setSubSubTrayItems but with SubTrayAdapter, and the list's visibility is left alone
     * on refresh.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:recyclerSubTrayItems"], requireAll = true)
    fun setSubTrayItems(recyclerView: RecyclerView, subTrayState: TrayViewModel.SubTrayState?) {

        subTrayState?.let { state ->
            if (state.items != null) {
                if (recyclerView.adapter == null) {
                    recyclerView.adapter = SubTrayAdapter(state)
                    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
                } else {
                    val adapter = recyclerView.adapter as SubTrayAdapter
                    adapter.setCallbacks(state)
                    adapter.notifyDataSetChanged()
                    recyclerView.scrollToPosition(0)
                }
            }
        }
    }

    @JvmStatic
    @BindingAdapter(value = ["app:requestSearchFocus"], requireAll = true)
    fun requestSearchFocus(view: EditText, focus: Boolean) {
        if (!focus) {
            view.clearFocus()
        } else {
            view.requestFocus()
        }
    }

    /**
     * True replays the layout animation on the current items. False hides the list with GONE,
     * which the next setSubSubTrayItems refresh undoes.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:subSubTrayItemsAnimation"], requireAll = true)
    fun animateSubSubTrayItems(recyclerView: RecyclerView, animate: Boolean) {
        if (animate) {
            applyLayoutAnimation(recyclerView, createLayoutAnimation(recyclerView.context))
        } else {
            recyclerView.visibility = View.GONE
        }
    }

    /**
     * With requireAll = false an unset attribute arrives as false, so nothing happens unless
     * subTrayItemsAnimated is set and true. When animate is true the layout animation replays;
     * when it is false a single item animation plays on the whole list.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:subTrayItemsAnimation", "app:subTrayItemsAnimated"], requireAll = false)
    fun animateSubTrayItems(recyclerView: RecyclerView, animate: Boolean, animated: Boolean) {
        if (!animated) return

        if (animate) {
            val animationController = createLayoutAnimation(recyclerView.context)
            applyLayoutAnimation(recyclerView, animationController)
        } else {
            // The layout manager must be a LinearLayoutManager or null; a null manager skips the
            // item animation.
            val manager = recyclerView.layoutManager as LinearLayoutManager?
            manager?.also { layoutManager ->
                val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                val animation = createItemAnimation(recyclerView.context)
                // If the first item is fully visible, the animation plays at once. Otherwise, when
                // there are items, the list smooth-scrolls to position 0 and the animation starts
                // 100 ms after its resource offset. For example, first = 3, or -1 with 8 items,
                // scrolls back. With no items, nothing plays.
                if (first == 0) {
                    startViewAnimation(recyclerView, animation)
                } else if (recyclerView.layoutManager!!.itemCount > 0) {
                    val scroller = createSmoothScroller(recyclerView.context)
                    recyclerView.layoutManager!!.startSmoothScroll(scroller)
                    animation.startOffset = animation.startOffset + 100
                    startViewAnimation(recyclerView, animation)
                }
            }
        }
    }

    /**
     * Reuses the fade animator to drive selection. isSelected becomes true when a fade starts for
     * a selected item and false when a fade ends for an unselected one, and the first binding
     * clears the selection without animating.
     */
    @JvmStatic
    @BindingAdapter(value = ["app:updateTrayItemTint"], requireAll = true)
    fun updateTrayItemTint(view: View, selected: Boolean) {
        val resource = TrayAnimIds.fadeAnim
        runTrayAnimation(
            view,
            resource, null,
            { animating: Boolean ->
                if (animating && selected) {
                    view.isSelected = true
                } else if (!animating && !selected) {
                    view.isSelected = false
                }
            }, { view.isSelected = false }
        )
    }
}
