/*
 * Restarts ID capture after a failed scan, reaching the activity through the flow step's parent.
 * Once five or more attempts have been made, it ends the session. Otherwise it resets the timeout,
 * picks the ID type and side from the last result and the retry mode, shows the camera layouts and
 * restarts the preview. It then enables the controls after 800 ms and removes the results fragment
 * after 1000 ms.
 */
package com.jalvolia.zoom.sdk;

import android.os.Handler;
import android.view.animation.DecelerateInterpolator;

final class IdScanRetryRunnable implements Runnable {
    final IdScanFlowStep flowStep;

    IdScanRetryRunnable(IdScanFlowStep idScanFlowStep) {
        this.flowStep = idScanFlowStep;
    }

    @Override
    public final void run() {
        // Too many attempts: finish with the current results
        if (this.flowStep.parent.activity.idScanAttemptCount >= 5) {
            // Because the check is >=, a count of exactly 5 already stops here; completion passes
            // on both the session status and the ID-scan status held so far.
            this.flowStep.parent.activity.completeSession(this.flowStep.parent.activity.sessionResult.getStatus(), this.flowStep.parent.activity.idScanResult.getZoomIDScanStatus());
            return;
        }
        this.flowStep.parent.activity.resetIdScanTimeout();
        this.flowStep.parent.activity.retryingId = true;
        this.flowStep.parent.activity.idScanRetryMode = this.flowStep.retryMode;
        // A passport result always retries the front side. Any other type is treated as an ID
        // card, whose side follows retryMode: BACK selects the back and every other mode the
        // front.
        if (this.flowStep.parent.activity.idScanResult.getZoomIDType() == ZoomIDType.PASSPORT) {
            this.flowStep.parent.activity.idType = ZoomIDType.PASSPORT;
            this.flowStep.parent.activity.idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_passport_instruction_message);
            this.flowStep.parent.activity.captureSide = ZoomSessionActivityImpl.Code.FRONT;
        } else {
            this.flowStep.parent.activity.idType = ZoomIDType.ID_CARD;
            if (this.flowStep.retryMode == ZoomIDScanRetryMode.BACK) {
                this.flowStep.parent.activity.idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_back_instruction_message);
                this.flowStep.parent.activity.captureSide = ZoomSessionActivityImpl.Code.BACK;
            } else {
                this.flowStep.parent.activity.idScanCaptureInstructionsText.setText(R.string.zoom_idscan_capture_id_card_front_instruction_message);
                this.flowStep.parent.activity.captureSide = ZoomSessionActivityImpl.Code.FRONT;
            }
        }
        // The capture frame is updated after idType is set, so its outline matches the chosen
        // document.
        this.flowStep.parent.activity.idCaptureFrameView.setIDType(this.flowStep.parent.activity.idType);
        this.flowStep.parent.activity.idScanCameraTransitionView.setAlpha(1.0f);
        this.flowStep.parent.activity.idScanCameraTransitionView.animate().alpha(0.0f).setDuration(300).setStartDelay(500).setInterpolator(new DecelerateInterpolator());
        this.flowStep.parent.activity.idScanLayout.animate().alpha(1.0f).setDuration(500).setStartDelay(0).setInterpolator(new DecelerateInterpolator());
        // 4 is INVISIBLE, so the type picker keeps its space but is hidden, while the camera and
        // interface layouts are shown.
        this.flowStep.parent.activity.idScanTypeLayout.setVisibility(4);
        this.flowStep.parent.activity.idScanCameraLayout.setVisibility(0);
        this.flowStep.parent.activity.idScanInterfaceLayout.setVisibility(0);
        this.flowStep.parent.activity.activateSignup(false);
        this.flowStep.parent.activity.cameraController.restartPreview();
        // Both delays are posted on one Handler: the controls come back at 800 ms and the results
        // fragment is removed at 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            private IdScanRetryRunnable outer = IdScanRetryRunnable.this;

            @Override
            public final void run() {
                this.outer.flowStep.parent.activity.takePictureButton.setEnabled(true);
                this.outer.flowStep.parent.activity.building();
                this.outer.flowStep.parent.activity.flashButton.setEnabled(true);
                this.outer.flowStep.parent.activity.idScanCancelButton.setEnabled(true);
            }
        }, 800);
        handler.postDelayed(new DelayedRemoveFragmentTask(this, this.flowStep.parent.activity.resultsFragment), 1000);
    }
}
