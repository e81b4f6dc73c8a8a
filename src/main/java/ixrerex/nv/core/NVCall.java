package ixrerex.nv.core;

import android.content.Context;

import com.ixrerex.commons.remote.exception.UnexpectedResponseException;
import com.ixrerex.sdk.models.CredentialsModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A call to the Netverify backend of the credentials' data center. The backend's address is the
 * setting {@link #SERVER_URL} (a system property); each data center is a folder below it.
 */
public abstract class NVCall<T> {

    public static final String SERVER_URL = "ixrerex.netverify.url";
    public static final String USER_AGENT = "Netverify Android SDK";

    public final Context context;
    public final CredentialsModel credentialsModel;

    public NVCall(Context context, CredentialsModel credentialsModel) {
        this.context = context;
        this.credentialsModel = credentialsModel;
    }

    public String getMethod() {
        return "POST";
    }

    public abstract String getUri();

    public String getContentType() {
        return "application/json";
    }

    public abstract byte[] getBody() throws Exception;

    public abstract T parseResponse(String rawResponse) throws Exception;

    public T execute() throws Exception {
        // The backend comes from a system property, not from the credentials. Without it every
        // call fails before any connection is made.
        String base = System.getProperty(SERVER_URL);
        if (base == null) {
            throw new IOException("No Netverify backend set (" + SERVER_URL + ")");
        }
        // Locale.ENGLISH keeps "I" from becoming a dotless "ı" under a Turkish default locale, so
        // a constant X always gives folder "x".
        String folder = credentialsModel.getDataCenter().name().toLowerCase(Locale.ENGLISH);
        // Only one trailing slash is dropped, so ".../api/" and ".../api" both give ".../api/x/"
        // followed by getUri().
        HttpURLConnection connection = (HttpURLConnection) new URL(base.replaceAll("/$", "") + "/" + folder + "/" + getUri()).openConnection();
        try {
            connection.setRequestMethod(getMethod());
            connection.setRequestProperty("Authorization", credentialsModel.getAuthorization());
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setRequestProperty("Accept", "application/json");
            byte[] body = getBody();
            // A null body sends no output and no Content-Type. An empty array still opens and
            // writes the output stream.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", getContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // For status 400 and above the error stream is read. It may be null, and then the body
            // is taken as empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String response = in == null ? "" : readAll(in);
            // Any status but 200, including other 2xx such as 201 or 204, throws with the status
            // and body. parseResponse only ever sees a 200 body.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new UnexpectedResponseException(status, response);
            }
            return parseResponse(response);
        } finally {
            // Runs on every path, including when getBody, writing or parsing throws.
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        // The try block closes the passed stream once it has been read.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // All bytes are decoded at once, so a multi-byte UTF-8 character split across two
            // reads stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
