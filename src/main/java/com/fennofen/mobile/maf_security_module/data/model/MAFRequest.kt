/*
 * Bundles a scheduled call's module, its config map and the JavaScript promise waiting for its
 * result.
 */
package com.fennofen.mobile.maf_security_module.data.model

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap

data class MAFRequest(
        val module: String,
        val config: ReadableMap,
        val promise: Promise
)
