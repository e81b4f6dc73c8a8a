/*
 * Adapts the framework listener interface by forwarding every event to the source together with
 * the callback given at registration. Accuracy changes are ignored.
 */
package vkey.android.vos.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorListener implements SensorEventListener {

    public final SensorSource source;
    public final SensorCallback callback;

    public SensorListener(SensorSource source, SensorCallback callback) {
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        source.onSensorEvent(event, callback);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
