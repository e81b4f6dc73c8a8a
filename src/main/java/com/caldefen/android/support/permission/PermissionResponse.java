/*
 * Pairs permission names with their grant codes, matched by index. isGranted reduces the codes to
 * one yes or no answer. toString lists each name followed by its code, using short separators
 * rebuilt by decodeResponseString.
 */
package com.caldefen.android.support.permission;

import android.content.pm.PackageManager;

/**
 * Class to hold the response of the permission request.
 */
public class PermissionResponse {
    public String[] mPermission;
    public int[] mGrantResult;
    public int mRequestCode;

    public PermissionResponse(String[] permission, int[] grantResult) {
        this.mPermission = permission;
        this.mGrantResult = grantResult;
    }

    public int[] getGrantResult() {
        return mGrantResult;
    }

    public String[] getPermission() {
        return mPermission;
    }

    /**
     * Needs a non-null, non-empty grant array, and is then true only if every entry is
     * PERMISSION_GRANTED. The names are not consulted, so a one-entry GRANTED array counts as
     * fully granted for any number of names.
     */
    public boolean isGranted() {
        if (mGrantResult != null) {
            if (mGrantResult.length > 0) {
                for (int index = 0; index < mGrantResult.length; index++) {
                    if (mGrantResult[index] != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (mPermission != null) {
            int index = 0;
            for (String permissionName : mPermission) {
                // Entries after the first get an extra leading separator, while the first gets
                // only the trailing one.
                if(stringBuilder.length() > 0){
                    // keySeed & 3 is 1 for 0x3d, so the trailing separator is built with 1 for all
                    // three arguments.
                    stringBuilder.append(decodeResponseString(0, 0, 0).intern() + permissionName + decodeResponseString(keySeed & 3, keySeed & 3, keySeed & 3).intern());
                }else{
                    stringBuilder.append(permissionName + decodeResponseString(keySeed & 3, keySeed & 3, keySeed & 3).intern());
                }
                if(mGrantResult != null){
                    // A grant array shorter than the name list throws on the missing index. The
                    // exception is swallowed and that name is printed without a code.
                    try{
                        stringBuilder.append(mGrantResult[index] + "");
                    }catch (Exception ex){}
                }
                index++;
            }
        }
        return stringBuilder.toString();
    }
    // Decodes a string from the encoded byte table.
    public static String decodeResponseString(int d, int key, int seed) {
        int baseVal = 5;
        int buffLen = 2 + seed;
        int position = baseVal - (key*2);
        byte[] strBuff = new byte[buffLen];
        int last = buffLen - 1;
        int value = 44 - (d * 12);
        if (encodedBytes == null) {
            value = last - value;
        }
        int count = 0;
        while(true){
            strBuff[count] = (byte) value;
            if(count == last){
                break;
            }else{
                position++;
                value -= encodedBytes[position];
                count++;
            }
        }

        return new String(strBuff, 0);
    }
    public static final byte[] encodedBytes = new byte[]{104, -105, 32, 24, -26, 26, 12};
    public static int keySeed = 0x3d;
}
