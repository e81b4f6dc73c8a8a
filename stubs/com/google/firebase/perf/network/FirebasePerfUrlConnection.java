// Stand-in for com.google.firebase:firebase-perf (not served here): instrument(connection), which the secure HTTP
// client wraps around each URLConnection. Nothing is measured; the connection is handed back as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {}

    public static Object instrument(Object connection) {
        return connection;
    }
}
