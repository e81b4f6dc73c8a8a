package com.brirevio.dataeyesdk;

/**
 * A push topic the device is registered to, and whether the user opted out of it.
 */
public class Topic {

    /**
     * Final fields. A new opt-out is stored via NotificationMgrImpl.setOptout and read back as a
     * new Topic.
     */
    public final String id;
    public final String name;
    public final boolean optout;

    Topic(String id, String name, boolean optout) {
        this.id = id;
        this.name = name;
        this.optout = optout;
    }
}
