package com.quamera.nofsdk.util;

import com.zalnovex.netspay.api.NetspayService;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PublicIpFetcher implements Callable {

    private static final String TAG = "com.quamera.nofsdk.o.j1";

    public final boolean isValidIpv4(final String ip) {
        if(ip == null) {
            return false;
        } else {
            String pattern = "^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
            return Pattern.compile(pattern).matcher(ip).matches();
        }
    }

    @Override
    public Object call() throws Exception {
        String publicIP = "";
        // Exceptions from NetspayService here are not caught and leave call through its throws
        // clause.
        String sdkPrimaryPublicIpUrl = NetspayService.getInstance().get("KEY_SDK_PRIMARY_PUBLIC_IP");
        String sdkSecondaryPublicIpUrl = NetspayService.getInstance().get("KEY_SDK_SECONDARY_PUBLIC_IP");
        Logger.debug(TAG, "sdkPrimaryPublicIpUrl:" + sdkPrimaryPublicIpUrl);
        Logger.debug(TAG, "sdkSecondaryPublicIpUrl:" + sdkSecondaryPublicIpUrl);
        Request publicIpRequest1 = null;
        Request publicIpRequest2 = null;
        OkHttpClient client1 = null;
        OkHttpClient client2 = null;

        // A null or empty URL leaves the client null, which skips that source below; both clients
        // use 30-second connect and read timeouts.
        if(sdkPrimaryPublicIpUrl != null && !"".equalsIgnoreCase(sdkPrimaryPublicIpUrl)) {
            client1 = (new OkHttpClient.Builder())
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .build();
            publicIpRequest1 = (new Request.Builder())
                    .url(sdkPrimaryPublicIpUrl)
                    .get()
                    .build();
        }

        if(sdkSecondaryPublicIpUrl != null && !"".equalsIgnoreCase(sdkSecondaryPublicIpUrl)) {
            client2 = (new OkHttpClient.Builder())
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .build();
            publicIpRequest2 = (new Request.Builder())
                    .url(sdkSecondaryPublicIpUrl)
                    .get()
                    .build();
        }

        if(client1 != null) {
            Logger.debug(TAG, "Attempt to get public ip using Primary URL");
            Call call = client1.newCall(publicIpRequest1);

            try {
                // The whole response body is taken as the address; an invalid one is reset to
                // empty so the secondary source gets its turn.
                publicIP = FirebasePerfOkHttpClient.execute(call).body().string();
                if (!this.isValidIpv4(publicIP)) {
                    publicIP = "";
                }
            } catch (IOException e) {
                publicIP = "";
            }
        }

        if(client2 != null && "".equalsIgnoreCase(publicIP)) {
            Logger.debug(TAG, "Attempt to get public ip using Secondary URL");

            try {
                Call call = client2.newCall(publicIpRequest2);
                publicIP = FirebasePerfOkHttpClient.execute(call).body().string();
                if (!this.isValidIpv4(publicIP)) {
                    publicIP = "";
                }
            } catch (IOException e) {
                publicIP = "";
            }
        }

        if(!this.isValidIpv4(publicIP)) {
            publicIP = "0.0.0.0";
        }

        Logger.debug(TAG, "publicIP: " + publicIP);
        return publicIP;
    }
}
