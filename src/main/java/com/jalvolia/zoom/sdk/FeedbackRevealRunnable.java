/*
 * Reveals the feedback view by fading it in from transparent over 750 ms while it slides down to
 * its current Y position.
 */
package com.jalvolia.zoom.sdk;

import android.view.View;

/*  package-private  */
final class FeedbackRevealRunnable implements Runnable {
    private ZoomFeedbackView feedbackView;
    private int revealDuration;

    /*  package-private  */ FeedbackRevealRunnable(ZoomFeedbackView zoomFeedbackView) {
        this.feedbackView = zoomFeedbackView;
        this.revealDuration = 750;
    }

    @Override
    public final void run() {
        float feedbackViewY = feedbackView.getY();
        this.feedbackView.setVisibility(View.VISIBLE);
        this.feedbackView.setAlpha(0.0f);
        // Starts half the container height above the resting Y; for example, at Y 400 with a 120
        // px container it starts at 340 and slides to 400.
        this.feedbackView.setY(feedbackViewY - this.feedbackView.feedbackContainer.getHeight() / 2);
        this.feedbackView.animate().setDuration((long) this.revealDuration).alpha(1.0f).y(feedbackViewY).start();
    }
}
