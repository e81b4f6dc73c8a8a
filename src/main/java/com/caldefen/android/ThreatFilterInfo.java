package com.caldefen.android;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * ThreatInfo for Filtering Purposes
 * 
 */
public final class ThreatFilterInfo extends ThreatInfo {
	/**
	 * Table for decodeString; reads start at index 5 + i2.
	 */
	public static final byte[] encodedRules = {21, -52, -23, -128, 49, 43, -7, -11, -19, -1, -15, 12, -22, -8, -75, 75, -20, -9, -5, -3, 6, -24, 6, -6, -64, -33, -4, -26, 9, -64, -33, 68, 23, -10, -12, -16, 6, -59, -33, 49, 43, -7, -11, -19, -1, -15, 12, -22, -8, -75, 73, -22, -5, 1, -17, -1, -9, 7, -64, -33, 49, 43, -7, -11, -19, -1, -15, 12, -22, -8, -75, 76, -21, 6, -3, -20, -13, -5, 7, -64, -33, -3, -26, 9, -64, -33, 13, 3, -20, -11, 12};
	/**
	 * Mutable; toString masks with it, so changing it changes the decoded separators.
	 */
	public static int flags = 230;
    public String label;
    public HashSet packages;
    public HashSet hashes;
    public HashSet classNames;

    /**
     * Constructor to create a threat information for filtering purposes
     * @param packageName: String variable for package name
     * @param appName: Application name
     * @param hash: Hash information
     * @param label: Label for the Threat
     * @param classNames: Classes to be filtered
     * @param hashes: Hashes to be filtered
     * @param packages: Packages to be filtered
     */
    public ThreatFilterInfo(final String packageName, final String appName, final String hash, final String label, final List classNames, final List hashes, final List packages) {
        // The lists are copied into sets, so duplicates collapse and later changes to the lists
        // are not seen. A null list throws.
        super(packageName, appName, hash);
        this.label = label;
        this.classNames = new HashSet(classNames.size());
        this.classNames.addAll(classNames);
        this.hashes = new HashSet(hashes.size());
        this.hashes.addAll(hashes);
        this.packages = new HashSet(packages.size());
        this.packages.addAll(packages);
    }

    /**
     * Check if the packages matches with filtering information
     * @param str: String to check
     * @return boolean
     */
    public final boolean matchesPackage(final String str) {
        // Matches by substring, not equality: an empty entry matches every string, and a short one
        // matches any string containing it.
        final Iterator<String> iterator = packages.iterator();
        while (iterator.hasNext()) {
            final String entry = iterator.next();
            // Decoded strings and the builder in this loop are discarded; only contains decides
            // the result.
            decodeString(encodedRules[53] - 1, (encodedRules[53] - 1) | 81, encodedRules[15]);
            new StringBuilder().append(decodeString(encodedRules[53] - 1, encodedRules[71], 105)).append(entry);
            if (str.contains(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the hash matches with filtering information
     * @param str: String to check
     * @return boolean
     */
    public final boolean matchesHash(final String str) {
        // Same substring rule as matchesPackage, applied to hashes.
        final Iterator<String> iterator = hashes.iterator();
        while (iterator.hasNext()) {
            final String entry = iterator.next();
            decodeString(encodedRules[53] - 1, (encodedRules[53] - 1) | 81, encodedRules[15]);
            new StringBuilder().append(decodeString(encodedRules[53] - 1, encodedRules[0], 106)).append(entry);
            if (str.contains(entry)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        // Appends the label and the sizes of the three sets, not their contents.
        return (super.toString() + decodeString(encodedRules[87], -encodedRules[27], encodedRules[53]-1) + label + decodeString(-encodedRules[35], flags & 59, encodedRules[53]-1) + classNames.size() + decodeString(-encodedRules[35], -encodedRules[35] | 39, encodedRules[53]-1) + hashes.size() + decodeString(-encodedRules[54], encodedRules[9], encodedRules[9] + 1) + packages.size()).intern();
    }
    
    /**
     * Length is 6 + i, first byte 9 + i3; the index starts at 4 + i2 and is incremented before
     * each read, then each byte adds that entry plus 7.
     */
    public static String decodeString(int i, int i2, int i3) {
        byte[] toStringBytes;
        int i4;
        int i5 = 9 + i3;
        int i6 = 6 + i;
        byte[] bArr = encodedRules;
        int i7 = 4 + i2;
        toStringBytes = new byte[i6];
        int i8 = i6 + -1;
        i6 = 0;
         loop0:while (true) {
            toStringBytes[i6] = (byte) i5;
            if (i6 == i8) {
                break ;
            }
            i7++;
            i4 = (i5 + bArr[i7])+7;
            i6++;
            i5 = i4;
       }
        return new String(toStringBytes, 0).intern();
    }
}
