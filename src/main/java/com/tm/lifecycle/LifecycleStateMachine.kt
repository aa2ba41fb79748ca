/*
 * Implements a fixed lifecycle as a graph with one node per State, where each node maps events to
 * the next node. handleEvent follows the current node's transition for an event. When there is
 * one, listeners hear the old state exited and then the new state entered. When there is none, the
 * state stays as it is and listeners hear onIdle. The factory builds the graph starting at UNKNOWN
 * and registers one listener before any event arrives.
 */
package com.tm.lifecycle

import androidx.annotation.WorkerThread
import java.util.ArrayList
import java.util.Collections
import java.util.EnumMap

class LifecycleStateMachine {

    enum class Event {
        ACTIVATE,
        MONITOR_STARTED,
        DEACTIVATE,
        HEARTBEAT
    }

    enum class State {
        UNKNOWN,
        STARTING,
        ACTIVE,
        INACTIVE,
        HEARTBEAT
    }

    /**
     * A later addTransition for the same event replaces the earlier destination.
     */
    class StateNode(private val state: LifecycleStateMachine.State) {

        private val transitions = EnumMap<Event, StateNode>(Event::class.java)

        fun getTransition(eventType: Event): StateNode? = transitions[eventType]

        fun getState(): State = state

        fun addTransition(eventType: Event, destination: StateNode) {
            transitions[eventType] = destination
        }
    }

    interface StateListener {
        @WorkerThread
        fun onIdle()

        @WorkerThread
        fun onStateExited(state: State)

        @WorkerThread
        fun onStateEntered(state: State)
    }

    companion object StateMachineFactory {

        /**
         * Example: UNKNOWN plus ACTIVATE leads to STARTING, and only MONITOR_STARTED leads from
         * STARTING to ACTIVE. Any other event in STARTING just triggers onIdle. No transition
         * leads back to UNKNOWN.
         */
        fun create(listener: StateListener) =
                Builder(State.UNKNOWN, listener)
                .addTransition(State.UNKNOWN, Event.ACTIVATE,          State.STARTING)
                .addTransition(State.UNKNOWN, Event.DEACTIVATE,        State.INACTIVE)
                .addTransition(State.UNKNOWN, Event.HEARTBEAT,         State.HEARTBEAT)
                .addTransition(State.INACTIVE, Event.ACTIVATE,         State.STARTING)
                .addTransition(State.INACTIVE, Event.HEARTBEAT,        State.HEARTBEAT)
                .addTransition(State.ACTIVE, Event.DEACTIVATE,         State.INACTIVE)
                .addTransition(State.ACTIVE, Event.HEARTBEAT,          State.HEARTBEAT)
                .addTransition(State.STARTING, Event.MONITOR_STARTED,  State.ACTIVE)
                .addTransition(State.HEARTBEAT, Event.DEACTIVATE,      State.INACTIVE)
                .addTransition(State.HEARTBEAT, Event.ACTIVATE,        State.STARTING)
                .addTransition(State.HEARTBEAT, Event.HEARTBEAT,       State.HEARTBEAT)
                .build()

    }

    private val listeners = Collections.synchronizedList(arrayListOf<StateListener>())
    private lateinit var currentNode: StateNode

    /**
     * Callbacks iterate over a copy taken under the list's lock, so a listener that removes itself
     * mid-callback, as LifecycleStateAdapter does, leaves the loop intact.
     */
    private fun snapshotListeners() = synchronized(listeners) { ArrayList(listeners) }

    private fun notifyStateEntered(state: State) {
        snapshotListeners().forEach { it.onStateEntered(state) }
    }

    private fun notifyStateExited(state: State) {
        snapshotListeners().forEach { it.onStateExited(state) }
    }

    private fun notifyBecameIdle() {
        snapshotListeners().forEach { it.onIdle() }
    }

    /**
     * Synchronized on the machine, so events are handled one at a time and listener callbacks run
     * on the caller's thread while the lock is held.
     */
    @Synchronized
    fun handleEvent(eventType: Event) {

        when (val transitionNode = currentNode.getTransition(eventType)) {
            null -> notifyBecameIdle()
            else -> {
                notifyStateExited(currentNode.getState())
                // currentNode changes between the two notifications, so onStateExited listeners
                // still see the old state through getState.
                currentNode = transitionNode
                notifyStateEntered(transitionNode.getState())
            }
        }
    }

    fun addListener(listener: StateListener) {
        listeners.add(listener)
    }

    fun getState(): State = currentNode.getState()

    fun removeListener(listener: StateListener) {
        listeners.remove(listener)
    }

    class Builder internal constructor(initialState: State,
                                       private val defaultListener: StateListener) {

        private val nodes = EnumMap<State, StateNode>(State::class.java)
        private val initialNode = StateNode(initialState).apply { nodes[initialState] = this }

        fun addTransition(from: State, event: Event, to: State) = apply {

            // Nodes are created the first time a state is named at either end, so each state maps
            // to one shared node.
            val fromNode = nodes[from] ?: StateNode(from).apply { nodes[from] = this }

            val toNode = nodes[to] ?: StateNode(to).apply { nodes[to] = this }

            fromNode.addTransition(event, toNode)
        }

        fun build(): LifecycleStateMachine {
            val stateMachine = LifecycleStateMachine()
            // currentNode is lateinit, so a machine only becomes usable through build().
            stateMachine.currentNode = initialNode
            stateMachine.listeners.add(defaultListener)
            return stateMachine
        }
    }

    /**
     * Subclasses need only onStateEntered, because the idle and exit callbacks do nothing.
     */
    abstract class NoOpStateListener : StateListener {
        override fun onIdle() = Unit

        override fun onStateExited(state: State) = Unit
    }
}
