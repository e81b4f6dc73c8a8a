/*
 * Wraps a StatusCallback around a lifecycle request. A response with code "00" updates the stored
 * card status, and the wrapped callback hears of success only when that update also succeeds.
 * Every other outcome is reported as a failure.
 */
package com.quamera.nofsdk.util;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.model.LifecycleManagementRequest;
import com.zalnovex.nets.hcesdk.model.LifecycleManagementResponse;
import com.zalnovex.nets.hcesdk.orm.DB;

import java.sql.SQLException;

public class LifecycleCallback implements StatusCallback {
    public final StatusCallback callback;
    public final LifecycleManagementRequest request;

    public LifecycleCallback(RequestState state, LifecycleManagementRequest request, StatusCallback callback){
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void failure(Object error) {
        // The error is passed on cast to String, so it must be a String or null.
        callback.failure((String)error);
    }

    @Override
    public void success(Object response) {
        LifecycleManagementResponse lifecycleResponse = (LifecycleManagementResponse)response;
        // The code is compared ignoring case, and a missing code counts as a failure.
        if(lifecycleResponse.getRespCode() != null && lifecycleResponse.getRespCode().equalsIgnoreCase("00")){
            try {
                DB.getInstance().updateCardStatus(request.getAction(), request.getIssuerID(), request.getCardID());
            } catch (SQLException e) {
                // An error from the card-status update is reported as a failure with no detail,
                // and success is skipped.
                callback.failure(null);
                return;
            } catch (DBNotInitialisedException e) {
                callback.failure(null);
                return;
            }
            callback.success(null);
        } else {
            callback.failure(null);
        }
    }
}
