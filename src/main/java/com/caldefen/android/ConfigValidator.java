package com.caldefen.android;

import java.util.Timer;

/**
 * Holds the timer that ends the app (ExitTask) once the engine configuration has been found
 * invalid.
 */
public final class ConfigValidator {
    public Timer timer;

    public static Timer getTimer(ConfigValidator validator) {
        // Static accessors so other classes can read or replace the exit timer, for example to
        // cancel it.
        return validator.timer;
    }

    public static void setTimer(ConfigValidator validator, Timer timer) {
        validator.timer = timer;
    }

    /**
     * Ends the app after the given delay.
     */
    public final void scheduleExit(long delayMillis) {
        timer = new Timer();
        // ExitTask runs on the Timer's own thread, not the main thread.
        timer.schedule(new ExitTask(this), delayMillis);
    }
}
