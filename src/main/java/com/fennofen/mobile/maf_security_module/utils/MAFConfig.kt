package com.fennofen.mobile.maf_security_module.utils

object MAFConfig {
    /**
     * Timeouts in seconds for each server connection phase.
     */
    const val SERVER_CONNECT_TIMEOUT: Long =  60L
    const val SERVER_WRITE_TIMEOUT: Long =  60L
    const val SERVER_READ_TIMEOUT: Long =  60L
    /**
     * File name of the encrypted preferences; changing it loses previously stored values.
     */
    const val MAF_STORAGE: String = "MAFSecurityModule.sharedprefs"

    /**
     * The gateway base URL: the setting "maf.gateway.url" when given (a gateway on this machine),
     * else the host named by the caller.
     */
    fun gatewayUrl(url: String): String = System.getProperty("maf.gateway.url") ?: url
}
