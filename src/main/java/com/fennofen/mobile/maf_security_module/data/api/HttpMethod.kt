package com.fennofen.mobile.maf_security_module.data.api

/**
 * HTTP REST API methods
 */
enum class HttpMethod {
    /**
     * ApiService declares GET, POST and PUT calls.
     */
    GET,
    POST,
    PUT,
    DELETE
}
