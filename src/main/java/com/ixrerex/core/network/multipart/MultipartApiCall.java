package com.ixrerex.core.network.multipart;

import android.content.Context;

import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.ApiCall;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A backend call that posts multipart form data: {@link #prepareData()} adds the parts, each with
 * its header lines.
 */
public abstract class MultipartApiCall<T> extends ApiCall<T> {

    /**
     * One boundary per call, used by both getContentType and the body, so the header and the body
     * always agree.
     */
    private final String boundary = UUID.randomUUID().toString();
    /**
     * Null until getBody runs, so addPart works only from within prepareData.
     */
    private ByteArrayOutputStream data;

    public MultipartApiCall(Context context, DynamicProvider dynamicProvider, Subscriber<T> subscriber) {
        super(context, dynamicProvider, subscriber);
    }

    public abstract void prepareData() throws Exception;

    public void addPart(String[] headers, byte[] content) {
        // Each part is "--" and the boundary, its header lines and a blank line, all ending in
        // CRLF, then the raw content and a CRLF.
        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
        for (String header : headers) {
            head.append(header).append("\r\n");
        }
        head.append("\r\n");
        byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
        data.write(headBytes, 0, headBytes.length);
        data.write(content, 0, content.length);
        data.write('\r');
        data.write('\n');
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws Exception {
        // A fresh stream on each call, so a repeated getBody does not append the parts twice.
        data = new ByteArrayOutputStream();
        prepareData();
        // The closing delimiter has two dashes after the boundary.
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        data.write(end, 0, end.length);
        return data.toByteArray();
    }
}
