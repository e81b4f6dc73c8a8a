package com.zalnovex.netspay.host;

import com.zalnovex.netspay.host.message.DHRequest;
import com.zalnovex.netspay.host.message.DHResponse;
import com.zalnovex.netspay.host.message.MAPApplicationLoginRequest;
import com.zalnovex.netspay.host.message.MAPApplicationLoginResponse;
import com.zalnovex.netspay.host.message.MAPSecureRequest;
import com.zalnovex.netspay.host.message.MAPSecureResponse;

import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The MAP host's transaction endpoint (base URL hostUrl + "/mapserver/txn"), as HostAdaptor builds it.
 */
public interface HostService {

    /**
     * Paths are relative to the base URL, so this one reaches hostUrl + "/mapserver/txn/dh".
     */
    @POST("/dh")
    DHResponse requestDH(@Body DHRequest request);

    @POST("/applicationLogin")
    MAPApplicationLoginResponse requestApplicationLogin(@Body MAPApplicationLoginRequest request);

    @POST("/secureMessage")
    MAPSecureResponse requestSecureMessage(@Body MAPSecureRequest request);
}
