/*
 * Keeps a view model's session in step with the app event bus. On construction it subscribes to
 * SessionEvent and SessionEndEvent. For each event it replaces the stored session and then calls
 * the matching open hook; onCleared disposes both subscriptions.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import androidx.lifecycle.ViewModel
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.SessionEndEvent
import com.ixvoza.mCare.events.SessionEvent
import io.reactivex.disposables.Disposable

abstract class SessionViewModel(protected val application: Application, session: Session) : ViewModel() {

    /**
     * Only the two event handlers reassign this, so subclasses can read it but cannot set it.
     */
    protected var session: Session = session
        private set

    private val sessionChangedSubscription: Disposable
    private val userDataSubscription: Disposable


    init {
        sessionChangedSubscription = EventBus.observeEvents(SessionEvent::class.java).subscribe { sessionEvent -> handleSessionChanged(this, sessionEvent) }
        userDataSubscription = EventBus.observeEvents(SessionEndEvent::class.java).subscribe { sessionEvent -> handleUserDataChanged(this, sessionEvent) }
    }

    private fun handleSessionChanged(viewModel: SessionViewModel, sessionEvent: SessionEvent) {
        viewModel.session = sessionEvent.session
        // The field is updated before the hook runs, so an override sees the new session both in
        // the argument and in session.
        viewModel.onSessionChanged(sessionEvent.session)
    }
    private fun handleUserDataChanged(viewModel: SessionViewModel, sessionEvent: SessionEndEvent) {
        viewModel.session = sessionEvent.session
        viewModel.onUserDataChanged(sessionEvent.session)
    }

    open fun onSessionChanged(newSession: Session) {
        //Default implementation
    }

    open fun onUserDataChanged(session: Session) {
        //Default implementation
    }

    override fun onCleared() {
        // Each subscription's lambda captures this view model, so disposing stops hooks from
        // running after it is cleared.
        sessionChangedSubscription.dispose()
        userDataSubscription.dispose()
        super.onCleared()
    }
}
