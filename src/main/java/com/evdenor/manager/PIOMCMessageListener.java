package com.evdenor.manager;

import java.util.List;

/**
 * Outcome of one message centre request; both callbacks name the centre.
 */
public interface PIOMCMessageListener {
    void onSuccess(String messageCenterName, List<PIOMCMessage> messages);

    void onFailure(String messageCenterName, PIOMCMessageError error);
}
