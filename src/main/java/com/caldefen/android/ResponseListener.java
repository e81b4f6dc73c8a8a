package com.caldefen.android;

/**
 * Callback with three outcomes. Only failure carries a value: the response code.
 */
public interface ResponseListener {
    void onCancel();

    void onFailure(int responseCode);

    void onSuccess();
}
