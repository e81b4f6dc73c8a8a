package com.ixrerex;

import android.content.Context;
import android.content.ContextWrapper;

import com.ixrerex.sdk.models.CredentialsModel;

/**
 * The context of an SDK instance: the caller's activity with the credentials the instance runs
 * with.
 */
public class MobileContext extends ContextWrapper {

    private final CredentialsModel credentialsModel;

    /**
     * Every Context call goes to base; this class only adds the credentials.
     */
    public MobileContext(Context base, CredentialsModel credentialsModel) {
        super(base);
        this.credentialsModel = credentialsModel;
    }

    public CredentialsModel getCredentialsModel() {
        return credentialsModel;
    }
}
