/*
 * Guards one restartable session under a shared lock, with the start timestamp serving as the
 * session id. canStart records a new start time unless the session is finished. canFinish marks
 * the session finished only for the timestamp of the latest start, so a call from an older start
 * gets false. No method here clears finished.
 */
package com.ixrerex.zoom.utils;

public class RestartCondition {
    public final Object lock = new Object();

    public boolean finished = false;
    public long startedTimestamp;

    public boolean canFinish(long startedTimestamp) {
        synchronized (lock) {
            // Sets finished as well as returning it; a stale timestamp leaves finished as it is.
            return (startedTimestamp == this.startedTimestamp) && (finished = true);
        }
    }

    public boolean canStart() {
        synchronized (lock) {
            if (!finished) {
                startedTimestamp = System.currentTimeMillis();
                return true;
            }
            return false;
        }
    }

    public long getStartedTimestamp() {
        synchronized (lock) {
            return startedTimestamp;
        }
    }

    public boolean isFinished() {
        synchronized (lock) {
            return finished;
        }
    }

    public boolean isSameSession(long startedTimestamp) {
        synchronized (lock) {
            return startedTimestamp == this.startedTimestamp;
        }
    }
}
