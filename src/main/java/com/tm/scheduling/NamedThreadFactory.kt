/*
 * Names each thread name plus " #" and a counter from 0, e.g. "NPIOThread #0", then "NPIOThread
 * #1".
 */
package com.tm.scheduling

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory(private val name: String) : ThreadFactory {
    private val threadCounter = AtomicInteger()

    override fun newThread(r: Runnable): Thread {
        return Thread(r, name + " #" + threadCounter.andIncrement)
    }
}
