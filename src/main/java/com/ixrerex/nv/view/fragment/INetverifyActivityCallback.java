package com.ixrerex.nv.view.fragment;

import com.ixrerex.sdk.view.fragment.IBaseActivityCallback;

/**
 * What the Netverify activity passes on to its top fragment.
 */
public interface INetverifyActivityCallback extends IBaseActivityCallback {
    boolean isRunningTest();

    void setStatusbarColor(int statusBarColor);
}
