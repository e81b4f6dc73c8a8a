package com.quamera.nofsdk.request;

import android.content.Context;
import android.content.Intent;

import com.quamera.nofsdk.exception.ServiceNotInitializedException;
import com.quamera.nofsdk.util.Logger;

/**
 * Binds a card to this device: opens the bank's registration page for the given merchant ids and
 * reports the card data (S126 tables 01 and 02) or the error code.
 */
public class Registration {
    public final String mid;
    public final String muid;
    public StatusCallback<String, String> callback;

    public Registration(String mid, String muid) {
        this.mid = mid;
        this.muid = muid;
    }

    public void invoke(StatusCallback<String, String> callback) throws ServiceNotInitializedException {
        // Checked before any state changes, so a failed call leaves mid, muid and the callback
        // untouched.
        if (!NofService.isInitialized()) {
            Logger.debug(Registration.class.getName(), "NOF service was not initialized when invoking Registration");
            throw new ServiceNotInitializedException("The NOF Service has not been initialized while calling Registration.invoke");
        }
        this.callback = callback;
        NofService.setMid(mid);
        NofService.setMuid(muid);
        NofService.setRegistrationInstance(this);

        Context context = NofService.getAppContext();
        Intent intent = new Intent(context, NofRegistrationWebViewActivity.class);
        // The application context has no activity task, so starting an activity from it needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * status picks the callback: data is the card data on success and the error code on failure.
     */
    public void onResult(boolean status, String data) {
        // Cleared before the callback runs, so the callback can start a new Registration that
        // stays registered.
        NofService.setRegistrationInstance(null);
        if (status) {
            callback.success(data);
        } else {
            callback.failure(data);
        }
    }
}
