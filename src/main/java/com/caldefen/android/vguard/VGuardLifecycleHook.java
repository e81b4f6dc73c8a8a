/*
 * Pause/resume callbacks given a background finder; onDestroy defaults to nothing.
 */
package com.caldefen.android.vguard;

public interface VGuardLifecycleHook {

    void onPause(AppInBackgroundFinder finder);

    void onResume(AppInBackgroundFinder finder);

    default void onDestroy( ) {

    }
}
