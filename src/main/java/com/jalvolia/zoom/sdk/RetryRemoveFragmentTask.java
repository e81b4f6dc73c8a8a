/*
 * Face-retry counterpart of the ID-scan removal task: it removes the results fragment and restores
 * the resumed UI through the retry runnable's flow step.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class RetryRemoveFragmentTask extends FragmentWeakRunnable {
    private RetryZoomRunnable outer;

    RetryRemoveFragmentTask(RetryZoomRunnable retryZoomRunnable, Fragment targetFragment) {
        super(targetFragment);
        this.outer = retryZoomRunnable;
    }

    @Override
    final void onFragmentReady() {
        // Skipped when the activity is finishing.
        if (this.outer.flowStep.parent.activity.isFinishing()) {
            return;
        }
        this.outer.flowStep.parent.activity.getFragmentManager().beginTransaction().remove(this.outer.flowStep.parent.activity.resultsFragment).commitAllowingStateLoss();
        this.outer.flowStep.parent.activity.updateUIForResume();
    }
}
