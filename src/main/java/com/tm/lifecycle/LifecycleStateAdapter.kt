/*
 * Relays one lifecycle outcome to an external StateListener, then detaches itself from the
 * controller.
 */
package com.tm.lifecycle

import com.tm.lifecycle.LifecycleStateMachine.State
import com.tm.scheduling.Schedulers
import com.ixvoza.netperform.StateListener

class LifecycleStateAdapter(private val lifecycleHandler: LifecycleController,
                            private val stateListener: StateListener) :
        LifecycleStateMachine.StateListener {

    private fun postState(state: State) {
        // Callbacks run on the main scheduler, not on the worker thread that delivered the state.
        Schedulers.mainScheduler2.execute {
            when (state) {
                State.INACTIVE ->
                    stateListener.onNotRunning()
                State.ACTIVE ->
                    stateListener.onReady()
                State.HEARTBEAT ->
                    stateListener.onError(StateListener.ErrorType.DEACTIVATED_REMOTELY)
                else -> Unit
            }
        }
    }

    /**
     * An event with no transition detaches the adapter without reporting anything.
     */
    override fun onIdle() = lifecycleHandler.removeListener(this)

    override fun onStateEntered(state: State) {
        postState(state)
        // The adapter stays attached through STARTING so it can report the state entered next.
        if (state != State.STARTING) {
            lifecycleHandler.removeListener(this)
        }
    }

    override fun onStateExited(state: State) {
    }
}
