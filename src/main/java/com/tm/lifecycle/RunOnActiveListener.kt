package com.tm.lifecycle

import com.tm.lifecycle.LifecycleStateMachine.State

/**
 * Runs an action once the lifecycle is ACTIVE: at once when it already is, else when the state is
 * next entered; the listener then detaches.
 */
class RunOnActiveListener private constructor(
    private val lifecycle: LifecycleController,
    private val action: Runnable
) : LifecycleStateMachine.StateListener {

    override fun onIdle() {
    }

    override fun onStateEntered(state: State) {
        if (state == State.ACTIVE) {
            lifecycle.removeListener(this)
            action.run()
        }
    }

    override fun onStateExited(state: State) {
    }

    companion object {
        @JvmStatic
        fun attach(lifecycle: LifecycleController, action: Runnable) {
            if (lifecycle.getState() == State.ACTIVE) {
                action.run()
            } else {
                lifecycle.addListener(RunOnActiveListener(lifecycle, action))
            }
        }
    }
}
