/*
 * Runs a given Runnable on the background thread, with any Throwable it throws sent to
 * ErrorReporter; no context is kept and onTaskFinished does nothing.
 */
package com.jalvolia.zoom.sdk;

final class RunnableTaskA extends AsyncTaskBase {
  private Runnable runnable;
  RunnableTaskA(Runnable runnable) {
    super(null);
    this.runnable = runnable;
  }

  @Override
  protected final Object doInBackground( Object[] objects ) {
    return super.runInBackgroundSafely();
  }

  @Override
  protected final void onPostExecute( final Object o ) {
    super.callHookSafely();
  }

  @Override  final void doWork() {  runnable.run();  }
}
