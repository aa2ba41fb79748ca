/*
 * A notification view model that differs from NotificationViewModel2 only in reporting
 * AppScreen.NOTIFICATIONS as its nbaAppContainer.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.model.NotificationRepository
import com.ixvoza.mCare.model.types.AppScreen

class NotificationsViewModel2(application: Application,
                              session: Session,
                              repository: NotificationRepository) :
        NotificationViewModel2(application, session, repository) {

    // -----------------------------------------------

    private val notificationsType: AppScreen = AppScreen.NOTIFICATIONS

    /**
     * The getter returns the fixed field, so every read yields AppScreen.NOTIFICATIONS whatever
     * the constructor arguments are.
     */
    override val nbaAppContainer: AppScreen get() {
        return notificationsType
    }

// -----------------------------------------------
}
