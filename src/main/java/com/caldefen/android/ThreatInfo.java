package com.caldefen.android;

import com.caldefen.android.internal.vguard.engine.BasicThreatInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * holds information of every Threat
 * 
 */
public class ThreatInfo {
	/**
	 * An array of byte to store the encoded data
	 */
	public static final byte[] encodedData = {120, -105, 43, -90, 3, 0, 0, -20, -10, 13, 4, -19, 49, -41, 11, -18, 0, 57, 26, 12, -10, 13, 4, -19, 21, -4, -9, 11, -18, 0, -29, 7, -16, 17, -17, 9, 4, -14, 83, -84, 19, -12, -3, 11, -13, 9, -5, 7, -19, -8, -2, -5, 15, 69, -33, -35, -9, 4, -5, 5, -10, -1, 2, 17, -19, 11, -6, 1, 78, -52, -27, 0, 3, -7, -75, -20, -10, 13, 4, -19, 38, -19, -12, 8, 43, 26, 6, 0, 0, 2, 0, 0, -47, 0, 4, 3, 6, 2, -19, 11, -6, 1, 78, -84, 19, -12, -3, 11, -13, 9, -5, 7, -35, 7, -6, 11, -4, 8, 69, -84, 19, -12, -3, 11, -13, 9, -5, 7, -75, -20, -10, 13, 4, -19, 43, -37, 8, -9, 53, 26, 31, -18, 5, 0, 0, 1, 0, 0, 12, -10, 13, 4, -19, 21, -10, -5, 8, -9, -29, 0, -5, 69, -27, -23, -8, -3, 10, -16, 13, 4, -10, -20, -11, -11, 22, -17, 13, 4, 0, 0, 12, -10, 13, 4, -19, 21, -15, 13, -12, 8, -20, -10, 13, 4, -19, -71, -17, -2, -8, 10, -6, 2, 23, -19, -12, 8, 43, 26};
	/**
	 * Mutable mask used by withKey; changing it changes all masked decode arguments, including
	 * those run by the static block.
	 */
	public static int key = 115;
    /**
     * Filled once by the static block; encodedData and key are declared above it and so are set
     * before it runs.
     */
    public static HashMap<String, String> lookupTable = new HashMap<String, String>();
    
    
	/**
	 * String variable for package name
	 */
    public String packageName;
	/**
	 * Application name
	 */
    public String appName;
	/**
	 * Hash String variable for the threat information
	 */
    public String hash;
	/**
	 * String for extra information
	 */
    public String extra;

    static {
        // Each entry maps one decoded string to another; a duplicate decoded key would overwrite
        // the earlier value.
        lookupTable.put(decodeString(withKey(190), encodedData[202], withKey(463)), decodeString(-encodedData[135], encodedData[9], withKey(174)));
        lookupTable.put(decodeString(106, encodedData[202], withKey(462)), decodeString(147, encodedData[5], withKey(162)));
        lookupTable.put(decodeString(191, encodedData[202], withKey(453)), decodeString(103, encodedData[86], withKey(191)));
        lookupTable.put(decodeString(-encodedData[15], encodedData[202], withKey(448)), decodeString(encodedData[38], encodedData[166], withKey(174)));
        lookupTable.put(decodeString(encodedData[138], encodedData[202], encodedData[202] | 40), decodeString(165, encodedData[83], encodedData[83] | 32));
        lookupTable.put(decodeString(109, encodedData[202], 62), decodeString(encodedData[202] + 1, -encodedData[7], encodedData[80] + 1));
    }

    /**
     * Retrieve the information
     * @param type : The string information to retrieve
     * @return string
     */
    public static final String lookup(String type) {
    	// Returns null for any type not put by the static block.
    	type = lookupTable.get(type);
        return type;
    }

