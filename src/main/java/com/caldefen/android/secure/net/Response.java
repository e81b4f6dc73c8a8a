package com.caldefen.android.secure.net;

import java.util.List;
import java.util.Map;

/**
 * The answer of a SecureHttpUrlConnection request: body, headers and status code.
 */
public class Response {
    /**
     * Raw body bytes; no charset is applied.
     */
    public byte[] response;
    public Map<String, List<String>> headers;
    public int responseCode;

    public Response() {
    }
}
