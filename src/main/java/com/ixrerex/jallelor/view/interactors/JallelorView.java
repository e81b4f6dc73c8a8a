package com.ixrerex.jallelor.view.interactors;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;

import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.sdk.view.ScanView;

/**
 * The JalleLor face scan screen as its {@link com.ixrerex.jallelor.presentation.JallelorPresenter}
 * drives it.
 */
public interface JallelorView extends ScanView {
    Activity getActivity();

    DeviceRotationManager getRotationManager();

    void showUserConsent(Spanned userConsent);

    void onShowRetry(int stringId);

    void onProgress(int percentage, String message);

    void onConnecting();

    void onConnected();

    void onSuccess();

    void onError(Throwable error);

    /**
     * Ends the screen and hands back the given intent as its result.
     */
    void shutdown(Intent result);

    void scanComplete(boolean allPartsFinished);

    /**
     * For an abort by the user, as distinct from onError.
     */
    void onUserCancelled();

    void displayRotated();
}
