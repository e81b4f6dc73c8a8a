/*
 * Restarts the retry preview slideshow. ReadyScreenRunnable posts it 10 ms later when a preview
 * exists and slideshow images are configured; it runs only while the fragment is still added.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

/*  package-private  */ final class PreviewResumeRunnable extends FragmentWeakRunnable {
    private ReadyScreenRunnable readyScreen;

    /*  package-private  */ PreviewResumeRunnable(ReadyScreenRunnable readyScreenRunnable, Fragment fragment) {
        super(fragment);
        this.readyScreen = readyScreenRunnable;
    }

    @Override
    final void onFragmentReady() {
        this.readyScreen.retryScreen.previewFragment.slideshow.start();
    }
}
