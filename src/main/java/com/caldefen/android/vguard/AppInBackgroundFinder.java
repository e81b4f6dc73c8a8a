/*
 * Tracks whether the app has gone to the background. A pause starts a one-shot 500 ms timer and a
 * resume cancels it, and observers are told of each change. One shared instance is created lazily
 * and cleared by destroy. The scheduled ActivityTransitionTask is given this finder,
 * markInBackground raises the flag, and stopActivityTransitionTimer lowers it.
 */
package com.caldefen.android.vguard;

import com.caldefen.android.ActivityTransitionTask;

import java.util.Observable;
import java.util.Timer;

public final class AppInBackgroundFinder extends Observable {

    public static volatile AppInBackgroundFinder instance;

    public Timer transitionTimer;

    public ActivityTransitionTask transitionTask;

    public boolean inBackground = false;

    public static boolean isInBackground(AppInBackgroundFinder finder) {
        return finder.inBackground;
    }

    public static void notifyState(AppInBackgroundFinder finder, boolean state) {
        finder.setChanged();
        finder.notifyObservers(state);
    }

    public static AppInBackgroundFinder getInstance() {
        // The null check is repeated under the class lock, so two threads calling at once build
        // only one finder. The field is volatile so other threads see the fully built object.
        if (instance == null) {
            synchronized (AppInBackgroundFinder.class) {
                if (instance == null) {
                    instance = new AppInBackgroundFinder();
                }
            }
        }
        return instance;
    }

    public final void destroy() {
        stopActivityTransitionTimer();
        this.deleteObservers();
        // After this, the next getInstance call builds a fresh finder with no observers.
        instance = null;
    }

    public final void startActivityTransitionTimer() {
        transitionTimer = new Timer();
        transitionTask = new ActivityTransitionTask(this);
        // Runs the task once after 500 ms. Each call makes a new Timer, which has its own
        // background thread.
        transitionTimer.schedule(transitionTask, 500);
    }

    public final void stopActivityTransitionTimer() {
        if (transitionTask != null) {
            transitionTask.cancel();
        }

        if (transitionTimer != null) {
            transitionTimer.cancel();
        }

        // Observers get false even when no timer was running, so every resume reports foreground.
        inBackground = false;
        this.setChanged();
        this.notifyObservers(false);
    }

    public final boolean wasInBackground() {
        return inBackground;
    }

    // Always marks the app as in background; the flag argument is ignored.
    public static boolean markInBackground(AppInBackgroundFinder finder, boolean state) {
        finder.inBackground = true;
        return true;
    }
}
