package com.tm.lifecycle

// Runs the runnable once the lifecycle enters ACTIVE, then removes itself from the handler.
class RunOnActiveListener private constructor(private val handler: LifecycleController,
                                              private val runnable: Runnable) :
        LifecycleStateMachine.NoOpStateListener() {

    companion object {
        /**
         * Keeps the last attached listener, even after it has removed itself.
         */
        var instance: RunOnActiveListener? = null

        @JvmStatic
        @Synchronized
        fun attach(lifecycleHandler: LifecycleController, runnable: Runnable): RunOnActiveListener {
            // Only one listener is attached at a time. The previous one is dropped before the new
            // one registers.
            instance?.run {
                lifecycleHandler.removeListener(this)
            }
            RunOnActiveListener(lifecycleHandler, runnable).run {
                lifecycleHandler.addListener(this)
                // Replays the current state, so the runnable runs at once when the machine is
                // already ACTIVE.
                lifecycleHandler.getState().also { state -> onStateEntered(state) }
                instance = this
            }

            return checkNotNull(instance)

        }
    }

    override fun onStateEntered(state: LifecycleStateMachine.State) {
        when (state) {
            LifecycleStateMachine.State.ACTIVE -> {
                runnable.run()
                // After the first run the listener detaches, so later entries into ACTIVE do not
                // rerun the runnable.
                handler.removeListener(this)
            }
            else -> Unit
        }
    }
}
