/*
 * Turns a TransUploadRequest into a MAP transaction-upload message, sends it with the inherited
 * sendSecureMessaging, and maps the reply back to a TransUploadResponse. handle waits for
 * sendSecureMessaging to return a value before it continues. The caller learns the outcome only
 * through the StatusCallback: failure with "SDK_ERROR" when the reply is null, success otherwise.
 */
package com.quamera.nofsdk.util;

import android.util.Log;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.nets.hcesdk.model.TransUploadRequest;
import com.zalnovex.nets.hcesdk.model.TransUploadResponse;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.message.MAPTransactionUploadRequest;
import com.zalnovex.netspay.host.message.MapTransactionUploadResponse;
import com.zalnovex.netspay.task.SecureMessageAsyncTask;
import com.google.gson.Gson;

@Deprecated
public class TransUploadTask extends SecureMessageAsyncTask  implements RequestHandler<TransUploadRequest,TransUploadResponse,String> {
    public static final String TAG = "com.quamera.nofsdk.o.g0";

    @Override
    public Object doInBackground(Object[] params) {
        return null;
    }

    @Override
    public void handle(TransUploadRequest data, StatusCallback<TransUploadResponse, String> callback) {

        TransUploadRequest transUploadRequest  = (TransUploadRequest) data;

        // The fixed message type and version label the outgoing message, and the uid is read from
        // the NetspayService store under KEY_UID.
        MAPTransactionUploadRequest transUploadRequestObject = new MAPTransactionUploadRequest();
        transUploadRequestObject.setMessageType("transUploadRequest");
        transUploadRequestObject.setVersion("1.0");
        try {
            transUploadRequestObject.setUid(NetspayService.getInstance().get("KEY_UID"));
        } catch (ServiceNotInitializedException e) {
        }
        // The remaining fields are copied one-to-one from the incoming request, unchanged.
        transUploadRequestObject.setCardID(transUploadRequest.getCardID());
        transUploadRequestObject.setAtc(transUploadRequest.getAtc());
        transUploadRequestObject.setCryptogram(transUploadRequest.getCryptogram());
        transUploadRequestObject.setCryptogramInformationData(transUploadRequest.getCryptogramInformationData());
        transUploadRequestObject.setAmount(transUploadRequest.getAmount());
        transUploadRequestObject.setDatetime(transUploadRequest.getDatetime());
        transUploadRequestObject.setCurrencyCode(transUploadRequest.getCurrencyCode());
        transUploadRequestObject.setUnpredictableNo(transUploadRequest.getUnpredictableNo());
        transUploadRequestObject.setIssuerID(transUploadRequest.getIssuerID());

        Gson gson = new Gson();
        // The response class tells sendSecureMessaging which type to build from the reply; the
        // cast assumes it returns that type or null.
        MapTransactionUploadResponse transactionUploadResponse = (MapTransactionUploadResponse) sendSecureMessaging(transUploadRequestObject, MapTransactionUploadResponse.class);

        // A null reply gives the caller only the generic SDK_ERROR code and no response object.
        if (transactionUploadResponse == null) {
            Log.e(TAG, "null map trans upload response");
            callback.failure("SDK_ERROR");
            return;
        }

        // Only the response code and error text carry over. Any non-null reply goes to success,
        // even one that holds an error, so callers must check respCode and error themselves.
        TransUploadResponse response = new TransUploadResponse();
        response.setRespCode(transactionUploadResponse.getRespCode());
        response.setError(transactionUploadResponse.getError());
        callback.success(response);
    }

}
