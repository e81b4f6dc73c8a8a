/*
 * Holds several sources that are checked and started together. checkAll counts the sources whose
 * sensor exists. startAll gives every source one shared GroupCallback, which uses reported,
 * receivedCount and availableCount to send a single combined verdict.
 */
package vkey.android.vos.sensor;

import android.content.Context;

public class SensorGroup {

    public SensorSource[] sources;

    public boolean reported;
    public int receivedCount;
    public int availableCount;

    public SensorGroup(SensorSource... sources) {
        this.sources = sources;
    }

    // Accessors used by the group callback
    public static int incrementReceivedCount(SensorGroup group) {
        return group.receivedCount++;
    }

    public static boolean setReported(SensorGroup group, boolean reported) {
        group.reported = reported;
        return reported;
    }

    public static boolean reportedOf(SensorGroup group) {
        return group.reported;
    }

    public static int receivedCountOf(SensorGroup group) {
        return group.receivedCount;
    }

    public static int availableCountOf(SensorGroup group) {
        return group.availableCount;
    }

    public int getAvailableCount() {
        return availableCount;
    }

    /**
     * Each check blocks until that source's executor finishes, so sources are checked one after
     * another.
     */
    public void checkAll(Context context) {
        availableCount = 0;
        for (SensorSource source : sources) {
            if (source.isSensorAvailable(context)) {
                availableCount++;
            }
        }
    }

    /**
     * Unavailable sources are also started. Their onError goes to the GroupCallback, which ignores
     * it.
     */
    public void startAll(Context context, SensorCallback callback) {
        GroupCallback gcallback = new GroupCallback(this, callback);
        for (SensorSource source : sources) {
            source.start(context, gcallback);
        }
    }

    public int getReceivedCount() {
        return receivedCount;
    }

    public boolean isReported() {
        return reported;
    }
}
