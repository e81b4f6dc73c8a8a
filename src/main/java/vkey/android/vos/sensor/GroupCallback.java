/*
 * Merges the verdicts of several sources into one report to the outer callback, using the
 * SensorGroup's counters as shared state. A stable verdict is passed on at once. Otherwise a
 * verdict is passed on only when receivedCount reaches availableCount, so checkAll must run first.
 * The reported flag limits the outer callback to one call.
 */
package vkey.android.vos.sensor;

public class GroupCallback implements SensorCallback {

    public final SensorCallback callback;
    public final SensorGroup group;

    public GroupCallback(SensorGroup group, SensorCallback callback) {
        this.group = group;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean stablePosition) {
        SensorGroup.incrementReceivedCount(group);
        if (stablePosition && !SensorGroup.reportedOf(group)) {
            // This branch sets reported, so later results are not passed on.
            SensorGroup.setReported(group, true);
            callback.onResult(true);
        } else {
            if (SensorGroup.receivedCountOf(group) == SensorGroup.availableCountOf(group) && !SensorGroup.reportedOf(group)) {
                callback.onResult(stablePosition);
                SensorGroup.setReported(group, true);
            }
        }
    }

    /**
     * Errors are dropped and do not count toward receivedCount.
     */
    @Override
    public void onError(Exception e) {}
}
