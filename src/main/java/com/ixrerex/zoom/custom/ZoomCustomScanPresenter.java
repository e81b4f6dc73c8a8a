/*
 * Lets a caller drive a face scan through a ZoomPresenter from its own screen lifecycle. The inner
 * InternalScanPresenter acts as the presenter's view and as the result handler. A subclass sets
 * presenter and internalScanPresenter and then calls activateCustomPresenter. startScan asks the
 * inner view to open the scan activity, and the result comes back through onResult into the
 * presenter's finishZoom. The methods that check presenter for null do nothing once destroy has
 * cleared it.
 */
package com.ixrerex.zoom.custom;

import android.content.Intent;

import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MetaInfo;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.analytics.Screen;
import com.ixrerex.commons.log.Log;
import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.core.plugins.PluginRegistry;
import com.ixrerex.zoom.presentation.ZoomPresenter;
import com.ixrerex.zoom.view.interactors.ZoomView;

public abstract class ZoomCustomScanPresenter {
    public ZoomPresenter presenter;

    public InternalScanPresenter internalScanPresenter = null;

    public void startScan() {
        if(internalScanPresenter != null) {
            internalScanPresenter.startZoom();
        }
    }

    public void stopScan() {
        if(presenter != null) {
            presenter.deactivate();
        }
    }

    /**
     * Rebuilds the binding by deactivating and detaching, then reattaching and reactivating, and
     * then starts the scan again.
     */
    public void retryScan() {
        if(presenter != null) {
            presenter.deactivate();
            presenter.detachView();

            presenter.attachView(internalScanPresenter);
            presenter.activate();

            internalScanPresenter.startZoom();
        }
    }

    public void resume() {
        if(presenter != null) {
            presenter.activate();
        }
    }

    public void pause() {
        if(presenter != null) {
            stopScan();
        }
    }

    public void destroy() {
        if(presenter != null) {
            presenter.deactivate();
            presenter.detachView();
            presenter = null;
        }
    }

    /**
     * Needs presenter to be set first; the view is attached before activate and onCreate run.
     */
    public void activateCustomPresenter() {
        this.presenter.attachView(this.internalScanPresenter);
        this.presenter.activate();
        this.presenter.onCreate();
    }

    /**
     * Internal implementation of the listener for ZoomPresenter
     */
    public abstract class InternalScanPresenter implements ZoomView, ZoomCustomResult {

        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            if(presenter != null) {
                presenter.finishZoom(requestCode, resultCode, data);
            }
        }

        @Override
        public void startZoom() {
            // Launches only when the presenter reports a ready state. The presenter itself is
            // passed as the face-map processor and this object as the result handler, so the
            // result returns through onResult.
            if(presenter.checkZoomStatus()) {
                try {
                    MetaInfo metaInfo = new MetaInfo();
                    metaInfo.put("side", ScanSide.FACE.toString());
                    metaInfo.put("type", PluginRegistry.PluginMode.FACE_ZOOM.toString());
                    IxrerexAnalytics.add(MobileEvents.pageView(IxrerexAnalytics.getSessionId(), Screen.SCAN, metaInfo));

                    ZoomCustomActivity.start(getActivity(), this, presenter);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
            }
        }

    }

}
