/*
 * Keeps the values shared across the permission flow. These are named string keys, the code 127
 * that PermissionRequest, its receiver and VGuardPermissionActivity all compare against, and a
 * byte table with a routine that rebuilds strings from it.
 */
package com.caldefen.android.support.permission;

/**
 * Constant class contains the request information to {@link VGuardPermissionActivity}
 */
public class Const {
    public static final String RESULT_RECEIVER = "result_receiver";

    public static final String PERMISSIONS_ARRAY = "permissions_array";

    public static final String REQUEST_CODE = "request_code";

    public static final String GRANT_RESULT = "grant_result";

    public static final String TRNSP_ACTIVITY_NOT_FOUND = "trns_activity_not_found";

    public static final String INVALID_ARGS = "invalid_args";

    /**
     * Serves both as the request code handed to the activity and as the result code the receiver
     * accepts. Results carrying any other code are ignored.
     */
    public static final int DEFAULT_CODE = 127;

    public static int keySeed = 0xab;
    public static final byte[] encodedBytes = new byte[]{3,-120,0,-53,-10,14,-4,-3,11,1,-9,7,0,6,-19,3,18,1,-16,25,-1,-3,6,-19,3,3,18,-10,14,-12,12,6,-25,16,2,6,-20,8,10,7,-6,-9,-12,13,5,-15,15,2,-20,5,13,-10,2,6,9,-20,12,-2,-4,-4,3,18,-10,13,-12,15,3,-8,9,-20,20,-12,-1,3,5,14,-16,14,12,-16,14,7,-20,20,-12,15,3,-8,9};

    // Decodes a string from the encoded byte table.
    public static String decodeConstString(int d, int key, int seed) {
        int baseVal = 103;
        int buffLen = 23 - key;
        int position = (77 - d);
        byte[] strBuff = new byte[buffLen];
        int value = baseVal + seed;
        if (encodedBytes == null) {
            value = position + buffLen - 1;
        }
        int count = 0;
        while(true){
            strBuff[count] = (byte) value;
            count++;
            if(count == buffLen){
                break;
            }else{
                position++;
                value += encodedBytes[position] - 1;
            }
        }

        // Each byte becomes a char in the range 0 to 255, and interning makes repeated calls share
        // one String instance.
        return(new String(strBuff, 0)).intern();
    }
}
