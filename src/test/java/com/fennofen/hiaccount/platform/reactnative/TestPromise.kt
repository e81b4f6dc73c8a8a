package com.fennofen.hiaccount.platform.reactnative

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/**
 * The promise React Native hands a module: it keeps the value or the rejection.
 */
class TestPromise : Promise {
    /**
     * Counted down by the first resolve or reject, which releases await.
     */
    private val settled = CountDownLatch(1)
    var value: Any? = null
    var error: Any? = null

    /** Waits for the answer, running the main looper meanwhile; fails after ten seconds. */
    fun await(): Any? {
        val end = System.currentTimeMillis() + 10_000
        // Short waits with the main looper idled between them, because a module may settle the
        // promise from a task posted to the main thread. Blocking on the latch alone would never
        // run that task.
        while (!settled.await(20, TimeUnit.MILLISECONDS)) {
            ShadowLooper.idleMainLooper()
            check(System.currentTimeMillis() < end) { "promise not settled" }
        }
        // A rejection fails the calling test, keeping the Throwable as cause when there is one.
        error?.let { throw AssertionError("rejected: $it", it as? Throwable) }
        return value
    }

    override fun resolve(value: Any?) { this.value = value; settled.countDown() }
    /**
     * A null reason is stored as "rejected", so the null check in await never takes a rejection
     * for a resolve.
     */
    private fun fail(e: Any?) { error = e ?: "rejected"; settled.countDown() }
    /**
     * Each overload passes on the most telling thing it has: the throwable first, else the
     * message, else the code.
     */
    override fun reject(code: String, message: String?) = fail(message)
    override fun reject(code: String, throwable: Throwable?) = fail(throwable)
    override fun reject(code: String, message: String?, throwable: Throwable?) = fail(throwable ?: message)
    override fun reject(throwable: Throwable) = fail(throwable)
    override fun reject(throwable: Throwable, userInfo: WritableMap) = fail(throwable)
    override fun reject(code: String, userInfo: WritableMap) = fail(code)
    override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap?) = fail(throwable)
    override fun reject(code: String, message: String?, userInfo: WritableMap) = fail(message)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = fail(throwable ?: message)
    @Deprecated("") override fun reject(message: String) = fail(message)
}
