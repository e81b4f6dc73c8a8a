/*
 * Extra field rule bundling a list of values, a negated flag and a message; the type argument
 * fills the second ExtraField constructor parameter, and the values list is stored by reference,
 * not copied.
 */
package ixrerex.validation;

import java.util.ArrayList;

public class ValueRule extends ExtraField {

    public String message;
    public boolean negated;
    public ArrayList<String> values;

    public ValueRule(String name, String type, ArrayList<String> values, boolean negated, String message) {
        super(name, type);
        this.values = values;
        this.negated = negated;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public boolean isNegated() {
        return negated;
    }
}
