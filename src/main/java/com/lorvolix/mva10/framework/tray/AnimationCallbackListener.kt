/*
 * Adapts an optional animating-state callback to Animator.AnimatorListener; it reports true when
 * an animation starts and false when it ends, and does nothing on repeat or cancel.
 */
package com.lorvolix.mva10.framework.tray

import android.animation.Animator

class AnimationCallbackListener(
    private val listener: ((animating: Boolean) -> Unit)?
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(p0: Animator) {}
    override fun onAnimationEnd(p0: Animator) {
        listener?.invoke(false)
    }

    override fun onAnimationCancel(p0: Animator) {}

    override fun onAnimationStart(p0: Animator) {
        listener?.invoke(true)
    }
}
