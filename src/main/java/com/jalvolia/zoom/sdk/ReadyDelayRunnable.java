/*
 * Posted by ReadyScreenRunnable 500 ms after the ready screen appears, it fades in the oval
 * background if the retry fragment is still added.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;

/*  package-private  */ final class ReadyDelayRunnable extends FragmentWeakRunnable {
    private ReadyScreenRunnable readyScreen;

    /*  package-private  */ ReadyDelayRunnable(ReadyScreenRunnable readyScreenRunnable, Fragment fragment) {
        super(fragment);
        this.readyScreen = readyScreenRunnable;
    }

    @Override
    final void onFragmentReady() {
        final OvalView background = readyScreen.retryScreen.zoomBackground;
        // A zero delay still queues the fade-in on the view's message queue instead of running it
        // inline.
        background.postDelayed(
                new FadeInAnimation(background),
                0L
        );
    }
}
