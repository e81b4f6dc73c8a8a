package com.ixrerex.zoom.view.interactors;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import com.ixrerex.sdk.provider.ConsentProvider;
import com.ixrerex.sdk.view.ScanView;

/**
 * The face scan screen as its {@link com.ixrerex.zoom.presentation.ZoomPresenter} drives it.
 */
public interface ZoomView extends ScanView {
    /**
     * Fragment already declares this method, so a fragment implements it as is.
     */
    Activity getActivity();

    Rect getCancelButtonLocation();

    void onError(Throwable error);

    /**
     * Same signature as BaseFragment.shutdown, so a BaseFragment subclass meets it without extra
     * code.
     */
    void shutdown(Intent result);

    void startZoom();

    void displayRotated();

    void userClickBack();

    void userCanceled();

    void consentClicked(ConsentProvider provider);

    void scanComplete(boolean allPartsFinished);

    void internalError(int errorCode);

    void showUserConsent();
}
