package renverex.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * What a ReflectionHelper scan found: the names of the checks that answered true.
 */
public class ScanResults {
    /**
     * Kept in the order the checks answered true; a repeated scan adds its name again.
     */
    public final Collection<String> findings = new ArrayList<>();
}
