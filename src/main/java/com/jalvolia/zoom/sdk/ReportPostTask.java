/*
 * A Runnable that hands a stored report to the SessionClient for posting, together with a
 * ProcessingCallback so the result of the post can drive cache handling. Both contexts and the
 * flag are captured at construction and passed through unchanged.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;

final class ReportPostTask implements Runnable {
    private Context applicationContext;
    private Context context;
    private boolean enabled;
    private SessionReport report;

    ReportPostTask(Context context, Context context2, SessionReport sessionReport, boolean z) {
        this.applicationContext = context;
        this.context = context2;
        this.report = sessionReport;
        this.enabled = z;
    }

    @Override
    public final void run() {
        SessionClient.getInstance(this.applicationContext).postEvent(this.context, this.report, this.enabled, new SessionResultCache.ProcessingCallback(this.applicationContext, this.report));
    }
}
