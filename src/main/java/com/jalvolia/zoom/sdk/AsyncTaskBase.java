/*
 * Base for background tasks: doInBackground runs the subclass's doWork and onPostExecute runs
 * onTaskFinished, each wrapped so any Throwable goes to ErrorReporter instead of escaping, and the
 * background result is always null.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.os.AsyncTask;

abstract class AsyncTaskBase extends AsyncTask {
  protected Context appContext = null;
  AsyncTaskBase(Context context) {
    super(  );
    // Keeps only the application context, so a null context leaves appContext null.
    if (context != null) {  appContext = context.getApplicationContext();  }
  }

  protected final Void runInBackgroundSafely() {
    try {  doWork();  }
    catch (Throwable t)  {  ErrorReporter.reportThrowable(t);  }
    return null;
  }
  @Override  protected Object doInBackground(Object[] objects) { return runInBackgroundSafely(); }

  // Runs the finish hook, reporting anything it throws instead of propagating it
  protected final void callHookSafely()  {
    try { onTaskFinished(); }
    catch (Throwable t) {  ErrorReporter.reportThrowable(t);  }
  }
  @Override  protected void onPostExecute(final Object o)  { callHookSafely(); }

  abstract void doWork();
  protected void onTaskFinished() {};
}
