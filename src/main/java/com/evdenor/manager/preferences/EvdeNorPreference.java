package com.evdenor.manager.preferences;

/**
 * A declared preference: key, label, type and its stored value (null until set).
 */
public final class EvdeNorPreference {
    public enum Type { STRING, NUMBER, BOOLEAN }

    private final String key;
    private final String label;
    private final Type type;
    private final Object value;

    /**
     * Nothing is checked here; value is kept as given and is not matched against type.
     */
    public EvdeNorPreference(String key, String label, Type type, Object value) {
        this.key = key;
        this.label = label;
        this.type = type;
        this.value = value;
    }

    public String getKey() { return key; }
    public String getLabel() { return label; }
    public Type getType() { return type; }
    public Object getValue() { return value; }
}
