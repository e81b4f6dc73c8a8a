/*
 * doInBackground builds the request from the email, the phone and the stored instance id, then
 * hands it to sendSecureMessaging. Its result, or null when the service is not initialized, goes
 * to onPostExecute. There a null result becomes an SDK_ERROR failure, success reports the UID, and
 * any other response reports the host response code.
 */
package com.quamera.nofsdk.util;

import com.zalnovex.nets.hcesdk.callback.StatusCallback;
import com.zalnovex.nets.hcesdk.exception.ServiceNotInitializedException;
import com.zalnovex.netspay.api.NetspayService;
import com.zalnovex.netspay.host.message.MAPRegisterRequest;
import com.zalnovex.netspay.host.message.MAPRegisterResponse;
import com.zalnovex.netspay.task.SecureMessageAsyncTask;

/**
 * 
 * this class sends the registration request through secure messaging and stores the returned UID
 *
 */
public class RegisterTask extends SecureMessageAsyncTask{

    public String email;

    public String phone;

    /**
     * Must be non-null whenever a response arrives: only the null-result path checks it.
     */
    public StatusCallback<String, String> callback;

    public RegisterTask(String email, String phone, StatusCallback<String, String> callback) {
        this.email = email;
        this.phone = phone;
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] args) {
       NetspayService service;
       try {
           service = NetspayService.getInstance();
       }
       catch (ServiceNotInitializedException e) {
           Logger.logException(LOGTAG, e);
           return null;
       }
       MAPRegisterRequest request = new MAPRegisterRequest();
       request.setEmail(this.email);
       request.setPhone(this.phone);
       request.setInstanceId(service.get("KEY_INSTANCE_ID"));
       // A null from sendSecureMessaging is treated below as an SDK error.
       Object result = super.sendSecureMessaging(request, MAPRegisterResponse.class);
       return result;
    }

    @Override
    public void onPostExecute(Object result) {
        if (result == null) {
            if (callback != null) {
                callback.failure("SDK_ERROR");
            }
            return;
        }

        MAPRegisterResponse response = (MAPRegisterResponse) result;
        Logger.debug(LOGTAG, "Register response : " + response);
        if (response.isSuccessful()) {
            String UID = response.getUid();
            try {
                // A storage failure is only logged; the callback still receives the UID.
                NetspayService.getInstance().store("KEY_UID", UID);
            }
            catch (ServiceNotInitializedException e) {
                Logger.logException(LOGTAG, e);
            }
            callback.success(UID);
        }
        else {
            // The host response code goes to updateRespCode96 first, then to the callback as the
            // failure value.
            updateRespCode96(response.getRespCode());
            callback.failure(response.getRespCode());
        }
    }
}
