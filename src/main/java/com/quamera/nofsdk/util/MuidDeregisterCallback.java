/*
 * Adapts a status callback to an UpdateMuidListener: both outcomes go to the listener's
 * updateMuid.onResult as a flag plus message, and success also logs that registration of the new
 * MUID starts.
 */
package com.quamera.nofsdk.util;

import com.quamera.nofsdk.request.StatusCallback;
import com.quamera.nofsdk.request.UpdateMuid;
import com.quamera.nofsdk.request.UpdateMuid.UpdateMuidListener;

public class MuidDeregisterCallback implements StatusCallback {

    public final UpdateMuidListener owner;

    public MuidDeregisterCallback(UpdateMuidListener owner) {
        this.owner = owner;
    }

    @Override
    public void failure(Object obj) {
        // The payload must be a String, or this cast throws ClassCastException.
        String msg = (String) obj;
        owner.updateMuid.onResult(false, msg);
    }

    @Override
    public void success(Object obj) {
        String msg = (String) obj;
        Logger.debug(UpdateMuid.class.getName(), "Deregistration Success - Beginning Registration of new MUID");
        owner.updateMuid.onResult(true, msg);
    }
}
