/*
 * Extra field that carries a compiled regex and the capture-group index to use with it; name and
 * value go to the ExtraField constructor.
 */
package ixrerex.validation;

import java.util.regex.Pattern;

public class PatternRule extends ExtraField {

    public int groupIndex = -1;
    public Pattern pattern = null;

    public PatternRule(String name, String value, int groupIndex, Pattern pattern) {
        super(name, value);
        this.groupIndex = groupIndex;
        this.pattern = pattern;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public Pattern getPattern() {
        return pattern;
    }
}
