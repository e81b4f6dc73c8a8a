/*
 * Removes the results fragment when one exists and then restores the resumed session UI, running
 * through FragmentWeakRunnable's onFragmentReady.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;
import android.app.FragmentTransaction;

final class RemoveFragmentTask extends FragmentWeakRunnable {
    private ZoomSessionActivityImpl activity;

    RemoveFragmentTask(ZoomSessionActivityImpl activity, Fragment targetFragment) {
        super(targetFragment);
        this.activity = activity;
    }

    @Override
    public final void onFragmentReady() {
        if (this.activity.isFinishing()) {
            return;
        }
        FragmentTransaction transaction = this.activity.getFragmentManager().beginTransaction();
        // updateUIForResume runs even when resultsFragment is null, so the UI is restored whether
        // or not there was anything to remove.
        if (this.activity.resultsFragment != null) {
            if (!this.activity.isFinishing()) {
                transaction.remove(this.activity.resultsFragment);
                // commitAllowingStateLoss lets the removal go through after the activity state is
                // saved, where plain commit would throw.
                transaction.commitAllowingStateLoss();
            }
        }
        this.activity.updateUIForResume();
    }
}
