package com.caldefen.android;

import com.caldefen.android.vguard.AppInBackgroundFinder;

import java.util.TimerTask;

/**
 * Runs when no screen of the app resumed within the finder's delay: the app has gone to the
 * background, and the finder's observers are told so.
 */
public final class ActivityTransitionTask extends TimerTask {
    public final AppInBackgroundFinder finder;

    public ActivityTransitionTask(AppInBackgroundFinder finder) {
        this.finder = finder;
    }

    @Override
    public final void run() {
        // The state is set before observers are told, so they read the background state. This runs
        // on the Timer's thread.
        AppInBackgroundFinder.markInBackground(finder, true);
        AppInBackgroundFinder.notifyState(finder, true);
    }
}
