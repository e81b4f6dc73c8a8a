/*
 * A Runnable that sends one HTTP GET to the url given at construction, but only when Utility
 * reports a network connection. The request goes through a SecureHttpClient, cast to
 * DefaultHttpClient, with a BasicResponseHandler. run returns nothing, so callers see only the
 * side effects of the request. Protocol and I/O failures are caught and end the run quietly. Its
 * strings come from decodeString.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.secure.net.SecureHttpClient;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpFetchTask implements Runnable {

    public VGuardManager manager;

    /**
     * The GET target. HttpGet is built from it before the network check, so an invalid URI throws
     * IllegalArgumentException from run even when offline.
     */
    public String url;

    public static final byte[] encodedStrings = {16, -22, -41, 85, -10, -1, 16, -9, -5, 23, -10, 3, 2, 11, 4, -15, 13, -3, 9, 73,
            -82, 7, 81, 17, -44, 22, -15, 16, 25, -18, -11, 15, -4, 4, -11};

    public HttpFetchTask(VGuardManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }

    @Override
    public final void run() {
        HttpGet get = new HttpGet(url);

        // Without a network connection, run stops here and no request or decode happens.
        if (Utility.isNetworkAvailable(VGuardManager.getContext())) {
            BasicResponseHandler handler = new BasicResponseHandler();
            // execute blocks the running thread until the response is read. BasicResponseHandler
            // throws HttpResponseException, a ClientProtocolException, for status codes of 300 or
            // more, so those land in the first catch.
            try {
                decodeString(encodedStrings[5] + 1, encodedStrings[5] + 1, encodedStrings[5] + 1 | 19).intern();

                new StringBuilder().append(decodeString(encodedStrings[5] + 1, encodedStrings[21], encodedStrings[16]).intern()).append(url);

                ((DefaultHttpClient) new SecureHttpClient()).execute(get, handler);
            } catch (ClientProtocolException e) {
                // Both catch blocks make the same calls, so a protocol error and an I/O failure
                // end the same way.
                decodeString(encodedStrings[5] + 1, encodedStrings[5] + 1, encodedStrings[5] + 1 | 19).intern();

                decodeString(-encodedStrings[5], -encodedStrings[5] + 5, encodedStrings[5] + 1).intern();
            } catch (IOException e) {
                decodeString(encodedStrings[5] + 1, encodedStrings[5] + 1, encodedStrings[5] + 1 | 19).intern();

                decodeString(-encodedStrings[5], -encodedStrings[5] + 5, encodedStrings[5] + 1).intern();
            }
        }
    }

    // Decodes an obfuscated string from encodedStrings.
    public static String decodeString(int codeIndex, int key, int add) {
        // The length is key + 7, and the first char is 99 - codeIndex * 13. Each later char
        // subtracts the table byte and adds 2. The cursor starts at 22 - add but is incremented
        // before each read, so the first byte read is at 23 - add.
        int loopCount = key + 7;
        int startLength = 99 - codeIndex * 13;
        int codeIndexCopy = 22 - add;
        byte[] decodedArray = new byte[loopCount];
        int index2 = 0;
        while (true) {
            decodedArray[index2++] = (byte)startLength;
            if (index2 == loopCount) {
                return new String(decodedArray, 0);
            }
            ++codeIndexCopy;
            startLength = startLength - encodedStrings[codeIndexCopy] + 2;
        }
    }
}
