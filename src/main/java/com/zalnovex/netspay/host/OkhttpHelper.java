/*
 * Builds OkHttp GET and POST requests from a URL string plus optional maps of query parameters,
 * headers and either form fields or a JSON string, then runs them on one shared client, either
 * blocking or by enqueueing with a callback. Each public send method first calls a private
 * builder, which returns null when the URL cannot be parsed. The synchronous methods turn that
 * null into a thrown IOException, and the asynchronous ones pass it to the callback's onFailure.
 * Null maps are skipped and null map values are sent as empty strings. Every call goes through
 * Firebase Performance's OkHttp wrapper.
 */
package com.zalnovex.netspay.host;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.quamera.nofsdk.util.Logger;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class OkhttpHelper {
    /**
     * Tag passed to Logger for every debug line from this class.
     */
    public static final String TAG = OkhttpHelper.class.getName();

    /**
     * Shared client on which every request is created via newCall; it is public and not final, so
     * replacing it changes the client used by all later calls.
     */
    public OkHttpClient client;

    public OkhttpHelper(OkHttpClient client) {
        this.client = client;
    }

    private Request generateGetRequest(String urlString, Map<String, String> params) {
        HttpUrl httpUrl = HttpUrl.parse(urlString);
        if (httpUrl == null) return null;
        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();

        // A null map adds nothing; a null value is sent as an empty value rather than dropped.
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value == null) value = "";
                httpBuilder.addQueryParameter(key, value);
            }
        }
        httpUrl = httpBuilder.build();
        return new Request.Builder().url(httpUrl).get().build();
    }

    /**
     * JSON variant: query parameters are handled as in the GET builder, headers come from the
     * header map, and jsonString becomes the POST body.
     */
    private Request generatePostRequest(String urlString, Map<String, String> queryParams, Map<String, String> header, String jsonString) {
        HttpUrl httpUrl = HttpUrl.parse(urlString);
        if (httpUrl == null) return null;
        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
        if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                String value = queryParams.get(key);
                if (value == null) value = "";
                httpBuilder.addQueryParameter(key, value);
            }
        }
        httpUrl = httpBuilder.build();

        // A null JSON string is sent as an empty body that is still tagged application/json;
        // charset=utf-8, so the POST always carries a body.
        if (jsonString == null) jsonString = "";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsonString);

        Request.Builder builder = new Request.Builder();
        if (header != null) {
            for (String key : header.keySet()) {
                String value = header.get(key);
                if (value == null) value = "";
                // addHeader appends, so a name added twice is sent with both values rather than
                // the later one replacing the earlier.
                builder.addHeader(key, value);
            }
        }

        Request request = builder.url(httpUrl)
                .post(requestBody)
                .build();
        return request;
    }

    /**
     * Form variant: URL and header handling match the JSON overload, but the body is
     * application/x-www-form-urlencoded and built from postParams; a null or empty map yields an
     * empty form body.
     */
    private Request generatePostRequest(String urlString, Map<String, String> queryParams, Map<String, String> header, Map<String, String> postParams) {
        HttpUrl httpUrl = HttpUrl.parse(urlString);
        if (httpUrl == null) return null;
        HttpUrl.Builder httpBuilder = httpUrl.newBuilder();
        if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                String value = queryParams.get(key);
                if (value == null) value = "";
                httpBuilder.addQueryParameter(key, value);
            }
        }
        httpUrl = httpBuilder.build();

        FormBody.Builder formBuilder = new FormBody.Builder();
        if (postParams != null) {
            for (String key : postParams.keySet()) {
                String value = postParams.get(key);
                if (value == null) value = "";
                formBuilder.add(key, value);
            }
        }
        RequestBody formBody = formBuilder.build();

        Request.Builder builder = new Request.Builder();
        if (header != null) {
            for (String key : header.keySet()) {
                String value = header.get(key);
                if (value == null) value = "";
                builder.addHeader(key, value);
            }
        }

        Request request = builder.url(httpUrl)
                .post(formBody)
                .build();
        return request;
    }

    private String getRequestDetails(Request request) {
        if (request == null) return null;
        StringBuilder sb = new StringBuilder();
        sb.append("Url: ").append(request.url()).append("\n");
        sb.append("Is Https: ").append(request.isHttps()).append("\n");
        sb.append("Method: ").append(request.method()).append("\n");
        sb.append("Headers:\n");
        Headers headers = request.headers();
        for (String key : headers.names()) {
            sb.append("    ").append(key).append(": ").append(headers.get(key)).append("\n");
        }
        sb.append("Body:\n");
        try {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            String body = buffer.readUtf8();
            MediaType mediaType = request.body().contentType();
            String type = null;
            if (mediaType != null) type = mediaType.toString();
            sb.append("    ").append("Type: ").append(type).append("\n");
            sb.append("    ").append("Encoded Body: ").append(body).append("\n");
            if ("application/x-www-form-urlencoded".equalsIgnoreCase(type)) {
                body = URLDecoder.decode(body, StandardCharsets.UTF_8.name());
                sb.append("    ").append("Decoded Body: ").append(body).append("\n");
            }
        } catch (IOException e) {
            sb.append("Body was null or not readable");
        }
        return sb.toString();
    }

    /**
     * On an unparseable URL, onFailure runs at once on the calling thread with a null Call, so
     * callbacks must not dereference the call there; otherwise the callback runs later on OkHttp's
     * dispatcher thread.
     */
    public void sendGetRequestAsync(String url, Map<String, String> params, Callback callback) {
        Logger.debug(TAG, "Sending async get request to: " + url);
        Request request = generateGetRequest(url, params);
        if (request == null) {
            callback.onFailure(null, new IOException("Unable to parse URL"));
            return;
        }
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), callback);
    }

    /**
     * Blocks until the response arrives; throws IOException for an unparseable URL or a network
     * failure, and the caller owns the returned Response and must close it.
     */
    public Response sendGetRequestSynchronous(String url, Map<String, String> params) throws IOException {
        Logger.debug(TAG, "Sending synchronous post request to: " + url);
        Request request = generateGetRequest(url, params);
        if (request == null) {
            throw new IOException("Unable to parse URL");
        }
        return FirebasePerfOkHttpClient.execute(client.newCall(request));
    }

    /**
     * Form-body POST with the same failure path as sendGetRequestAsync: a null Call and an
     * IOException go to onFailure when the URL cannot be parsed.
     */
    public void sendPostRequestAsync(String url, Map<String, String> queryParams, Map<String, String> headers, Map<String, String> postParams, Callback callback) {
        Request request = generatePostRequest(url, queryParams, headers, postParams);
        Logger.debug(TAG, "Sending async post request to: " + url);
        if (request == null) {
            callback.onFailure(null, new IOException("Unable to parse URL"));
            return;
        }
        Logger.debug(TAG, "Request: : " + request.toString());
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), callback);
    }

    /**
     * Blocking form POST; the caller must close the returned Response.
     */
    public Response sendPostRequestSynchronous(String url, Map<String, String> queryParams, Map<String, String> headers, Map<String, String> postParams) throws IOException {
        Logger.debug(TAG, "Sending synchronous post request to: " + url);
        Request request = generatePostRequest(url, queryParams, headers, postParams);
        if (request == null) {
            throw new IOException("Unable to parse URL");
        }
        return FirebasePerfOkHttpClient.execute(client.newCall(request));
    }

    /**
     * Blocking JSON POST; the two overloads differ only in the type of the last argument, so
     * passing a bare null there is ambiguous and needs a cast to pick one.
     */
    public Response sendPostRequestSynchronous(String url, Map<String, String> queryParams, Map<String, String> headers, String json) throws IOException {
        Logger.debug(TAG, "Sending synchronous post request to: " + url);
        Request request = generatePostRequest(url, queryParams, headers, json);
        if (request == null) {
            throw new IOException("Unable to parse URL");
        }
        return FirebasePerfOkHttpClient.execute(client.newCall(request));
    }


    /**
     * JSON POST enqueued like the form version, with the same null-Call onFailure path for an
     * unparseable URL.
     */
    public void sendPostRequestAsync(String url, Map<String, String> queryParams, Map<String, String> headers, String json, Callback callback) {
        Request request = generatePostRequest(url, queryParams, headers, json);
        Logger.debug(TAG, "Sending async post request to: " + url);
        if (request == null) {
            callback.onFailure(null, new IOException("Unable to parse URL"));
            return;
        }
        Logger.debug(TAG, "Request: : " + request.toString());
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), callback);
    }
}
