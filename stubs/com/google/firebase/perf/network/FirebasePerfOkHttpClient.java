// Stand-in for com.google.firebase:firebase-perf (not served here): the OkHttp wrappers that the payment SDK calls.
// The call runs as it is; the request's time is logged instead of uploaded.
package com.google.firebase.perf.network;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    private static final String TAG = "FirebasePerformance";

    private FirebasePerfOkHttpClient() {}

    public static Response execute(Call call) throws IOException {
        long start = SystemClock.elapsedRealtime();
        Response response = call.execute();
        Log.d(TAG, call.request().url() + " answered " + response.code() + " in " + (SystemClock.elapsedRealtime() - start) + " ms");
        return response;
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