    /**
     * Create a ThreatInfo from the threat definitions entry with the given key
     * @param toString : Key of the entry
     * @return ThreatInfo, or null if it cannot be read
     */
    public static ThreatInfo fromJson(final String toString) {
        // Returns null when no key is given or no definitions are loaded yet.
        if (toString == null || AppConfig.threatDefinitions == null) {
            return null;
        }
        try {
        	int i = encodedData[5];
            // A missing entry or field throws JSONException, which becomes null below.
            final JSONObject jsonObject = AppConfig.threatDefinitions.getJSONObject(toString);
            final String string = jsonObject.getString(decodeString(176, encodedData[52], i));
            final String string2 = jsonObject.getString(decodeString(encodedData[52], -encodedData[32], i));
            final String string3 = jsonObject.getString(decodeString(-encodedData[92], -encodedData[32], i));
            return new ThreatInfo(string, string2, string3);
        }
        catch (JSONException ex) {
        	// Decoded values are discarded; the outcome is always null.
        	decodeString(encodedData[59], encodedData[24], withKey(168));
        	decodeString(encodedData[59], encodedData[24], withKey(168));
            return null;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof ThreatInfo)) {
            return false;
        }
        ThreatInfo threatInfo = (ThreatInfo)o;
        // Extra is not compared, so threats differing only in extra are equal; null fields here
        // throw.
        return this == threatInfo || (packageName.equals(threatInfo.packageName) && appName.equals(threatInfo.appName) && hash.equals(threatInfo.hash));
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, keeping equal objects equal in hash.
        return packageName.hashCode() + appName.hashCode() + hash.hashCode();
    }

    @Override
    public String toString() {
        return (decodeString(188, -encodedData[37], withKey(168)) + packageName + decodeString(encodedData[0] + 1, -encodedData[37], 107) + appName + decodeString(withKey(463), -encodedData[37], 107) + hash + decodeString(encodedData[5], encodedData[9], 107) + extra).intern();
    }

    /**
     * Retrieve the BasicThreatInfo according to the ThreadInfo
     * @return BasicThreatInfo instance
     */
    public final BasicThreatInfo toBasicThreatInfo() {
        // Picks the three-argument BasicThreatInfo when no extra is set.
        if (extra == null) {
            return new BasicThreatInfo(packageName, appName, hash);
        }
        return new BasicThreatInfo(packageName, appName, hash, extra);
    }

    /**
     * Constructor to create the Threat instance
     * @param packageName: String variable for package name
     * @param appName: Application name
     * @param hash: Hash information
     * @param extra: Extra information
     */
    public ThreatInfo(final String packageName, final String appName, final String hash, final String extra) {
        // Interning dereferences every argument, so a null argument throws NullPointerException.
        this.packageName = packageName.intern();
        this.appName = appName.intern();
        this.hash = hash.intern();
        this.extra = extra.intern();
    }

    /**
     * Constructor to create the Threat
     * @param packageName: String variable for package name
     * @param appName: Application name
     * @param hash: Hash string variable
     */
    public ThreatInfo(final String packageName, final String appName, final String hash) {
        this.packageName = packageName.intern();
        this.appName = appName.intern();
        this.hash = hash.intern();
        // Without an explicit extra, a decoded default is stored rather than null.
        this.extra = decodeString(55, encodedData[202] + 1, encodedData[80]);
    }
    
    /**
     * Masks with the current key, e.g. withKey(190) with key 115 gives 50.
     */
    private static int withKey(int data) {
    	return key & data;
    }
    
    /**
     * Length is 27 - i2, first byte 116 - i3; the index starts at 194 - i and is incremented
     * before each read, then each byte subtracts that entry.
     */
    public static String decodeString(int i, int i2, int i3) {
        byte[] toStringBytes;
        int i4;
        int i5 = 116 - i3;
        int i6 = 194 - i;
        byte[] bArr = encodedData;
        int i7 = 27 - i2;
        toStringBytes = new byte[i7];
        int i8 = 0;
        i7 += -1;
         loop0:while (true) {
            toStringBytes[i8] = (byte) i5;
            if (i8 == i7) {
                break ;
            }
            i6++;
            i4 = i5 - bArr[i6];
            i8++;
            i5 = i4;
       }
        return new String(toStringBytes, 0).intern();
    }
}
