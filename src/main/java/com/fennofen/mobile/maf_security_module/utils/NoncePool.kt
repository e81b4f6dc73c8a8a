/*
 * Buffers nonces taken from successful responses in a FIFO queue capped at 1024 and hands them out
 * one at a time, with getNonce returning an empty string when none remain.
 */
package com.fennofen.mobile.maf_security_module.utils

import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

import kotlin.jvm.JvmStatic

object NoncePool {
    private var nonceList: BlockingQueue<String> =  LinkedBlockingQueue(1024)

    @JvmStatic
    fun setNonce(nonce: String) {
        nonceList.add(nonce)
    }

    @JvmStatic
    fun getNonce(): String {
        return if(!nonceList.isEmpty()) nonceList.poll() else ""
    }

    @JvmStatic
    fun isFreeNonceAvailable(): Boolean {
        return !nonceList.isEmpty()
    }
}
