package com.evdenor.manager;

/**
 * Outcome of one rich content request, keyed by the message id.
 */
public interface PIOMCRichContentListener {
    void onSuccess(String messageId, String richContent);

    void onFailure(String messageId, PIOMCMessageError error);
}
