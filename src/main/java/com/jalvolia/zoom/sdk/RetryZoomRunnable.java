/*
 * Starts a face retry after a failed session. A finishing activity does nothing, and a locked-out
 * user ends with LOCKED_OUT. Otherwise the customization decides between adding a new ZoomFragment
 * at once, counted as a retry, or showing a RetryFragment screen. In either case the results
 * fragment is removed one second later.
 */
package com.jalvolia.zoom.sdk;

import android.os.Bundle;
import android.os.Handler;

final class RetryZoomRunnable implements Runnable {
    final RetryFlowStep flowStep;

    RetryZoomRunnable(RetryFlowStep retryFlowStep) {
        this.flowStep = retryFlowStep;
    }

    @Override
    public final void run() {
        if (this.flowStep.parent.activity.isFinishing()) {
            return;
        }
        if (LockoutManager.isLockedOut(this.flowStep.parent.activity)) {
            this.flowStep.parent.activity.sessionCallback(ZoomSessionStatus.LOCKED_OUT);
            return;
        }
        // Either flag skips the retry screen: the retry is recorded with LockoutManager before the
        // new capture fragment is added, with both its warning and timeout flags false.
        if (ZoomSDK.currentCustomization.skipRetryScreen || ZoomSDK.currentCustomization.retryImmediately) {
            LockoutManager.recordRetry(this.flowStep.parent.activity);
            ZoomSessionActivityImpl zoomSessionActivityImpl = this.flowStep.parent.activity;
            ZoomFragment zoomFragment = new ZoomFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("RetryWarningFlag", false);
            bundle.putBoolean("zoomTimeout", false);
            zoomFragment.setArguments(bundle);
            zoomSessionActivityImpl.zoomFragment = zoomFragment;
            this.flowStep.parent.activity.getFragmentManager().beginTransaction().add(this.flowStep.parent.activity.containerId, this.flowStep.parent.activity.zoomFragment, "RetryZoom").commit();
        } else {
            this.flowStep.parent.activity.lockResultsDelay();
            SessionTracker.onRetryScreenShown();
            ZoomSessionActivityImpl zoomSessionActivityImpl = this.flowStep.parent.activity;
            RetryFragment retryFragment = new RetryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("reason", null);
            retryFragment.setArguments(bundle);
            zoomSessionActivityImpl.retryFragment = retryFragment;
            this.flowStep.parent.activity.showFaceFragment();
        }
        // The 1000 ms removal is posted after both branches, once the next fragment has been
        // requested.
        new Handler().postDelayed(new RetryRemoveFragmentTask(this, this.flowStep.parent.activity.resultsFragment), 1000);
    }
}
