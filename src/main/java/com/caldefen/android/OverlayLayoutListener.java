package com.caldefen.android;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.caldefen.android.secure.overlay.OverlayService;

/**
 * On API 31 and later, takes the tap-jacking overlays down while the soft keyboard covers the
 * activity, so that typing reaches the IME, and puts them back when it closes.
 */
public final class OverlayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final OverlayService service;
    private boolean overlaysRemoved;

    public OverlayLayoutListener(OverlayService service) {
        this.service = service;
    }

    @Override
    public final void onGlobalLayout() {
        Activity activity = OverlayService.getActivity(service);
        if (activity == null) {
            return;
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // For example, with screenHeight 2400 the limit is 600. A frame bottom of 1500 leaves 900
        // covered, which counts as a keyboard.
        int screenHeight = OverlayService.getScreenHeight(service, activity);
        // A keyboard takes more than a quarter of the screen; smaller changes are system bars.
        boolean keyboardShown = OverlayService.isKeyboardVisibleFor(service) && screenHeight - frame.bottom > screenHeight / 4;
        // The flag limits this to one removal per opening and one re-attach per closing, since
        // layout passes repeat.
        if (keyboardShown && !overlaysRemoved) {
            OverlayService.removeOverlaysFor(service);
            overlaysRemoved = true;
        } else if (!keyboardShown && overlaysRemoved) {
            OverlayService.attachOverlaysFor(service);
            overlaysRemoved = false;
        }
    }
}
