/*
 * Extends the session-tracking base with a NotificationRepository that subclasses reach through a
 * protected property.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.model.NotificationRepository

abstract class RepositoryViewModel
constructor(application: Application, session: Session, protected val repository: NotificationRepository) : SessionViewModel(application, session)
