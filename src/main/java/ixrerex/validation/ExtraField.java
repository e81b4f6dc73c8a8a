package ixrerex.validation;

import java.io.Serializable;

/**
 * An additional field that card scanning reads or checks, by name, with its value or type.
 */
public class ExtraField implements Serializable {

    public String name;
    public String value;

    /**
     * Both values are stored as given; neither is checked for null.
     */
    public ExtraField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
