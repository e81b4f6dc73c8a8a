/*
 * Finishes starting the preview once the capture session is configured. It stores the session on
 * the CameraTwo and enables continuous-picture autofocus and auto exposure where the camera lists
 * them. It then starts the repeating preview request.
 */
package com.jalvolia.zoom.sdk;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

final class SessionCallback extends CameraCaptureSession.StateCallback {
  private CameraTwo cameraTwo;

  SessionCallback(CameraTwo cameraTwo) {
    this.cameraTwo = cameraTwo;
  }

  public final void onConfigured(CameraCaptureSession session) {

    // If the device closed before configuration finished, the session is not stored or started.
    if (this.cameraTwo.cameraDevice == null) {
      return;
    } else {
      this.cameraTwo.captureSession = session;

      try {
        // AF mode 4 is continuous picture and AE mode 1 is on; each is set only if it appears in
        // the camera's available modes.
        if (this.cameraTwo.supportsMode(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, 4)) {
          this.cameraTwo.requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 4);
        }

        if (this.cameraTwo.supportsMode(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, 1)) {
          this.cameraTwo.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, 1);
        }

        CaptureRequest request = this.cameraTwo.requestBuilder.build();
        this.cameraTwo.captureSession.setRepeatingRequest(request, (CameraCaptureSession.CaptureCallback)null, (Handler) null);
      } catch (CameraAccessException e) {
        ErrorReporter.reportThrowable(e);
      }

    }
  }

  public final void onConfigureFailed(CameraCaptureSession session) {
  }

}
