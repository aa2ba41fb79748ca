/*
 * Lets a subclass receive push tokens and push messages from both Firebase and Huawei Push Kit
 * through three abstract callbacks. Building any subclass subscribes to the app EventBus for
 * ServiceEvent, FirebaseMessageEvent and RemoteMessageEvent, which the two messaging services
 * post, and delivers each event on an RxJava io thread. The subscriptions start in the base init
 * block, so a callback can run before the subclass's own properties are initialised.
 */
package com.ixvoza.mCare.cloud.messaging

import com.huawei.hms.push.RemoteMessage
import com.ixvoza.mCare.events.EventBus
import com.ixvoza.mCare.events.FirebaseMessageEvent
import com.ixvoza.mCare.events.RemoteMessageEvent
import com.ixvoza.mCare.events.ServiceEvent
import com.ixvoza.mbe.sdk.ServiceType
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class BaseEventSubscriber {

    private var tokenDisposable: Disposable? = null
    private var firebaseMessageDisposable: Disposable? = null
    private var hmsMessageDisposable: Disposable? = null

    init {
        tokenDisposable?.dispose()
        tokenDisposable = EventBus.observeEvents(ServiceEvent::class.java)
            .observeOn(Schedulers.io())
            .subscribe { onTokenReceived(it.serviceName, it.serviceType) }

        firebaseMessageDisposable?.dispose()
        firebaseMessageDisposable = EventBus.observeEvents(FirebaseMessageEvent::class.java)
            .observeOn(Schedulers.io())
            .subscribe { onFirebaseMessage(it.firebaseMessage) }

        hmsMessageDisposable?.dispose()
        hmsMessageDisposable = EventBus.observeEvents(RemoteMessageEvent::class.java)
            .observeOn(Schedulers.io())
            .subscribe { onHmsMessage(it.message) }
    }

    /**
     * token is the event's serviceName, and serviceType says which push service issued it,
     * PUSH_KIT or FIREBASE as posted by the services here.
     */
    abstract fun onTokenReceived(token: String?, serviceType: ServiceType?)
    abstract fun onFirebaseMessage(message: com.google.firebase.messaging.RemoteMessage?)
    abstract fun onHmsMessage(message: RemoteMessage?)
}
