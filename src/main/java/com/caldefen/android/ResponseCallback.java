package com.caldefen.android;

/**
 * Told the answer of a POST task: the body on success, or an error text.
 */
public interface ResponseCallback {
    /**
     * Called when the request fails, with an error text instead of a body.
     */
    void onError(String error);

    void onPostResponse(String response);

    void onRequestResponse(String response);

    void onSuccess(String response);
}
