package com.caldefen.android;

/**
 * The six lists of the threat section of the engine configuration, in the order the config
 * gives them.
 */
public final class ThreatConfig {
    /**
     * Every list stays null until assigned, so readers must allow for null.
     */
    public String[] firstEntries;
    public String[] secondEntries;
    public String[] thirdEntries;
    public String[] fourthEntries;
    public String[] fifthEntries;
    public String[] sixthEntries;
}
