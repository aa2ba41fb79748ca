/*
 * Picks up to three highlight notifications from the repository's list for the highlights screen.
 * Each read of highlights maps the repository's LiveData through takeHighlights. That function
 * chains three predicate objects lazily and keeps the first three survivors in their original
 * order.
 */
package com.ixvoza.mCare.ui.models

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.ixvoza.mCare.Session
import com.ixvoza.mCare.model.NbaNotification
import com.ixvoza.mCare.model.NbaNotification2
import com.ixvoza.mCare.model.NotificationProduct
import com.ixvoza.mCare.model.NotificationRepository
import com.ixvoza.mCare.model.types.AppScreen

class HighlightsViewModel(application: Application, session: Session, repository: NotificationRepository)
    : NotificationViewModel2(application, session, repository) {

    override val nbaAppContainer: AppScreen get() {
        return AppScreen.HIGHLIGHTS
    }

    /**
     * The getter runs on every access and returns a new mapped LiveData each time, so an observer
     * should keep the instance it reads.
     */
    val highlights : LiveData<List<NotificationProduct>>
        get() = repository.getNotifications().map {
            takeHighlights(it)
        }

    private fun takeHighlights(notifications: List<NotificationProduct>): List<NotificationProduct> {
        // Items must be unread and of an NBA type, and an NbaNotification2 survives only with
        // order exactly 1f. For example, five unread offers where the second is an
        // NbaNotification2 with order 2f give the first, third and fourth.
        return notifications.asSequence().filter(UnreadFilter).filter(OfferFilter).filterNot(NonDefaultOrderFilter).toList().take(3)
    }

    private object OfferFilter : (NotificationProduct)->Boolean {

        override fun invoke(notification: NotificationProduct): Boolean {
            return notification is NbaNotification || notification is NbaNotification2
        }

    }

    private object UnreadFilter : (NotificationProduct)->Boolean {

        override fun invoke(notification: NotificationProduct): Boolean {
            return notification.isUnread
        }

    }

    private object NonDefaultOrderFilter : (NotificationProduct)->Boolean {

        override fun invoke(notification: NotificationProduct): Boolean {
            return  notification is NbaNotification2 && notification.getOrder() != 1f
        }

    }

}
