/*
 * Receives a stability verdict, or an error when a source cannot start.
 */
package vkey.android.vos.sensor;

public interface SensorCallback {

    void onResult(boolean stablePosition);
    void onError(Exception e);
}
