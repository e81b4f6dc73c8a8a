/*
 * Process-wide event bus over one PublishSubject. publish pushes any object, and listen filters by
 * class, subtypes included. Subscribers get only events published after they subscribe.
 */
package com.fennofen.hiaccount.commons.event

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {
        private val publisher = PublishSubject.create<Any>()

        fun publish(event: Any) {
                publisher.onNext(event)
        }

        fun <T> listen(eventType: Class<T>): Observable<T> = publisher.ofType(eventType)
}
