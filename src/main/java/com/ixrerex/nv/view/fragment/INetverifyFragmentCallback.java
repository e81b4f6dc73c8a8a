package com.ixrerex.nv.view.fragment;

import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.sdk.view.fragment.IBaseFragmentCallback;

/**
 * What the Netverify activity offers its fragments.
 */
public interface INetverifyFragmentCallback extends IBaseFragmentCallback<INetverifyActivityCallback> {
    void setBackgroundColor(int color);

    void hideActionbar(boolean hide, Runnable startAction, Runnable endAction);

    void animateActionbar(boolean show, boolean animate, Runnable startAction, Runnable endAction, Runnable cancelAction);

    DeviceRotationManager getRotationManager();

    LoadingView getLoadingView(LoadingView.LoadingCallback loadingCallback, LoadingView.ViewState viewState);

    boolean isRunningTest();
}
