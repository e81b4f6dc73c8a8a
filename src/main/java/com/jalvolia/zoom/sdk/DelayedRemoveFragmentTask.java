/*
 * Removes the activity's results fragment and restores the resumed UI when called back through
 * FragmentWeakRunnable, reaching the activity through the ID-scan retry runnable's flow step.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

final class DelayedRemoveFragmentTask extends FragmentWeakRunnable {
    private IdScanRetryRunnable outer;

    DelayedRemoveFragmentTask(IdScanRetryRunnable idScanRetryRunnable, Fragment targetFragment) {
        super(targetFragment);
        this.outer = idScanRetryRunnable;
    }

    @Override
    public final void onFragmentReady() {
        // A finishing activity starts no new fragment transaction.
        if (this.outer.flowStep.parent.activity.isFinishing()) {
            return;
        }
        this.outer.flowStep.parent.activity.getFragmentManager().beginTransaction().remove(this.outer.flowStep.parent.activity.resultsFragment).commitAllowingStateLoss();
        this.outer.flowStep.parent.activity.updateUIForResume();
    }
}
