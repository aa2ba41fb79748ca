package com.ixvoza.mCare.events

import com.jakewharton.rxrelay2.a_2
import io.reactivex.Observable

object EventBus {

    private val publisher: a_2<Any> = a_2.q()

    @JvmStatic
    fun <T> observeEvents(eventType: Class<T>): Observable<T> {
        return publisher.ofType(eventType)
    }

    @JvmStatic
    fun post(event: Any) {
        publisher.accept(event)
    }
}
