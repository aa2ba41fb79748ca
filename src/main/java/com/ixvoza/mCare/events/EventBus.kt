/*
 * Process-wide publish/subscribe hub: post pushes any object to current subscribers only, and
 * observeEvents filters that stream by class.
 */
package com.ixvoza.mCare.events

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable

object EventBus {

    private val publisher: PublishRelay<Any> = PublishRelay.create()

    @JvmStatic
    fun <T> observeEvents(eventType: Class<T>): Observable<T> {
        return publisher.ofType(eventType)
    }

    @JvmStatic
    fun post(event: Any) {
        publisher.accept(event)
    }
}
