package com.caldefen.android.internal.vguard.cache;

/**
 * A report waiting in the offline queue: its row id, its kind and the URL it is posted to, with
 * the body to post.
 */
public class HttpRequest {
    /**
     * The request table's row id; deleteRequest matches on this alone.
     */
    public long id;
    public String type;
    public String url;
    public String body;

    public HttpRequest(long id, String type, String url, String body) {
        this.id = id;
        this.type = type;
        this.url = url;
        this.body = body;
    }
}
