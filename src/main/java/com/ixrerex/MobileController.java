package com.ixrerex;

import android.app.Activity;
import android.content.Context;

import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.sdk.models.CredentialsModel;

/**
 * Runs an SDK's flow along its host's lifecycle: created with the host activity, the context and
 * the credentials, then started, resumed, paused, stopped and destroyed with it.
 */
public class MobileController {

    protected Activity activity;
    protected Context context;
    protected CredentialsModel credentialsModel;
    protected DeviceRotationManager rotationManager;

    /**
     * @param forceInit <code>true</code> on a fresh start, <code>false</code> when the host is
     *                  recreated
     */
    public void create(Activity activity, Context context, CredentialsModel credentialsModel, boolean forceInit) {
        this.activity = activity;
        this.context = context;
        this.credentialsModel = credentialsModel;
        // A new rotation manager is bound to each new activity, so none built for an earlier one
        // is kept.
        rotationManager = new DeviceRotationManager(activity);
    }

    public void start() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void destroy() {
        // Only the activity is dropped; context, credentials and the rotation manager stay until
        // the next create.
        activity = null;
    }

    public DeviceRotationManager getRotationManager() {
        return rotationManager;
    }
}
