// Stand-in for CurlLoggerInterceptor of curl-logger (com.github.grapesnberries, JitPack only, not served here):
// an OkHttp interceptor that logs each request as the curl command that would repeat it.
package com.grapesnberries.curllogger;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class CurlLoggerInterceptor implements Interceptor {
    private final String tag;

    public CurlLoggerInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder curl = new StringBuilder("curl -X ").append(request.method());
        for (String name : request.headers().names()) {
            curl.append(" -H \"").append(name).append(": ").append(request.header(name)).append('"');
        }
        RequestBody body = request.body();
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            curl.append(" -d '").append(buffer.readUtf8()).append('\'');
        }
        curl.append(" \"").append(request.url()).append('"');
        Log.d(tag, curl.toString());
        return chain.proceed(request);
    }
}
